/*
 * Holds a status, msg and a data part bundling a readypay string, cart entries, a list of
 * addresses, one selected address and a list of locations. LJGMData, UserAddr and LocationPub are
 * inner classes, so creating one with new needs an enclosing LJGMInfo instance.
 */
package com.galsavan.cc.domain;

import java.util.List;

public class LJGMInfo {
	public int status;
	public String msg;
	public LJGMData data;

	public class LJGMData {
		public String readypay;
		/**
		 * Elements are CartInfo.MygoodsCart, not the MygoodsCart declared in LJGMInfoMore.
		 */
		public List<CartInfo.MygoodsCart> mygoodsCartList;
		public List<UserAddr> userAddrList;
		public UserAddr userAddr;
		public List<LocationPub> locationPubList;
	}

	public class UserAddr {
		public String mailbox; // 邮箱 :
		public String postcode; // 邮编 :
		public String cellphone; // *手机 :
		public String locationName; // 省份
		public String locationCity; // 城市
		public String telephone; // 固定电话
		public String address; // 详细地址 :
		public String addresseeName; // *收货人 :
		public String contentForEdit;
		public int userId;
		public int userAddressId;
		public int locationId;
		/**
		 * Typed as Object, so its contents must be cast before use.
		 */
		public Object afPubUserses;
	}

	public class LocationPub {
		public int locationId;
		public String locationName;
		public int sortNum;

	}

}
