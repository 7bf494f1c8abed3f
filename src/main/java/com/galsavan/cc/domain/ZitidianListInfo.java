/*
 * Maps a grouped shop list in which each LinkedListEntity pairs a String key with the shops listed
 * under it, so readers loop over the groups and then over each value list. All nested types are
 * static, so they can be built without enclosing instances.
 */
package com.galsavan.cc.domain;

import java.util.List;

public class ZitidianListInfo {

	public int status;
	public Data data;

	public static class Data {
		public List<LinkedListEntity> linkedList;

		public static class LinkedListEntity {
			public String key;
			public List<ValueEntity> value;

			public static class ValueEntity {
				public String shopLatlon;
				public String shopName;
				public String shopAddr;
				public String locationName;
				public String shopIcon;
				public String shopBrief;
				public boolean isDayang;
				public boolean isMoren;
				public int shopId;
                /**
                 * Postage amounts are ints except kuaidiFree, which is a double, so comparing a
                 * postage value against it widens the int.
                 */
                public int kuaidiPostage;
                public double kuaidiFree;
                public int jiajiPostage;
                public int yudingPostage;
                public int zhengdianPostage;
                public String announcement;
                public boolean isZhengdiansong;
                public boolean isYudingsong;
                public boolean isJiajisong;
                public boolean isKuaidi;
                public boolean isHuodaofukuan;
                public boolean isTigongfapiao;
                public boolean isChaoshipeifu;
                public boolean isYixiaoshisongda;
                public boolean isQuanchengsong;
                public int rate;
                public int definedColor;
			}
		}
	}
}
