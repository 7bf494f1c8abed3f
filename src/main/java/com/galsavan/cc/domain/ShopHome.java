/*
 * Maps a shop home page response in which ShopHomeInfo gathers the shop, favourite state, private
 * company data, a category tree, ad lists and goods lists grouped several ways. Cat refers to
 * itself through afShopGoodsCategories, so categories form a tree that readers walk recursively,
 * with a null or empty list ending a branch. ShopGoodsCategory pairs a goods list with two Cat
 * fields.
 */
package com.galsavan.cc.domain;

import java.util.List;

public class ShopHome {
	
	public int status;
	public String msg;
	public ShopHomeInfo data;
	
	public class Cat{
		public int shopGoodsCatId;
		public int shopId;
		/**
		 * 0大分类,1小分类,2更小分类
		 */
		public int catLevel;
		/**
		 * 类别名字
		 */
		public String categoryName;
		/**
		 * 排列序号
		 */
		public int sortNum;
		/**
		 * 上级分类ID序列 ( 英文逗号分隔，0表示没有上级分类，多级分类时用,)
		 */
		public String categoryIds;
		
		public List<Cat> afShopGoodsCategories;
	}
	public class ShopHomeInfo{
		/**
		 * 是否收藏
		 */
		public boolean isfavshop;
		
		public AfShopPrivate afShopPrivate;
		
		public MyListShops.Shop shop;
		
		public FavShop favShop;
		

		public List<Cat> catLinkedList;
		
		public List<GoodsInfo.Details> hotGoodsList;//热销商品 ，这里的Details是GoodsInfo里面的
		
		public List<ShopHomeLunboAds> shopTopAdLinkedList;
		
		public List<List<GoodsInfo.Details>> catGoodList;//外面集合中的每个集合里面的商品都属于同一个分类
		
		public List<ShopHomeLunboAds> shopStaticAdLinkedList;
		/**
		 * Despite the name, each element is a ShopGoodsCategory holding a category and its goods.
		 */
		public List<ShopGoodsCategory> floorGoodsDtos;
		
		
		public List<PeiSongType.ItemInfo> attrsLinkedList;
	}
	
	public class ShopGoodsCategory{
		public List<GoodsInfo.Details> goodsList;
		public Cat categoryDto;
		public Cat afShopGoodsCategoryDto;
	}
	
	public class ShopHomeLunboAds{
		public String smallPic;//中图
		public String largePic;//大图
		public String targetUrl;
		/**
		 * Prints largePic before smallPic, and any null field as the text null.
		 */
		@Override
		public String toString() {
			return "ShopHomeLunboAds [largePic=" + largePic + ", smallPic="
					+ smallPic + ", targetUrl=" + targetUrl + "]";
		}
		
		
	}
	
	public class FavShop{
		public String shopAddr;
		public int shopId;
		/**
		 * 收藏时间
		 */
		public long addtime;
		public String shopName;
		public int userId;
		public String addtimeD;
		/**
		 * 收藏的id
		 */
		public int userFavourId;
	}
	
	public class AfShopPrivate{
		public String categoryName;
		public String companyName;
		public boolean is_Chain;
		public String companyIdNo;
		public String companyIdScan;
	}
}
