/*
 * Holds a status, msg and a data part with two lists of Shop entries. Each Shop carries its name,
 * address, coordinates string, distance, postage amounts and service flags. The nested classes are
 * inner classes, so each needs an enclosing MyListShops instance.
 */
package com.galsavan.cc.domain;

import java.util.List;

/**
 * 商铺列表
 */
public class MyListShops {
	public int status;
	public String msg;
	public SupeiIndexShopsInfo data;
	public class SupeiIndexShopsInfo{
		/**
		 * linkedList and shopsList share the Shop element type; either one is null if it was never
		 * assigned.
		 */
		public List<Shop> linkedList ;
		public List<Shop> shopsList ;
	}

	public class Shop { //返回的实体
		public String announcement;
		public int zhengdianPostage;
		public int yudingPostage;
		public int shopId;
		public boolean isZhengdiansong;
		public String shopAddr;
		public String shopLatlon;
		public String shopBrief;
		public boolean isZhengdiansongAble;
		public String shopIcon;
		public int jiajiPostage;
		public String shopName;
		public boolean isJiajisong;
		public int shopType;
		public String distance;
		public boolean isKuaidi;
		public int kuaidiPostage;
		public boolean isTigongfapiao;
		public boolean isHuodaofukuan;
		public String locationName;
		public boolean isChaoshipeifu;
		public double expressFreePrice;
		/**
		 * A String, unlike the boolean is* flags, so it must be compared as text.
		 */
		public String isExpressFree;
		public boolean isYixiaoshisongda;
		public boolean isQuanchengsong;
		public boolean isDayang;
		public boolean isYudingsong;
	}
}
