/*
 * Maps a response that lists favourite entries, each combining a favId with shop fields and one
 * goods item's name, picture and price.
 */
package com.galsavan.cc.domain;

import java.util.List;

public class StoreShops {
	public int status;
	public String msg;
	public Data data;
	
	public class Data{
		public List<ShopDetail> linkedList;
	}
	
	public class ShopDetail{
		public int favId;
		public int shopId; 
		public String shopName;
		public String shopAddr;
		public String shopGoodsName;
		public int shopGoodId;
		public String picPath;
		public double realPrice;
	}
	
	
}
