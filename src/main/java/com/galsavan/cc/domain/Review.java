/*
 * Maps a review-list response whose data holds one entry per review, with goods, order, price and
 * three int scores.
 */
package com.galsavan.cc.domain;

import java.util.List;

public class Review {

	public int status;
	public ReviewData data;

	public class ReviewData {
		public List<LinkedList> linkedList;
	}

	/**
	 * Because this nested class is named LinkedList, that name means this type inside Review, and
	 * importing java.util.LinkedList here would clash.
	 */
	public class LinkedList {
		public int oid;
		public String shopGoodsName;
		public String content;
		public int saleNumber;
		public String createTime;
		public String picPath;
		public double realPrice;
		public int goodsScore;
		public int shopShipScore;
		public int shopServiceScore;
		public String shopName;
		public String orderSn;
	}
}
