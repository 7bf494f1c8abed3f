/*
 * Holds a status and a data part listing goods entries with prices, postage, stock and boolean
 * flags. Both nested classes are static, so they can be created without an outer instance. Unlike
 * the sibling response classes, it has no msg field.
 */
package com.galsavan.cc.domain;

import java.util.List;

/**
 * 积分页面，商品的展示
 */
public class JiFenGoodsInfo {
	
	public DataEntity data;
	public int status;
	public static class DataEntity{
		public List<JfshopGoodslinkedListEntity> jfshopGoodslinkedList;
		public static class JfshopGoodslinkedListEntity{
			
			  public boolean isZhengdiansong;
			  public int yudingPostage;
			  public int zhengdianPostage;
			  public int shopGoodId;
			  public double originalPrice;
			  public String detailDesc;
			  public int xiangou;
			  public int totalstore;
			  public boolean isKuaidi;
			  public boolean isJiajisong;
			  public String shopIcon;
			  public boolean isQuanchengsong;
			  public int kuaidiPostage;
			  public int totalSaled;
			  public String locationName;
			  /**
			   * Declared int while originalPrice is double, so a fractional value cannot be stored
			   * in it and copying from a double price needs a cast.
			   */
			  public int realPrice;
			  public boolean isHuodaofukuan;
			  public String picPath;
			  public int jiajiPostage;
			  public boolean isChaoshipeifu;
			  public int shopId;
			  public String shopGoodsName;
			  public boolean isTigongfapiao;
			  public boolean isYixiaoshisongda;
			  public boolean shopdayang;
			  public boolean isYudingsong;
			
		}
	}
}
