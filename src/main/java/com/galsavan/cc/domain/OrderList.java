/*
 * Holds a status, msg and a data part with a list of orders. Each order carries amounts, shop and
 * shipping names, status ids with their names, availability flags and item lines with name, count,
 * picture and price. All nested classes are inner classes, so each needs an enclosing OrderList
 * instance.
 */
package com.galsavan.cc.domain;

import java.util.List;

public class OrderList {
	public int status;
	public String msg;
	public OrderData data;

	//订单列表
	public class OrderData{
		public List<Order> orderList;
	}

	//订单详情
	public class Order{
		public boolean available;
		public double man;
		public double di;
		public String payName;
		public double expressRealFee;
		public String shopName;
		public String shippingName;
		public String orderSn;
		public int saleOrderId;
		public double orderAmount;
		public int mmgOrderStatusId;
		public int mmgPayStatusId;
		/**
		 * An int here, while OrderSubmit.Userorder declares mmgShippingStatusId as a String.
		 */
		public int mmgShippingStatusId;
		public int mmgCompensateStatusId;
		public int mmgRefundStatusId;

		public String mmgOrderStatusName;
		public String mmgPayStatusName;
		public String mmgShippingStatusName;
		public boolean aftersaleAble;
		public boolean peifuAble;

		/**
		 * Item lines of this order; null until assigned.
		 */
		public List<MmgSaleorderdetailses> mmgSaleorderdetailses;
	}

	public class MmgSaleorderdetailses{
		public String shopGoodsName;
		public int saleNumber;
		public String afShopGoodsPicPath;
		public double salePrice;
	}
}
