/*
 * Holds a status, msg and a data part listing Evalute entries of content, picture, user and time
 * strings; both are inner classes.
 */
package com.galsavan.cc.domain;

import java.util.List;

public class GoodsInfoEvalute {
	public int status;
	public String msg;
	public Data data;
	public class Data{
		 public List<Evalute> linkedList;
	}
	public class Evalute{
		public String confirmTimeD;
		public String picPath;
		public String content;
		public String createTime;              //提交时间
		public String userNickName;
		public String userPhoto;
		
	}
}
