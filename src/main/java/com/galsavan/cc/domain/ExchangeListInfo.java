/*
 * Holds one response made of an integer status, a msg string and a data part whose orderList
 * carries orders. Each order has prices, timestamps, status ids and names, customer details and a
 * list of detail lines, and each detail line embeds a goods record. Every type is a static nested
 * class with public fields and no logic, so each one can be created with new on its own, without
 * an outer instance. Values are read and written directly on the fields.
 */
package com.galsavan.cc.domain;

import java.util.List;

public class ExchangeListInfo {
	
	public int status;
	public String msg;
	public DataEntity data;
	
	public static class DataEntity{
		/**
		 * Left null unless something assigns it, so iterate it only after a null check.
		 */
		public List<OrderListEntity> orderList;
		
		public static class OrderListEntity{
			public boolean aftersaleAble;
			public boolean available;
			public String cancelTimeD;
			public String compensateTimeD;
			/**
			 * Typed as long, while cancelTimeD, payTimeD and the other *TimeD fields of this order
			 * are strings, so it cannot be handled the same way as they are.
			 */
			public long confirmTimeD;
			public String customerAddr;
			public String customerGetDate;
			public String customerMemo;
			public String customerName;
			public String customerPhone;
			public double di;
			public String expressCode;
			public double expressRealFee;
			public String finishTimeD;
			public double goodsAmount;
			public boolean isRead;
			public double man;
			public int mmgCompensateStatusId;
			public int mmgOrderStatusId;
			public String mmgOrderStatusName;
			public int mmgPayStatusId;
			public String mmgPayStatusName;
			public int mmgRefundStatusId;
			public int mmgShippingStatusId;
			public String mmgShippingStatusName;
			public double orderAmount;
			public String orderSn;
			public String payName;
			public String payTimeD;
			public boolean peifuAble;
			public String refundTimeD;
			public int saleOrderId;
			/**
			 * A long like confirmTimeD; no conversion is done here, so the caller decides what the
			 * number means.
			 */
			public long saleTime;
			public String serviceCall;
			public String shippingName;
			public String shippingTimeD;
			public String shopId;
			public String shopName;
			public String shopQq;
			public double usecash;
			/**
			 * Detail lines of this order, each with its own sale price, count and embedded
			 * afShopGoods record.
			 */
			public List<MmgMbsaleorderdetailsesEntity> mmgMbsaleorderdetailses;
			/**
			 * Declared with a wildcard element type, so elements can only be read as Object and
			 * nothing but null can be added.
			 */
			public List<?> mmgMbsaleorderses;
			
			public static class MmgMbsaleorderdetailsesEntity{
				public String afShopCouponGoodsId;
				public String afShopCouponShopId;
				public String afShopGoodsPicPath;
				public int afshopGoodsId;
				public String couponKey;
				public String couponUseTimeD;
				public boolean isComplain;
				public boolean isValuate;
				public String productPic;
				public String productSaleName;
				public int saleNumber;
				public int saleOrderDetailId;
				public double salePrice;
				public String shopGoodsName;
				public AfShopGoodsEntity afShopGoods;
				
				/**
				 * The zhengdianTemplate, jiajiTemplate and yudingTemplate fields here are String,
				 * whereas GoodsInfo.Details declares them as int, so copying a value between the
				 * two types needs an explicit conversion.
				 */
				public static class AfShopGoodsEntity{
					
					   public int zhengdianPostage;
					   public int yudingPostage;
					   public int shopId;
					   public String shopGoodsName;
					   public String shopIcon;
					   public int totalstore;
					   public boolean shopdayang;
					   public String locationName;
					   public String targetDate;
					   public boolean isZhengdiansong;
					   public boolean isYudingsong;
					   public int totalSaled;
					   public int xiangou;
					   public int shopGoodId;
					   public String supeiTime;
					   public boolean isKuaidi;
					   public boolean isJiajisong;
					   public int kuaidiPostage;
					   public boolean isTigongfapiao;
					   public boolean isHuodaofukuan;
					   public boolean isChaoshipeifu;
					   public double originalPrice;
					   public double realPrice;
					   public String picPath;
					   public int jiajiPostage;
					   public String yudingTemplate;
					   public String zhengdianTemplate;
					   public String jiajiTemplate;
					   public String endTime;
					   public boolean isYixiaoshisongda;
					   public boolean isQuanchengsong;
					   public String detailDesc;

				}
			}
		}
	}
}
