/*
 * Holds a status, msg and a data part with a goodsList of Good entries. Each Good carries a name,
 * picture, prices, ids, sale count and delivery flags. ListGoodsInfo and Good are inner classes,
 * so they need an enclosing MyListGoods instance to be created with new.
 */
package com.galsavan.cc.domain;

import java.util.List;

/**
 * 搜索等 获取商品信息的 集合
 */
public class MyListGoods {
	public int status;
	public String msg;
	public ListGoodsInfo data;
	public class ListGoodsInfo{
		public List<Good> goodsList ;
	}

	/**
	 * Holds a smaller field set than GoodsInfo.Details, with no postage, stock or template fields.
	 */
	public class Good { //返回的实体

		public String locationName;
		public boolean isYixiaoshisongda;
		public boolean isChaoshipeifu;
		public boolean isZhengdiansong;
		public boolean isYudingsong;
		public int totalSaled;
		public boolean isKuaidi;
		public boolean isJiajisong;
		public String shopGoodsName;

		public String supeiTime;
		public boolean isQuanchengsong;
		public String picPath;
		public boolean isHuodaofukuan;
		public double originalPrice;
		public double realPrice;
		public boolean isTigongfapiao;
		public int shopGoodId;
		public int shopId;

	}
}
