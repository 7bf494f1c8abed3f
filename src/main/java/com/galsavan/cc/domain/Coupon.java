/*
 * Coupon list response whose data keeps an ArrayList of CouponInfo entries, one per user coupon,
 * with endTime kept as a string.
 */
package com.galsavan.cc.domain;

import java.util.ArrayList;

public class Coupon {
	
	/** 单个优惠券条目 */
	public class CouponInfo{
		
		public String shopName;
		
		/**
		 * 优惠券满减数额
		 */
		public double di;
		/**
		 * 使用优惠券满多少元
		 */
		public double man;
		/**
		 * 使用结束时间
		 */
		public String endTime;
		
		/**
		 * 优惠券名称
		 */
		public String couponName;
	}
	/** data */
	public class Data{
		
		public ArrayList<CouponInfo> usercouponList;
	}
	
	public Data data;
	
	public int status;
	/** 响应信息 */
	public String msg;
	

}
