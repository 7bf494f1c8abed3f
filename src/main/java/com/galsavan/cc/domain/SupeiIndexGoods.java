/*
 * Maps an index goods response whose data holds recommended goods and nearby areas. RoundArea
 * keeps its coordinates and distance as Strings, so callers must parse them before any arithmetic.
 * RetuiShopGoods carries its prices as doubles plus a run of boolean service flags. The nested
 * classes are non-static inner classes.
 */
package com.galsavan.cc.domain;

import java.util.List;

public class SupeiIndexGoods {
	public int status;
	public String msg;
	public SupeiIndexGoodsInfo data;
	public class SupeiIndexGoodsInfo{
		public List<RetuiShopGoods> retuiShopGoods;
		public List<RoundArea> roundAreaDtolinkedList;
	}
	
	public class RoundArea{
		public int areaId;

		/**
		 * 地址
		 */
		public String address;
		
		/**
		 * 纬度
		 */
		public String latitude;
		
		/**
		 * 经度
		 */
		public String longitude;

		/**
		 * 距离 x千米
		 */
		public String juli;

	}
	
	public class RetuiShopGoods{
		
		/**
		 * 		商品的id
		 */
		public int shopGoodId;
		public String shopGoodsName;
		/**
		 * 		商家的id
		 */
		public int shopId;
		/**
		 * 		现卖价格
		 */
		public double realPrice;
		/**
		 * 		原价
		 */
		public double originalPrice;
		/**
		 * 		销售量
		 */
		public int totalSaled;
		/**
		 * 		速配时间（几分钟内）
		 */
		public String supeiTime;
		/**
		 * 		图片的路径
		 */
		public String picPath;
		/**
		 * 		商家的地址
		 */
		public String locationName;
		/**
		 * 		全城送服务
		 */
		public boolean isQuanchengsong;
		public boolean isZhengdiansong;
		/**
		 * 		预订服务
		 */
		public boolean isYudingsong;
		/**
		 * 		加急服务
		 */
		public boolean isJiajisong;
		/**
		 * These flags, like the ones above, default to false when never set, so an absent flag
		 * reads the same as a false one.
		 */
		public boolean isKuaidi;
		public boolean isHuodaofukuan;
		public boolean isTigongfapiao;
		public boolean isYixiaoshisongda;
		public boolean isChaoshipeifu;
		
		/**
		 * Lists every field in declaration order; the leading label reads SupeiIndexGoodsInfo, so
		 * log lines from this class carry that name.
		 */
		@Override
		public String toString() {
			return "SupeiIndexGoodsInfo [shopGoodId=" + shopGoodId
					+ ", shopGoodsName=" + shopGoodsName + ", shopId=" + shopId
					+ ", realPrice=" + realPrice + ", originalPrice="
					+ originalPrice + ", totalSaled=" + totalSaled
					+ ", supeiTime=" + supeiTime + ", picPath=" + picPath
					+ ", locationName=" + locationName + ", isQuanchengsong="
					+ isQuanchengsong + ", isZhengdiansong=" + isZhengdiansong
					+ ", isYudingsong=" + isYudingsong + ", isJiajisong="
					+ isJiajisong + ", isKuaidi=" + isKuaidi
					+ ", isHuodaofukuan=" + isHuodaofukuan
					+ ", isTigongfapiao=" + isTigongfapiao
					+ ", isYixiaoshisongda=" + isYixiaoshisongda
					+ ", isChaoshipeifu=" + isChaoshipeifu + "]";
		}
	}
}
