/*
 * Maps a user response in which data holds the user record, one current location and a list of
 * locations, all sharing the MmgPubUserLocation shape.
 */
package com.galsavan.cc.domain;

import java.util.ArrayList;

public class UserInfo {
	
	public int status;
	public String msg;
	public UserData data;
	
	public class UserData{
		public Afuser afuser;
		public MmgPubUserLocation mmgPubUserLocation;
		public ArrayList<MmgPubUserLocation> linkedList;
	}
	public class Afuser{
		public int userId;
		public String userName;
		public int gender;
		public int birthmonth;
		public int birthyear;
		public boolean mailVerified;
		public Object mailbox;
		public String cellphone;
		public boolean cellVerified;
		public Object question;
		public int receiveAddressid;
		public String userPass;
		public int userAddrLocation;
		public String userNickName;
		public String userPhoto;
		public String userAddr;
		public String payPass;
		public double cash;
		/**
		 * miaobi is an int count while cash is a double, so mixing them in arithmetic promotes the
		 * int to double.
		 */
		public int miaobi;
	}
	
	public class MmgPubUserLocation{
		public int locationId;
		public String locationName;
		public int sortNum;
	}
	
}
