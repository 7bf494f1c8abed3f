/*
 * Holds a response with an int status, a message and a data payload that lists claim records. Each
 * DetailInfo carries refund figures, receiver and express fields, its shop, a Saleorders order and
 * its own MmgSaleorderdetailses line items, while Saleorders in turn lists Saleorderdetailses
 * rows. All nested types are non-static inner classes, so creating one with new needs an enclosing
 * PeifuInfo instance. Saleorders and MmgSaleorderdetailses are also reused by
 * ReturnMoneyAndGoodsInfo and SendGoosInfo. No method here fills or checks the fields; toString
 * only reads status, msg and data.
 */
package com.galsavan.cc.domain;

import java.util.ArrayList;

public class PeifuInfo {
	
		/**
		 * Plain int, so it reads 0 when never assigned; the meaning of each code is not set in
		 * this class.
		 */
		public int status;
		public String msg;
		
		public Info data;
		
		public class Info{
			/**
			 * Typed Object, so whatever value is stored lands here as is, and readers must check
			 * its runtime type before casting.
			 */
			public Object peifuStatus;
			/**
			 * Holds DetailInfo records despite the field name, and is null when never set, so
			 * iterate only after a null check.
			 */
			public ArrayList<DetailInfo> linkedList;
		}
		
		public class DetailInfo{
			public int orderId;
			public String orderSn;
			public int shopId;
			public int refundType;
			public int refundId;
			/**
			 * Held as float, unlike the double refundToAlipay next to it, so adding the two widens
			 * the float and can expose float rounding, e.g. 0.1f widens to 0.10000000149011612.
			 */
			public float refundToCash;
			public double refundToAlipay;
			public String reason;
			public int status;
			public Object shopRejectUrlsList;
			public Object shopRejectDesc;
			public String picUrls;
			public String desc;
			public String shopName;
			public String shippingName;
			public double orderAmount;
			public long autoDealTime;
			public String userNickName;
			public Object isDelete;
			public double fee;
			public long createTime;
			public String createPeifuTime;
			public double expressRealFee;
			public long createTimes;
			
			public Object status9Time;
			public Object status9TimeD;   //上面的时间转换而来
			
			/**
			 * Line items typed with MmgSaleorderdetailses, not Saleorderdetailses, whose fields
			 * differ; for example salePrice is double there and float in Saleorderdetailses.
			 */
			public ArrayList<MmgSaleorderdetailses> mmgSaleorderdetailses;
			public Saleorders mmgSaleorders;
			public int userId;
			public Object receiverAddress;
			public Object receiverName;
			public Object receiverTelephone;
			public Object receiverMobilephone;
			public Object receiverPostcode;
			public Object expressCompanyName;
			public Object expressCode;
			public Object expressCreateTime;
			public MyListShops.Shop afShops;
			
			public ArrayList<String> picSet;
		}
		
		/**
		 * Order record whose status ids cover order, pay, shipping, compensate and refund, but
		 * only order, shipping and pay status come with a name string.
		 */
		public class Saleorders{
			public int saleOrderId;
			public String orderSn;
			public int shopId;
			public int mmgOrderStatusId;
			public int mmgPayStatusId;
			public int mmgShippingStatusId;
			public int mmgCompensateStatusId;
			public int mmgRefundStatusId;
			/**
			 * Stored as long, while every other ...TimeD field here except payTimeD is Object, so
			 * only these two can be compared numerically without a cast.
			 */
			public long confirmTimeD;
			public float orderAmount;
			public float expressRealFee;
			public ArrayList<Saleorderdetailses> saleorderdetailses;
			public String mmgOrderStatusName;
			public String mmgShippingStatusName;
			public String shippingName;
			public String shopName;
			public Object shippingTimeD;
			public String mmgPayStatusName;
			public String payName;
			public long payTimeD;
			public Object finishTimeD;
			public String serviceCall;
			/**
			 * 收货人电话
			 */
			public String customerPhone;
			public boolean peifuAble;
			public boolean aftersaleAble;
			public Object expressCode;
			public Object refundTimeD;
			public Object compensateTimeD;
			public String shopQq;
			public Object cancelTimeD;
			/**
			 * 收货地址
			 */
			public String customerAddr;
			public boolean available;
			public float usecash;
			/**
			 * Wildcard element type: elements can only be read as Object, and nothing but null can
			 * be added.
			 */
			public ArrayList<?> mmgSaleorderses;
			/**
			 * 收货人名称
			 */
			public String customerName;
			public Object customerMemo;
			/**
			 * 订单创建时间
			 */
			public long saleTime;
		}
		
		public class Saleorderdetailses{
			public int saleOrderDetailId;
			public int afshopGoodsId;
			public String afShopGoodsPicPath;
			/**
			 * 商品名字
			 */
			public String productSaleName;
			public int saleNumber;
			public Object couponUseTimeD;  
			public float salePrice;
			public boolean isValuate;
			public boolean isComplain;
			public String shopGoodsName;
			public Object couponKey;
			public Object productPic;
			public Object afShopGoods;
			public Object afShopCouponGoodsId;  
			public Object afShopCouponShopId;
		}
		
		/**
		 * Line item shape reused by two other response classes; its times are Strings here, unlike
		 * the long times in Saleorders.
		 */
		public class MmgSaleorderdetailses{
			public int saleOrderDetailId;
			public Object couponKey;
			public Object afShopCouponGoodsId;
			public Object afShopCouponShopId;
			/**
			 * Declared long, while the same-named id in Saleorderdetailses is int, so copying this
			 * value into that field needs an explicit cast.
			 */
			public long afshopGoodsId;
			public String afShopGoodsPicPath;
			public String productSaleName;
			public String orderSn;
			public int saleNumber;
			public double salePrice;
			public double orderAmount;
			public double expressRealFee;
			public String confirmTime;
			public String confirmTimeD;
			public String payTimeD;
			public boolean isValuate;
			public boolean isComplain;
			public String customerNickName;
			public String shopName;
			public String shopGoodsName;
			public String shippingName;
			public String serviceCall;
			public Object expressCode;
			public Object couponUseTimeD;  
			public Object productPic;
			public Object userPhoto;
		}
		
		/**
		 * Concatenates fields directly, so a null msg or data prints as the text null, and data
		 * prints in Object's default class@hash form because Info does not override toString.
		 */
		@Override
		public String toString() {
			return "PeifuInfo [status=" + status + ", msg=" + msg + ", data="
					+ data + "]";
		}
	
}
