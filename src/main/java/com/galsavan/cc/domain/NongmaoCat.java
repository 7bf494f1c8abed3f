/*
 * Holds a status, msg and a data part with two lists: ShopHome.Cat entries and GoodsInfo.Details
 * records.
 */
package com.galsavan.cc.domain;

import java.util.List;

/**
 * 获取分类 数据的 javabean
 */
public class NongmaoCat {

	public NongmaoCatInfo data;
	public String msg;
	public int status;

	public class NongmaoCatInfo {
		public List<ShopHome.Cat> catlinkedList;// 最顶部分类图标
		public List<GoodsInfo.Details> nmShoplinkedList; // 中间部分品牌分类
	}
}
