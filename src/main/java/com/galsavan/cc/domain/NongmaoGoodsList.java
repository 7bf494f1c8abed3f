/*
 * Holds a status, msg and a data part listing GoodsInfo.Details records; the nested class is an
 * inner class.
 */
package com.galsavan.cc.domain;

import java.util.List;

public class NongmaoGoodsList {
	public String msg;
	public int status;
	public ListNongmaoGoods data;
	public class ListNongmaoGoods{
		public List<GoodsInfo.Details> shopGoodslinkedList;
	}
}
