/*
 * Holds a status, msg and a data part carrying man, di, two Userorder slots and an MmgPubUser.
 * Userorder holds customer, shop, time, amount and status fields, item lines and a nested list of
 * further Userorder objects. OrderPaying reuses Userorder and MmgPubUser. All nested classes are
 * inner classes, so they need an enclosing OrderSubmit instance.
 */
package com.galsavan.cc.domain;

import java.util.List;

public class OrderSubmit {
	public int status;
	public String msg;
	public OrderSubmitData data;

	public class OrderSubmitData{
		public double di;
		public Userorder userorder; //根据不同情况存不同数据
		/**
		 * Same type as userorder; either slot may be the one filled, so readers should check both
		 * for null.
		 */
		public Userorder order;
		public MmgPubUser mmgPubUser;
		public double man;
	}

	//订单详情
	public class Userorder{
		public String customerName;

		public String orderSn;
		public String customerPhone;
		public String customerAddr;
		public String customerMemo;
		public double usecash;
		public double expressRealFee;
		public String serviceCall;
		public String shopQq;
		/**
		 * A long, while the other *TimeD fields are strings.
		 */
		public long confirmTimeD;
		public String payTimeD;
		public String shippingTimeD;
		public String finishTimeD;
		public String cancelTimeD;
		public String refundTimeD;
		public String compensateTimeD;
		public String shopId;

		public int mmgOrderStatusId;
		public String mmgOrderStatusName;

		public int mmgPayStatusId;
		public String mmgPayStatusName;

		/**
		 * A String here, though mmgOrderStatusId and mmgPayStatusId are int and OrderList.Order
		 * holds this field as an int.
		 */
		public String mmgShippingStatusId;
		public String mmgShippingStatusName;

		public String shopName;
		public long saleTime;
		public String payName;
		public int mmgRefundStatusId;
		public double orderAmount;
		public String expressCode;
		public int mmgCompensateStatusId;
		public String shippingName;

		public int saleOrderId;
		public boolean available;
		public boolean aftersaleAble;
		public boolean peifuAble;

		public List<MmgSaleorderdetailses> mmgSaleorderdetailses;
		/**
		 * Holds further Userorder objects of the same type, so an order can nest other orders to
		 * any depth.
		 */
		public List<Userorder> mmgSaleorderses;
	}

	public class MmgSaleorderdetailses{
		public String couponUseTimeD;
		public String afShopCouponShopId;
		public String couponKey;
		public String afShopCouponGoodsId;
		public int saleNumber;
		public double salePrice;
		public String shopGoodsName;
		public String productSaleName;
		public String afShopGoodsPicPath;
		public String productPic;
		public int saleOrderDetailId;
		public int afshopGoodsId;
		public boolean isValuate;
		public boolean isComplain;
	}


	//获取当前商铺用户信息；
	public	class MmgPubUser{
		public String question;
		public String userAddr;
		public int userId;
		public String userPhoto;
		public String cellphone;
		public boolean mailVerified;
		public boolean cellVerified;
		public int userAddrLocation;
		public double cash;
		public String userName; // 用户名字
		public String userNickName; // 用户昵称
		public String payPass;
		public String userPass;
		public int gender;
		public int birthyear;   //出生年份
		public int birthmonth;  //出生月份
		public String mailbox;   //邮箱
		public String receiveAddressid; // 默认地址
		public String mmgPayStatusName;
	}
}
