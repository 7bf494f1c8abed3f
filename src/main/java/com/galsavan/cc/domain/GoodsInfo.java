/*
 * Holds one goods response: status, msg and an Info part that wraps a Details record with prices,
 * postage, flags and stock, plus picture links and attribute items. Info and Details are inner
 * (non-static) classes, so creating one with new needs an enclosing GoodsInfo instance. Details is
 * also reused as the element or field type in NongmaoCat, NongmaoGoodsList and PeiSongType.Data.
 */
package com.galsavan.cc.domain;

import java.util.List;

public class GoodsInfo {
	public int status;
	public String msg;
	public Info data;
	
	 public	class Info {
		 	public	String goodsNum;
		 	public	String peisongId;
		 	public	String peisongTypeName;
			public Details afShopGoods;  //商品详情
			public boolean isfavgoods;
			public List<String> picLinkedList;
			/**
			 * Elements are PeiSongType.ItemInfo, an inner class that needs a PeiSongType instance
			 * to be created directly.
			 */
			public List<PeiSongType.ItemInfo> attrsLinkedList;
	}
	
	 public class Details {
		 
		 public String supeiTime;
		 public int totalSaled;
		 public boolean isKuaidi;
		 public boolean isJiajisong;
		 public boolean isTigongfapiao;
		 public boolean isHuodaofukuan;
		 public boolean isChaoshipeifu;
		 public double originalPrice;
		 public String shopIcon;
		 public double realPrice;
		 public String picPath;
		 public int shopId;
		 public String shopGoodsName;
		 public boolean isZhengdiansong;
		 public boolean isYudingsong;
		 public int zhengdianPostage;	 
		 public int yudingPostage;
		 public int jiajiPostage;
		 public int kuaidiPostage;
		 public String targetDate;
		 public boolean shopdayang;
		 public String locationName;
		 public int totalstore;
		 public int xiangou;
		 public boolean isYixiaoshisongda;
		 public boolean isQuanchengsong;
		 public String endTime;
		 public String detailDesc;
		 public int shopGoodId;
		 public int shopType;
		 /**
		  * The three template fields are int here but String in the goods records of
		  * ExchangeListInfo and MiaoBiOrderInfo.
		  */
		 public int zhengdianTemplate;
		 public int jiajiTemplate;
		 public int yudingTemplate;
		 
		 
	 }
}
