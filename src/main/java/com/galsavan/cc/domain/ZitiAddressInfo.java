/*
 * Maps a response with fee and time kept as Strings, plus a list of shops in ztdshops.
 */
package com.galsavan.cc.domain;

import java.util.List;

public class ZitiAddressInfo {
	
	public int status;
	public String msg;
	public ZitiAddressListInfo data;
	
	public class ZitiAddressListInfo{
		public String peisongFee;
		public String peisongTime;
		public List<MyListShops.Shop> ztdshops;
	}
}
