/*
 * Maps a response for a single refund together with two lookup lists, locations and express
 * companies, all held in ReturnGoodInfo. Info repeats most fields of PeifuInfo.DetailInfo and
 * reuses its order and line-item classes, adding express fields typed Object. The nested classes
 * are non-static inner classes, so creating one with new needs an enclosing SendGoosInfo.
 */
package com.galsavan.cc.domain;

import java.util.ArrayList;

public class SendGoosInfo {
	
	public int status;
	public String msg;
	public ReturnGoodInfo data;
	public class ReturnGoodInfo{
		public Info refund;
		public ArrayList<LocationInfo> locationList;
		public ArrayList<ExpresscompanyInfo> expresscompanyList;
	}
	public class Info{
		public int orderId;
		public String orderSn;
		public int shopId;
		public int refundType;
		public int refundId;
		public double refundToCash;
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
		public Object expressCode;//快递单号
		public Object expressCompanyName;//快递公司的名称
		public Object expressCreateTime;//快递单号的创建时间
		
		public ArrayList<PeifuInfo.MmgSaleorderdetailses> mmgSaleorderdetailses;
		public PeifuInfo.Saleorders mmgSaleorders;
		public int userId;
		public ArrayList<String> picSet;
		public MyListShops.Shop afShops;
		
		
		/**
		 * The receiver fields are typed Object, so readers must check the runtime type before
		 * treating any of them as text.
		 */
		public Object receiverAddress;
		public Object receiverMobilephone;
		public Object receiverName;
		public Object receiverPostcode;
		public Object receiverTelephone;
	}
	/**
	 * Has the same three fields as UserInfo.MmgPubUserLocation but is a separate type, so a list
	 * of one cannot be assigned to the other.
	 */
	public class LocationInfo{
		public int locationId;
		public String locationName;
		public int sortNum;
	}
	public class ExpresscompanyInfo{
		public int expressCompanyId;
		public String expressCompanyName;
		public String companyCode;
		public int companyId;
	}
	@Override
	public String toString() {
		return "SendGoosInfo [status=" + status + ", msg=" + msg + ", date="
				+ data + "]";
	}
	
	
}
