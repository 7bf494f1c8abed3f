/*
 * Maps a refund-list response: a status plus a Data wrapper holding ReturnInfo records, which
 * reuse PeifuInfo's order and line-item classes; the nested classes are non-static inner classes.
 */
package com.galsavan.cc.domain;

import java.util.ArrayList;

public class ReturnMoneyAndGoodsInfo {
	
	public int status;
	
	public Data data;
	
	public class Data{
		public ArrayList<ReturnInfo> refundList;
	}
	
	/**
	 * Close to PeifuInfo.DetailInfo but with different field types: createTimes is a String,
	 * status9Time a long and fee a float. Values therefore cannot be copied between the two
	 * without conversion.
	 */
	public class ReturnInfo{
		public int orderId;
		public String orderSn;
		public int shopId;
		public int refundType;
		public int refundId;
		public double refundToCash;
		public double refundToAlipay;
		public String reason;
		public int status;
		public String picUrls;
		public String desc;
		public String shopName;
		public String shippingName;
		public float orderAmount;
		public long autoDealTime;
		public String userNickName;
		public float fee;
		public long createTime;
		public String createPeifuTime;
		public float expressRealFee;
		public String createTimes;
		
		public long status9Time;
		public String status9TimeD;//状态9的时间，上面的转化而来
		
		public ArrayList<PeifuInfo.MmgSaleorderdetailses> mmgSaleorderdetailses;
		public PeifuInfo.Saleorders mmgSaleorders;
		public MyListShops.Shop afShops;
		public int userId;
		public ArrayList<?> picSet;
		
	}
	
	@Override
	public String toString() {
		return "ReturnMoneyAndGoodsInfo [status=" + status + ", data="+ data + "]";
	}
}
