/*
 * Holds a status, msg and a data part of delivery options. It has Type entries for three modes,
 * lists of ItemInfo attributes and AreaInfo areas, a GoodsInfo.Details record and an int kuaidi.
 * Data overrides toString to list its fields, and all nested classes are inner classes needing an
 * enclosing PeiSongType instance.
 */
package com.galsavan.cc.domain;

import java.util.List;

public class PeiSongType {

	public int status;
	public String msg;
	public Data data;

	public class Data {
		/**
		 * Concatenates the fields in a fixed order; nested Type and ItemInfo objects do not
		 * override toString, so they print in Object's default form, lists print their elements,
		 * null prints as "null", and kuaidi is not part of the string.
		 */
		@Override
		public String toString() {
			return "Data [yuding=" + yuding + ", zhengdianAttrList="
					+ zhengdianAttrList + ", peisongId=" + peisongId
					+ ", areaList=" + areaList + ", jiaji=" + jiaji
					+ ", jiajiAreaList=" + jiajiAreaList + ", yudingAttr="
					+ yudingAttr + ", jiajiAttrList=" + jiajiAttrList
					+ ", peisongTypeName=" + peisongTypeName + ", goodsNum="
					+ goodsNum + ", zhengdian=" + zhengdian + ", afShopGoods="
					+ afShopGoods + "]";
		}

		public Type yuding;
		public List<ItemInfo> zhengdianAttrList;
		/**
		 * peisongId, peisongTypeName and goodsNum are Object here, while GoodsInfo.Info types them
		 * as String, so they need a cast.
		 */
		public Object peisongId;
		public List<AreaInfo> areaList;
		public Type jiaji;
		public List<AreaInfo> jiajiAreaList;
		public ItemInfo yudingAttr;
		public List<ItemInfo> jiajiAttrList;
		public Object peisongTypeName;
		public Object goodsNum;
		public Type zhengdian;
		public GoodsInfo.Details afShopGoods;
		public int kuaidi;

	}

	/**
	 * templateType is an Object, while templateId is an int.
	 */
	public class Type {
		public String endTime;
		public int templateId;
		public Object templateType;

	}

	/**
	 * Also used as the element type of GoodsInfo.Info.attrsLinkedList.
	 */
	public class ItemInfo {
		public int attrId;
		public double fee;
		public String targetTime;
	}

	public class AreaInfo {
		public String address;
		public int attrId;
	}

}
