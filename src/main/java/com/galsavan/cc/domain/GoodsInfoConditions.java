/*
 * Holds a status, msg and a data part with one list of strings; Data is an inner class needing an
 * outer instance.
 */
package com.galsavan.cc.domain;

import java.util.List;

public class GoodsInfoConditions {
	public int status;
	public String msg;
	public Data data;
	public class Data{
		public List<String> shopGoodsCategoryList0; //详细筛选条件
	}
}
