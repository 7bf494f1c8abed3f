/*
 * Maps one page of goods, with currentPage giving the page number that linkedList holds.
 */
package com.galsavan.cc.domain;

import java.util.List;

public class YudingGoodsInfo {
	public int status;
	public String msg;
	public YudingInfo data;
	public class YudingInfo{
		public int currentPage;
		public List<GoodsInfo.Details> linkedList;
	}
}
