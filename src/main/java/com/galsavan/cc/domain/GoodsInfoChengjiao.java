/*
 * Holds a status, msg and a data part listing Chengjiao entries, each with buyer nickname, photo,
 * goods picture and name, count and time strings; both nested classes are inner classes.
 */
package com.galsavan.cc.domain;

import java.util.List;

public class GoodsInfoChengjiao {
	public int status;
	public String msg;
	public Data data;
	public class Data{
		 public List<Chengjiao> linkedList;
	}
	public class Chengjiao { //获取商品信息的 实体

		public String customerNickName;
		public String userPhoto;
		public String afShopGoodsPicPath;
		public int saleNumber;
		public String shopGoodsName;
		public String payTimeD;
		/**
		 * Both confirmTime and confirmTimeD are strings here, with no parsing in this class.
		 */
		public String confirmTime;
		public String confirmTimeD;
		
	}
}
