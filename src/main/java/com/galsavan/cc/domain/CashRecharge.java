/*
 * Recharge order response: data carries the user's address list, the available GiftInfo options,
 * and an AfPubUsers summary with the cash balance and default address id.
 */
package com.galsavan.cc.domain;

import java.util.List;

/**
 * 创建充值订单
 */
public class CashRecharge {
	
	/**
	 * 礼物信息
	 */
	public class GiftInfo{
		public int giftsId;
		/**
		 * 赠送的宅币
		 */
		public double giftsPrice;
		/**
		 * 充值金额
		 */
		public double rechargePrice;
		/**
		 * 创建时间
		 */
		public double createTime;
		/**
		 * 商品详细信息
		 */
		public List<GoodsInfo.Details> afShopGoodSet;
	}
	/**
	 * 用户信息
	 */
	public class AfPubUsers{
		public double cash;
		public int userAddressId;
		public String userNickName;
		public int userId;
	}
	
	public int status;
	public String msg;
	public CashrechargeInfo data;
	/**
	 * 返回定单的信息
	 */
	public class CashrechargeInfo{
		/**
		 * Reuses LJGMInfo.UserAddr, while AddressListInfo types its address list with
		 * LJGMInfoMore.UserAddr.
		 */
		public List<LJGMInfo.UserAddr> addressList;
		/**
		 * 礼物信息
		 */
		public List<GiftInfo> giftList;
		/**
		 * 用户详细信息
		 */
		public AfPubUsers afPubUsers;
	}
}
