/*
 * Maps a recharge confirm response: the goods item, the fee, the address id, an untyped songprice
 * and the recharge type.
 */
package com.galsavan.cc.domain;

public class UserCashConfirm {
	
	public int status;
	public String msg;
	public UserCashConfirmInfo data;
	public class UserCashConfirmInfo{
		public GoodsInfo.Details afShopGoods;
		public double czprice;//充值的收费
		public int addressid;
		public Object songprice;
		public int cztype;//充值的类型：0.现金充值,1,妙币充值
	}
}
