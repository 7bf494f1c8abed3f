/*
 * Holds a status, msg and a data part listing entries with large and small picture strings and a
 * target URL string.
 */
package com.galsavan.cc.domain;

import java.util.List;

/**
 * 农贸 轮播图
 */
public class NongmaoLunboList {

	public LunboList data;
	public String msg;
	public int status;

	public class LunboList {
		public List<LunbotuInfo> nongmaoLunboTus;
	}

	public class LunbotuInfo { //返回的实体

		public String largePic; // 大图
		public String smallPic;
		public String targetUrl;

	}

}
