/*
 * Status, message and data holder whose data keeps the areas as a list of string lists;
 * PeisongAreaDetail, with its single string list, is not used by the other fields.
 */
package com.galsavan.cc.domain;

import java.util.List;

//ok
//根据店铺id查询该店铺的配送区域
public class AfShopPeisongArea {
	//配送区域
	public class PeisongAreaDetail{
		public List<String> detail;
	}
	//配送区域的集合
	public class PeisongArea{
		public List<List<String>> AfShopPeisongArea;
	}
	public int status;
	public String msg;
	public  PeisongArea data;
}
