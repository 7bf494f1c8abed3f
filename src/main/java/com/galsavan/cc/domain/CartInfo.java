/*
 * Holds the cart list response: data wraps one MygoodsCart per shop, and each holds its CartItem
 * lines plus delivery, contact and payment fields for that shop. isEdit on a shop and isChecked on
 * a line are plain booleans kept beside the other data.
 */
package com.galsavan.cc.domain;

import java.util.List;

/**
 * 获取购物车列表的javabean
 * 
 */
public class CartInfo {
	public Data data;
	public int status;
	public String msg;
	
	public class Data{
		public List<MygoodsCart> mygoodsCartList;
		
	}
	/**
	 * 店铺购物车列表
	 */
	public class MygoodsCart {
		public String shopname; 
		public int shopType;
		public double shopsum;
		public int shopId;
		/**
		 * addressList and distList are single strings here, not lists.
		 */
		public String addressList;
		public List<CartItem> cartitemlist;
		public String distList;
		public int fahuoId;
		public String customerName;
		public String customerPhone;
		public String customerAddr;
		public String customerGetDate;
		public String fahuo;
		public String fahuoFee;
		public String endTime;
		public String payName;
		public String targetDateAndBlank;
		public boolean isEdit;
		public String shopQq;
		public boolean isCod;
		/**
		 *选中的商品套餐属性 ID
		 */
		public String asptAttrId;
		/**
		 * 
		 * 商品选中属性名
		 */
		public String asptAttrList;

	}
/**
 * 一个商品条目
 */
	public class CartItem{
		public boolean isChecked;//是否被选中
		/**
		 * totalGoodsPrice is stored per line as given; this class does not compute it from price
		 * and a quantity.
		 */
		public double totalGoodsPrice;
		public int shopId;
		public int shopgoodsId;
		public String shopName;
		public String shopgoodspic;
		public String shopgoodsurl;
		public String shopgoodsName;
		/**
		 *商品当前会员价
		 */
		public double price;
		public int couponId;
		/**
		 * 购买的商品砍成了多少钱
		 */
		public double dingprice;
		public String couponName;
		public int numberchange;
		public int selected;
		public int typeId;
		/**
		 * 商品套餐属性名
		 */
		public String attrName;
		/**
		 * 商品套餐属性 ID
		 */
		public int attrId;
		/**
		 * 总库存
		 */
		public int totalstore;
		/**
		 * 商品备注 
		 */
		public String info;
		/**
		 * 商品限购, 0表示不限购,
		 */
		public int xiangou;
		/**设计师名称*/
		public String designerName;
		/**设计师id*/
		public int designerId;
		public int count;
		

		
	}

}
