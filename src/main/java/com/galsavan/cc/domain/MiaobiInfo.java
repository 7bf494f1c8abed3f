/*
 * Holds a status, msg and a data part pairing an afPubUsers record with a list of Miaobi entries,
 * each having an activity, its time, a miaobi amount and a balance; both are inner classes.
 */
package com.galsavan.cc.domain;

import java.util.List;

/**
 * 妙币的javabean
 */
public class MiaobiInfo {
	public MiaobiData data;
	public int status;
	public String msg;
	
	/**
	 * afPubUsers is typed as UserInfo.Afuser.
	 */
	public class MiaobiData {
		public UserInfo.Afuser afPubUsers;
		public List<Miaobi> linkedList ;
	}
	public class Miaobi {
		public String activityTime;
		public int balance;
		public String activity;
		public int miaobi;
	}
}
