/*
 * Maps a list of shop coupons; the nested types are static, so a LinkedListEntity can be built
 * without an outer instance.
 */
package com.galsavan.cc.domain;

import java.util.List;

public class YouhuiListInfo {

	public int status;
	public String msg;
	public YouhuiInfo data;
	
	public static class YouhuiInfo{
		public List<LinkedListEntity> linkedList;
		public static class  LinkedListEntity{
			public int shopCouponId;
			public String couponName;
			public String endTime;
			public boolean isdelivery;
            public int man;
            public double di;
		}
	}
}
