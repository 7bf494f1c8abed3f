/*
 * Holds a status, msg and a data part pairing an OrderSubmit.Userorder with an
 * OrderSubmit.MmgPubUser, reusing those types.
 */
package com.galsavan.cc.domain;

public class OrderPaying {
	public int status;
	public String msg;
	public OrderPayingData data;

	public class OrderPayingData{
		public OrderSubmit.Userorder userorder;
		public OrderSubmit.MmgPubUser user;
	}

}
