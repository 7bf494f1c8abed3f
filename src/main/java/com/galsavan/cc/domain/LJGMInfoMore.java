/*
 * Holds the same status, msg and data layout as LJGMInfo, but declares its own UserAddr,
 * LocationPub and MygoodsCart classes. Because these are distinct types, objects from LJGMInfo
 * cannot be assigned to these fields even where the field names match; this UserAddr also has no
 * afPubUserses. All nested classes are inner classes needing an enclosing LJGMInfoMore instance.
 */
package com.galsavan.cc.domain;

import java.util.List;

public class LJGMInfoMore {
	public int status;
	public String msg;
	public LJGMDataM data;

	public class LJGMDataM {
		public String readypay;
		/**
		 * Uses the MygoodsCart declared below, not CartInfo.MygoodsCart.
		 */
		public List<MygoodsCart> mygoodsCartList;
		public List<UserAddr> userAddrList;
		public UserAddr userAddr;
		public List<LocationPub> locationPubList;
	}

	public class UserAddr {
		public int userId;
		public int userAddressId;
		public String cellphone; // *手机 :
		public String locationName; // 省份
		public String locationCity; // 城市
		public String telephone; // 固定电话
		public String address; // 详细地址 :
		public String addresseeName; // *收货人 :
		public String postcode; // 邮编 :
		public String mailbox; // 邮箱 :
		public String contentForEdit;
		public int locationId;
	}

	public class LocationPub {
		public int locationId;
		public String locationName;
		public int sortNum;

	}

	// 我的商品车2 显示
	public class MygoodsCart {
		public String customerPhone;
		public String shopname;
		public String endTime;
		public int shopId;
		public String customerGetDate;
		public boolean isCod;
		/**
		 * A double, whereas fahuoFee below is a String, so the two cannot be compared without
		 * parsing.
		 */
		public double peisong_fee;
		public int fahuoId;
		public String payName;
		public String customerAddr;
		public double shopsum;
		public String fahuo;
		public List<String> addressList;
		/**
		 * Item elements come from CartInfo.CartItem, even though the cart itself is this class's
		 * own type.
		 */
		public List<CartInfo.CartItem> cartitemlist; 
		public int shopType;
		public String shopQq;
		public String targetDateAndBlank;
		public String customerName;
		public List<String> distList;
		/**
		 * The AttrList options offered for this cart; asptAttrId holds an id as a String, while
		 * AttrList.attrId is an int.
		 */
		public List<AttrList> asptAttrList;
		public String fahuoFee;
		public String asptAttrId;
	}

	// 发货 属性
	public class AttrList {
		/**
		 * Builds a fixed bracketed text from the three fields; for example fee 5.0, attrId 3 and
		 * targetTime "x" give "AttrList [fee=5.0, attrId=3, targetTime=x]", and a null targetTime
		 * prints as "null".
		 */
		@Override
		public String toString() {
			return "AttrList [fee=" + fee + ", attrId=" + attrId
					+ ", targetTime=" + targetTime + "]";
		}

		public double fee;
		public int attrId;
		public String targetTime;
	}

}
