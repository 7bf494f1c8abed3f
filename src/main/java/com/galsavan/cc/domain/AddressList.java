/*
 * Status, message and data holder; data keeps afuser as strings and linkedList as lists of
 * strings, and AddrOne has no fields.
 */
package com.galsavan.cc.domain;

import java.util.List;

//通过userid查用户地址(ok)
public class AddressList {
	public class AddrData{
		List<String> afuser;
		List<List<String>> linkedList;
	}
	//一条用户地址
	public class AddrOne{
		
	}
	   public int status;
	    public String msg;
	   public AddrData data;
}
