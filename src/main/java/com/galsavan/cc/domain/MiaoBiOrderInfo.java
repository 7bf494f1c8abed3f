/*
 * Holds a status, msg and a data part with a single userorder. The order carries prices,
 * timestamps, status ids and names, customer details, ztCode and wuliuCode strings, and detail
 * lines that each embed a goods record. The field set mirrors the order entries of
 * ExchangeListInfo, but these are separate static nested types and are not interchangeable with
 * them. Every class is static with public fields and no logic.
 */
package com.galsavan.cc.domain;

import java.util.List;

public class MiaoBiOrderInfo {

	public int status;
	public String msg;
	public DataEntity data;

	public static class DataEntity {
		/**
		 * A single order object rather than a list; it is null until assigned.
		 */
		public UserorderEntity userorder;

		public static class UserorderEntity {
			public boolean aftersaleAble;
			public double man;
			public double usecash;
			public boolean isRead;
			public String shippingTimeD;
			public String ztCode;
			public double orderAmount;
			public String refundTimeD;
			public String mmgShippingStatusName;
			public double di;
			public String expressCode;
			public boolean available;
			public String compensateTimeD;
			public double goodsAmount;
			public int mmgRefundStatusId;
			public String orderSn;
			/**
			 * A long, while the other *TimeD fields here are strings.
			 */
			public long confirmTimeD;
			public String shippingName;
			public double expressRealFee;
			public String customerGetDate;
			public int mmgShippingStatusId;
			public int saleOrderId;
			public String shopId;
			public String shopQq;
			public String wuliuCode;
			public String mmgOrderStatusName;
			public String payName;
			public String serviceCall;
			public String customerAddr;
			public String payTimeD;
			public boolean peifuAble;
			public String cancelTimeD;
			public String customerName;
			public String shopName;
			public String customerMemo;
			public int mmgCompensateStatusId;
			public int mmgOrderStatusId;
			public String mmgPayStatusName;
			public int mmgPayStatusId;
			public String finishTimeD;
			public String customerPhone;
			public long saleTime;
			/**
			 * Wildcard element type, so elements read only as Object and only null can be added.
			 */
			public List<?> mmgMbsaleorderses;
			/**
			 * Detail lines of the order; each carries its price, count and an embedded afShopGoods
			 * record.
			 */
			public List<MmgMbsaleorderdetailsesEntity> mmgMbsaleorderdetailses;

			public static class MmgMbsaleorderdetailsesEntity {

				public double salePrice;
				public boolean isComplain;
				public String productPic;
				public int afshopGoodsId;
				public String shopGoodsName;
				public String couponKey;
				public String afShopCouponGoodsId;
				public boolean isValuate;
				public String productSaleName;
				public int saleNumber;
				public String afShopGoodsPicPath;
				public int saleOrderDetailId;
				public String afShopCouponShopId;
				public String couponUseTimeD;
				public AfShopGoodsEntity afShopGoods;

				/**
				 * The template fields are String here, as in ExchangeListInfo, but int in
				 * GoodsInfo.Details, so moving values between them needs conversion.
				 */
				public static class AfShopGoodsEntity {
					public int zhengdianPostage;

					public int yudingPostage;

					public int shopId;

					public String shopGoodsName;

					public String shopIcon;

					public boolean shopdayang;

					public boolean isChaoshipeifu;

					public boolean isHuodaofukuan;

					public int xiangou;

					public boolean isTigongfapiao;

					public int jiajiPostage;

					public boolean isYudingsong;

					public boolean isQuanchengsong;

					public String locationName;

					public boolean isKuaidi;

					public String endTime;

					public String supeiTime;

					public int shopGoodId;

					public double originalPrice;

					public int totalstore;

					public String picPath;

					public double realPrice;

					public int totalSaled;

					public String zhengdianTemplate;

					public String yudingTemplate;

					public String detailDesc;

					public int kuaidiPostage;

					public boolean isYixiaoshisongda;

					public String targetDate;

					public boolean isZhengdiansong;

					public String jiajiTemplate;

					public boolean isJiajisong;
				}
			}
		}
	}

}
