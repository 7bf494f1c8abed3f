/*
 * Maps a response that carries a list of goods in data.linkedList.
 */
package com.galsavan.cc.domain;

import java.util.List;

public class ShopHomeCatGoods {

	public int status;
	public String msg;
	
	public ListGoods data;
	
	public class ListGoods{
		public List<MyListGoods.Good> linkedList;
	}
}
