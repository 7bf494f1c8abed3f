/*
 * Maps an index ads response in which SupeiIndexAdsInfo holds seven lists, one per ad slot, and
 * every slot class has the same two fields, targetUrl and smallPic. The slot classes are separate
 * types, so a list of one cannot be passed where another is expected even though the data is
 * shaped the same. The outer toString chains into SupeiIndexAdsInfo's toString.
 */
package com.galsavan.cc.domain;

import java.util.List;

public class SupeiIndexAds {
	
	
	public int status;
	
	public String msg;
	
	public SupeiIndexAdsInfo data;

	@Override
	public String toString() {
		return "SupeiIndexAds [status=" + status + ", msg=" + msg + ", data="
				+ data + "]";
	}
	public class SupeiIndexAdsInfo{
		public List<LunboAds> lunboAds;
		public List<RetuiAds> retuiAds;
		public List<PhoneDianpuVerticalDatuAds> phoneDianpuVerticalDatuAds;
		public List<PhoneDianpuHorizontalDatuAds> phoneDianpuHorizontalDatuAds;
		public List<PhoneDianpuXiaotuAds> phoneDianpuXiaotuAds;
		public List<PhoneXiaoquDatuAds> phoneXiaoquDatuAds;
		public List<PhoneXiaoquXiaotuAds> phoneXiaoquXiaotuAds;
		/**
		 * Prints each list through its own toString. With the standard list classes the ad
		 * elements show in Object's default class@hash form, since no slot class overrides
		 * toString, and a list that was never set prints as null.
		 */
		@Override
		public String toString() {
			return "SupeiIndexAdsInfo [lunboAds=" + lunboAds + ", retuiAds="
					+ retuiAds + ", phoneDianpuVerticalDatuAds="
					+ phoneDianpuVerticalDatuAds
					+ ", phoneDianpuHorizontalDatuAds="
					+ phoneDianpuHorizontalDatuAds + ", phoneDianpuXiaotuAds="
					+ phoneDianpuXiaotuAds + ", phoneXiaoquDatuAds="
					+ phoneXiaoquDatuAds + ", phoneXiaoquXiaotuAds="
					+ phoneXiaoquXiaotuAds + "]";
		}
	}
	
	
	
	public class LunboAds{
		public String targetUrl;
		public String smallPic;
	}
	
	public class RetuiAds{
		public String targetUrl;
		public String smallPic;
	}
	
	public class PhoneDianpuVerticalDatuAds{
		public String targetUrl;
		public String smallPic;
	}
	
	public class PhoneDianpuHorizontalDatuAds{
		public String targetUrl;
		public String smallPic;
	}
	
	public class PhoneDianpuXiaotuAds{
		public String targetUrl;
		public String smallPic;
	}
	
	public class PhoneXiaoquDatuAds{
		public String targetUrl;
		public String smallPic;
	}
	
	public class PhoneXiaoquXiaotuAds{
		public String targetUrl;
		public String smallPic;
	}
	
	
}
