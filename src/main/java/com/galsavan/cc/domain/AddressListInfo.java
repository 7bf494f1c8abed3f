/*
 * Status, message and data holder whose data groups one Afuser record with linkedList address
 * entries and distLists location entries, both typed by LJGMInfoMore's nested classes. Afuser
 * holds the account's profile, balance, default address and verification flags as plain public
 * fields.
 */
package com.galsavan.cc.domain;

import java.util.List;

/**
 * 用户添加的地址列表(ok)
 * 返回地址列表加用户信息
 * 
 */
public class AddressListInfo {
	public class AddrInfo{
		public Afuser afuser;
		public List<LJGMInfoMore.UserAddr> linkedList;
		public List<LJGMInfoMore.LocationPub> distLists;
	}
	/**
	 * 用户信息
	 */
	public class Afuser {
		public int userId;
		public String userName;
		public String userNickName;
		public String userPhoto;
		public int gender;
		public int birthyear;
		public int birthmonth;
		public String mailbox;
		public String cellphone;
		public String question;
		public String payPass;
		/** 可用余额 */
		public double cash;
		public String userAddr;//默认收货地址字符串
		public String userAddrLocation;//默认收货地址地图坐标
		public String userPass;//登录密码
		public int receiveAddressid;//默认收货地址id
		public boolean cellVerified;//是否手机验证
		public boolean mailVerified;//是否邮箱验证
	}
	public AddrInfo data;
	public int status;
	public String msg;

}
