/*
 * Bill list holder: data pairs the LinkedList entries with the user's cash balance, and status
 * sits beside it with no msg field.
 */
package com.galsavan.cc.domain;

import java.util.List;

/**
 * 获取充值列表
 * 
 */
public class CashList {
	/**
	 * 账单条目信息
	 */
	public class LinkedList {
		public int changeType;// 类型0：充值1余额换宅币2：房租缴纳3.能量4.购物消费拍单5.红包6： 兑换优惠券7.宝贝币
		public int orderStatus;// 订单状态0:未完成1；已完成2:已取消
		public double changePrice;
		public double giftsPrice;
		public double rechargePrice;
		public String status0Time;
		public String status1Time;
	}

	public CashData data;

	/**
	 * 返回账单列表与用户账户信息
	 */

	public class CashData {
		/**
		 * LinkedList here is the nested entry class above, not java.util.LinkedList.
		 */
		public List<LinkedList> linkedList;
		public Users users;
	}

	/**
	 * 用户账户信息
	 */
	public class Users {
		public double cash;
	}

	public int status;
}
