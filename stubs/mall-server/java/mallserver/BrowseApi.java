/*
 * Part of the stand-in backend (see MallServer): the endpoints of browsing: shop pages, categories, search and goods
 * (with their reviews, from "evaluations", and deals, from "orders"), favourite shops and goods, adding to the cart
 * (records in "carts") and buying at once.
 */
package mallserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

class BrowseApi {
	/** Goods or shops one page of a list holds. */
	static final int PAGE = 10;
	/** Reviews or deal records one page holds. */
	static final int RECORD_PAGE = 5;

	static void register() {
		MallServer.route("/catgood/list", BrowseApi::catGoods);
		MallServer.route("/yudinggoods", BrowseApi::yudingGoods);
		MallServer.route("/favshop", BrowseApi::favShop);
		MallServer.route("/delfavshop", BrowseApi::delFavShop);
		MallServer.route("/favgoods", BrowseApi::favGoods);
		MallServer.route("/delfavgoods", BrowseApi::delFavGoods);
		MallServer.route("/supei/list/shoppeisongarea", BrowseApi::peisongArea);
		MallServer.route("/load/evalute", r -> records(r, reviews(goodsId(r.param("shopGoodId"))), "createTime"));
		MallServer.route("/load/chengjiao", r -> records(r, deals(goodsId(r.param("shopGoodId"))), "payTimeD"));
		MallServer.route("/supei/list/conditions", BrowseApi::conditions);
		MallServer.route("/supei/list/shops", BrowseApi::listShops);
		MallServer.route("/supei/list/goods", BrowseApi::listGoods);
		MallServer.route("/shengxian", BrowseApi::ztdShops);
	}

	static int shopId(String encoded) {
		return (Integer.parseInt(encoded.trim()) - 1888) / 3;
	}

	static int goodsId(String encoded) {
		return (Integer.parseInt(encoded.trim()) - 18888) / 3;
	}

	static String now() {
		return Store.time(System.currentTimeMillis());
	}

	/** One page of a list (pages count from 1; any other page is empty). */
	static List<JsonObject> page(List<JsonObject> all, int page, int size) {
		if (page < 1 || (page - 1) * size >= all.size()) {
			return new ArrayList<JsonObject>();
		}
		return all.subList((page - 1) * size, Math.min(all.size(), page * size));
	}

	/** A shop's goods, of a category or below it and named like the search when given, in the order asked. */
	private static Reply catGoods(Request r) {
		int shopId = shopId(r.param("shopId"));
		if (Store.find("shops", "shopId", shopId) == null) {
			return Reply.status(-1, "店铺不存在", null);
		}
		List<JsonObject> goods = r.param("catId") == null ? StartApi.goodsOf(shopId) : StartApi.goodsUnder(shopId, r.intParam("catId", -1));
		String name = r.param("shopGoodsName");
		if (name != null) {
			goods.removeIf(g -> !g.get("shopGoodsName").getAsString().contains(name));
		}
		if (r.param("xiaoliang") != null) {
			goods.sort(Comparator.comparingInt((JsonObject g) -> g.get("totalSaled").getAsInt()).reversed());
		} else if (r.param("price") != null) {
			Comparator<JsonObject> byPrice = Comparator.comparingDouble(g -> g.get("realPrice").getAsDouble());
			goods.sort(r.intParam("state", 1) == 2 ? byPrice.reversed() : byPrice);
		}
		List<JsonObject> page = page(goods, r.intParam("currentPage", 1), PAGE);
		JsonObject data = new JsonObject();
		data.add("linkedList", StartApi.list(page));
		return Reply.status(page.isEmpty() ? 2 : 0, "", data);
	}

	private static Reply yudingGoods(Request r) {
		List<JsonObject> goods = StartApi.goodsOf(r.intParam("shopId", -1));
		goods.removeIf(g -> !g.has("yudingTemplate") || g.get("yudingTemplate").getAsInt() == 0);
		int currentPage = r.intParam("currentPage", 1);
		JsonObject data = new JsonObject();
		data.addProperty("currentPage", currentPage);
		data.add("linkedList", StartApi.list(page(goods, currentPage, PAGE)));
		return Reply.ok(data);
	}

	/** The user's favourite record of an item in "favShops" or "favGoods", or null. */
	static JsonObject favourite(String kind, String field, int userId, int id) {
		for (JsonObject fav : StartApi.objects(Store.array(kind))) {
			if (fav.get("userId").getAsInt() == userId && fav.get(field).getAsInt() == id) {
				return fav;
			}
		}
		return null;
	}

	private static synchronized JsonObject addFavourite(String kind, String field, int userId, int id) {
		JsonObject fav = favourite(kind, field, userId, id);
		if (fav == null) {
			int next = 1;
			for (String k : new String[] { "favShops", "favGoods" }) {
				for (JsonObject other : StartApi.objects(Store.array(k))) {
					next = Math.max(next, other.get("userFavourId").getAsInt() + 1);
				}
			}
			fav = new JsonObject();
			fav.addProperty("userFavourId", next);
			fav.addProperty("userId", userId);
			fav.addProperty(field, id);
			fav.addProperty("addtime", System.currentTimeMillis());
			fav.addProperty("addtimeD", now());
			Store.array(kind).add(fav);
		}
		return fav;
	}

	private static synchronized boolean removeFavourite(String kind, String field, int userId, int id) {
		for (Iterator<JsonElement> it = Store.array(kind).iterator(); it.hasNext();) {
			JsonObject fav = it.next().getAsJsonObject();
			if (fav.get("userId").getAsInt() == userId && fav.get(field).getAsInt() == id) {
				it.remove();
				return true;
			}
		}
		return false;
	}

	private static Reply favShop(Request r) {
		JsonObject user = Store.user(r);
		if (user == null) {
			return Reply.status(1, "未登录", null);
		}
		JsonObject shop = Store.find("shops", "shopId", r.intParam("sgid", -1));
		if (shop == null) {
			return Reply.status(-1, "店铺不存在", null);
		}
		JsonObject fav = addFavourite("favShops", "shopId", user.get("userId").getAsInt(), shop.get("shopId").getAsInt());
		fav.addProperty("shopName", shop.get("shopName").getAsString());
		fav.addProperty("shopAddr", shop.get("shopAddr").getAsString());
		return Reply.status(0, "", null);
	}

	private static Reply delFavShop(Request r) {
		JsonObject user = Store.user(r);
		if (user == null) {
			return Reply.status(1, "未登录", null);
		}
		return Reply.status(removeFavourite("favShops", "userFavourId", user.get("userId").getAsInt(), r.intParam("favId", -1)) ? 0 : -1, "", null);
	}

	private static Reply favGoods(Request r) {
		JsonObject user = Store.user(r);
		if (user == null) {
			return Reply.status(1, "未登录", null);
		}
		JsonObject goods = Store.find("goods", "shopGoodId", goodsId(r.param("shopGoodId")));
		if (goods == null) {
			return Reply.status(-1, "商品不存在", null);
		}
		addFavourite("favGoods", "shopGoodId", user.get("userId").getAsInt(), goods.get("shopGoodId").getAsInt());
		return Reply.status(0, "", null);
	}

	private static Reply delFavGoods(Request r) {
		JsonObject user = Store.user(r);
		if (user == null) {
			return Reply.status(1, "未登录", null);
		}
		return Reply.status(removeFavourite("favGoods", "shopGoodId", user.get("userId").getAsInt(), goodsId(r.param("shopGoodId"))) ? 0 : -1, "", null);
	}

	/** The residential areas a shop delivers to, each a row whose sixth column is the area's name. */
	private static Reply peisongArea(Request r) {
		JsonArray rows = new JsonArray();
		for (JsonObject area : StartApi.objects(Store.array("areas"))) {
			if (area.get("shopId").getAsInt() == r.intParam("shop_id", -1)) {
				JsonArray row = new JsonArray();
				row.add(area.get("areaId").getAsString());
				row.add(area.get("shopId").getAsString());
				row.add(area.get("latitude").getAsString());
				row.add(area.get("longitude").getAsString());
				row.add(Store.find("shops", "shopId", area.get("shopId").getAsInt()).get("locationName").getAsString());
				row.add(area.get("address").getAsString());
				rows.add(row);
			}
		}
		return Reply.ok("AfShopPeisongArea", rows);
	}

	/** A shop's delivery times and fees. */
	static JsonArray shopAttrs(int shopId) {
		JsonArray attrs = new JsonArray();
		for (JsonObject attr : StartApi.objects(Store.array("shopAttrs"))) {
			if (attr.get("shopId").getAsInt() == shopId) {
				attrs.add(attr);
			}
		}
		return attrs;
	}

	/** A goods record with what its page shows of its shop. */
	static JsonObject goodsWithShop(JsonObject goods) {
		JsonObject details = goods.deepCopy();
		JsonObject shop = Store.find("shops", "shopId", goods.get("shopId").getAsInt());
		for (String field : new String[] { "shopIcon", "locationName", "isZhengdiansong", "isYudingsong", "isJiajisong", "isKuaidi", "isHuodaofukuan",
				"isTigongfapiao", "isChaoshipeifu", "isYixiaoshisongda", "isQuanchengsong", "zhengdianPostage", "yudingPostage", "jiajiPostage", "kuaidiPostage" }) {
			details.add(field, shop.get(field));
		}
		details.add("shopdayang", shop.get("isDayang"));
		return details;
	}

	static Reply goodsDetail(Request r) {
		JsonObject goods = Store.find("goods", "shopGoodId", goodsId(r.param("shopGoodId")));
		if (goods == null) {
			return Reply.status(-1, "商品不存在", null);
		}
		JsonObject user = Store.user(r);
		JsonObject data = new JsonObject();
		data.add("afShopGoods", goodsWithShop(goods));
		data.addProperty("isfavgoods", user != null && favourite("favGoods", "shopGoodId", user.get("userId").getAsInt(), goods.get("shopGoodId").getAsInt()) != null);
		JsonArray pictures = new JsonArray();
		pictures.add(goods.get("picPath"));
		data.add("picLinkedList", pictures);
		data.add("attrsLinkedList", shopAttrs(goods.get("shopId").getAsInt()));
		return Reply.ok(data);
	}

	/** The reviews buyers wrote of a goods (personType 0), with the writer's nickname and photo. */
	private static List<JsonObject> reviews(int goodsId) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject review : StartApi.objects(Store.array("evaluations"))) {
			if (review.get("personType").getAsInt() == 0 && review.get("shopGoodId").getAsInt() == goodsId) {
				found.add(withUser(review.deepCopy(), review, "userNickName"));
			}
		}
		return found;
	}

	/** The goods' lines of the orders placed for it and not cancelled, with the buyer's nickname and photo and the order's time. */
	private static List<JsonObject> deals(int goodsId) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject order : StartApi.objects(Store.array("orders"))) {
			for (JsonObject detail : StartApi.objects(order.getAsJsonArray("mmgSaleorderdetailses"))) {
				if (order.get("mmgOrderStatusId").getAsInt() != 2 && detail.get("afshopGoodsId").getAsInt() == goodsId) {
					JsonObject deal = withUser(detail.deepCopy(), order, "customerNickName");
					deal.addProperty("payTimeD", Store.time(order.get("confirmTimeD").getAsLong()));
					found.add(deal);
				}
			}
		}
		return found;
	}

	/** Adds to a row the nickname (under the given name) and photo of the user whose record it comes from. */
	private static JsonObject withUser(JsonObject row, JsonObject record, String nickName) {
		JsonObject user = Store.find("users", "userId", record.get("userId").getAsInt());
		row.add(nickName, user.get("userNickName"));
		row.add("userPhoto", user.get("userPhoto"));
		return row;
	}

	/** One page of a goods' reviews or deal records, the newest (by the time field) first; status 1 once a page is empty. */
	private static Reply records(Request r, List<JsonObject> found, String time) {
		found.sort(Comparator.comparing((JsonObject record) -> record.get(time).getAsString()).reversed());
		List<JsonObject> page = page(found, r.intParam("currentPage", 1), RECORD_PAGE);
		JsonObject data = new JsonObject();
		data.add("linkedList", StartApi.list(page));
		return Reply.status(page.isEmpty() ? 1 : 0, "", data);
	}

	/** The goods a request names by sid and sg, or null when they don't match. */
	private static JsonObject namedGoods(Request r) {
		JsonObject goods = Store.find("goods", "shopGoodId", goodsId(r.param("sg")));
		return goods != null && goods.get("shopId").getAsInt() == shopId(r.param("sid")) ? goods : null;
	}

	/** A cart item as the order confirmation reads it: shop and goods ids encoded as the app sends them back. */
	static JsonObject cartItem(JsonObject goods, int count) {
		JsonObject item = new JsonObject();
		item.addProperty("shopId", goods.get("shopId").getAsInt() * 3 + 1888);
		item.addProperty("shopgoodsId", goods.get("shopGoodId").getAsInt() * 3 + 18888);
		item.addProperty("shopName", Store.find("shops", "shopId", goods.get("shopId").getAsInt()).get("shopName").getAsString());
		item.addProperty("shopgoodsName", goods.get("shopGoodsName").getAsString());
		item.addProperty("shopgoodspic", goods.get("picPath").getAsString());
		item.addProperty("price", goods.get("realPrice").getAsDouble());
		item.addProperty("count", count);
		item.addProperty("totalGoodsPrice", Math.round(goods.get("realPrice").getAsDouble() * count * 100) / 100.0);
		item.addProperty("totalstore", goods.get("totalstore").getAsInt());
		item.addProperty("xiangou", goods.get("xiangou").getAsInt());
		item.addProperty("selected", 1);
		item.addProperty("typeId", 1);
		item.addProperty("attrId", 0);
		return item;
	}

	/** Buying at once: the order confirmation of this one goods, as its own cart group. */
	static Reply ljgm(Request r) {
		if (Store.user(r) == null) {
			return Reply.status(1, "未登录", null);
		}
		JsonObject goods = namedGoods(r);
		int count = r.intParam("cnt", 0);
		if (goods == null || count < 1) {
			return Reply.status(-1, "商品信息有误", null);
		}
		JsonObject shop = Store.find("shops", "shopId", goods.get("shopId").getAsInt());
		JsonObject item = cartItem(goods, count);
		JsonObject group = new JsonObject();
		group.addProperty("shopId", shop.get("shopId").getAsInt());
		group.addProperty("shopname", shop.get("shopName").getAsString());
		group.addProperty("shopType", shop.get("shopType").getAsInt());
		group.addProperty("shopsum", item.get("totalGoodsPrice").getAsDouble());
		group.addProperty("isCod", false);
		String fahuo = r.param("fahuo") == null ? "kuaidi" : r.param("fahuo");
		group.addProperty("fahuo", fahuo);
		group.addProperty("fahuoId", r.intParam("fahuoId", 0));
		group.addProperty("endTime", goods.get("endTime").getAsString());
		boolean closed = fahuo.equals("yuding") && goods.get("endTime").getAsString().compareTo(now()) <= 0;
		group.add("asptAttrList", closed ? null : shopAttrs(shop.get("shopId").getAsInt()));
		JsonArray items = new JsonArray();
		items.add(item);
		group.add("cartitemlist", items);
		if (fahuo.equals("yuding")) {
			OrderApi.reserveData(group, goods);
		}
		JsonArray groups = new JsonArray();
		groups.add(group);
		JsonObject data = new JsonObject();
		data.add("mygoodsCartList", groups);
		OrderApi.buyingNow.add(r.session);
		return Reply.ok(OrderApi.addressData(data, Store.user(r)));
	}

	/** The filters of the search lists: categories by name over three levels, districts and their places. */
	private static Reply conditions(Request r) {
		JsonArray level0 = new JsonArray();
		JsonObject map1 = new JsonObject();
		JsonObject map2 = new JsonObject();
		for (JsonObject cat : StartApi.objects(Store.array("categories"))) {
			String name = cat.get("categoryName").getAsString();
			if (!cat.get("categoryIds").getAsString().equals("0") || map1.has(name)) {
				continue;
			}
			level0.add(name);
			JsonArray names1 = new JsonArray();
			JsonObject names2 = new JsonObject();
			for (JsonElement child : StartApi.categoryTree(cat.get("shopId").getAsInt(), "0," + cat.get("shopGoodsCatId").getAsInt())) {
				JsonObject childCat = child.getAsJsonObject();
				names1.add(childCat.get("categoryName"));
				JsonArray names3 = new JsonArray();
				for (JsonElement grandchild : childCat.getAsJsonArray("afShopGoodsCategories")) {
					names3.add(grandchild.getAsJsonObject().get("categoryName"));
				}
				names2.add(childCat.get("categoryName").getAsString(), names3);
			}
			map1.add(name, names1);
			map2.add(name, names2);
		}
		JsonArray dists = new JsonArray();
		JsonObject addressMap = new JsonObject();
		for (JsonObject dist : StartApi.objects(Store.array("ztd"))) {
			dists.add(dist.get("key"));
			JsonArray places = new JsonArray();
			for (JsonElement point : dist.getAsJsonArray("value")) {
				places.add(point.getAsJsonObject().get("locationName"));
			}
			addressMap.add(dist.get("key").getAsString(), places);
		}
		JsonObject data = new JsonObject();
		data.add("shopGoodsCategoryList0", level0);
		data.add("shopGoodsCategoryMap1", map1);
		data.add("shopGoodsCategoryMap2", map2);
		data.add("distList", dists);
		data.add("addressMap", addressMap);
		return Reply.ok(data);
	}

	/** Whether a shop passes the filters of a search list: category name, place, delivery time slot and service. */
	private static boolean shopMatches(Request r, JsonObject shop) {
		int shopId = shop.get("shopId").getAsInt();
		if (r.param("shopGoodsCatName") != null) {
			boolean has = false;
			for (JsonObject cat : StartApi.objects(Store.array("categories"))) {
				has |= cat.get("shopId").getAsInt() == shopId && cat.get("categoryName").getAsString().equals(r.param("shopGoodsCatName"));
			}
			if (!has) {
				return false;
			}
		}
		if (r.param("address") != null && !shop.get("locationName").getAsString().equals(r.param("address"))) {
			return false;
		}
		if (r.param("time") != null) {
			boolean serves = false;
			for (JsonElement time : shop.getAsJsonArray("supeiTimes")) {
				serves |= time.getAsInt() == r.intParam("time", -1);
			}
			if (!serves) {
				return false;
			}
		}
		String[] services = { null, null, null, "isZhengdiansong", "isYudingsong", "isJiajisong", "isKuaidi" };
		int personal = r.intParam("personal", -1);
		return personal < 3 || personal > 6 || shop.get(services[personal]).getAsBoolean();
	}

	private static int saled(int shopId) {
		int saled = 0;
		for (JsonObject goods : StartApi.goodsOf(shopId)) {
			saled += goods.get("totalSaled").getAsInt();
		}
		return saled;
	}

	/** A page of search results; status 1 once a page is empty. */
	private static Reply resultPage(Request r, String name, List<JsonObject> found) {
		List<JsonObject> page = page(found, r.intParam("currentPage", 1), PAGE);
		JsonObject data = new JsonObject();
		data.add(name, StartApi.list(page));
		return Reply.status(page.isEmpty() ? 1 : 0, "", data);
	}

	/** Shops whose name, brief or goods hold the keyword, filtered; the most sold first for personal 0. */
	private static Reply listShops(Request r) {
		String keyword = r.param("keyword") == null ? "" : r.param("keyword");
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject shop : StartApi.objects(Store.array("shops"))) {
			boolean named = shop.get("shopName").getAsString().contains(keyword) || shop.get("shopBrief").getAsString().contains(keyword);
			for (JsonObject goods : StartApi.goodsOf(shop.get("shopId").getAsInt())) {
				named |= goods.get("shopGoodsName").getAsString().contains(keyword);
			}
			if (named && shopMatches(r, shop)) {
				found.add(shop);
			}
		}
		if (r.intParam("personal", -1) == 0) {
			found.sort(Comparator.comparingInt((JsonObject s) -> saled(s.get("shopId").getAsInt())).reversed());
		}
		return resultPage(r, "shopsList", found);
	}

	/** Goods of a shop (or of all shops for shopId 0) whose name holds the keyword, filtered and sorted. */
	private static Reply listGoods(Request r) {
		String keyword = r.param("keyword") == null ? "" : r.param("keyword");
		int shopId = r.intParam("shopId", 0);
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject goods : StartApi.objects(Store.array("goods"))) {
			JsonObject shop = Store.find("shops", "shopId", goods.get("shopId").getAsInt());
			boolean named = goods.get("shopGoodsName").getAsString().contains(keyword);
			boolean inCategory = r.param("shopGoodsCatName") == null
					|| Store.find("categories", "shopGoodsCatId", goods.get("catId").getAsInt()).get("categoryName").getAsString().equals(r.param("shopGoodsCatName"));
			if ((shopId == 0 || shopId == shop.get("shopId").getAsInt()) && named && inCategory && shopMatches(r, shop)) {
				found.add(goodsWithShop(goods));
			}
		}
		int personal = r.intParam("personal", -1);
		if (personal == 0 || personal == 1) {
			found.sort(Comparator.comparingInt((JsonObject g) -> g.get("totalSaled").getAsInt()).reversed());
		} else if (personal == 2) {
			found.sort(Comparator.comparingDouble(g -> g.get("realPrice").getAsDouble()));
		}
		return resultPage(r, "goodsList", found);
	}

	/** The shops that deliver to a pickup point. */
	private static Reply ztdShops(Request r) {
		JsonObject served = Store.find("ztdShops", "ztdId", r.param("ztdId"));
		List<JsonObject> shops = new ArrayList<JsonObject>();
		if (served != null) {
			for (JsonElement id : served.getAsJsonArray("shopIds")) {
				shops.add(Store.find("shops", "shopId", id.getAsInt()));
			}
		}
		List<JsonObject> page = page(shops, r.intParam("currentpage", 1), PAGE);
		JsonObject data = new JsonObject();
		data.add("linkedList", StartApi.list(page));
		return Reply.status(page.isEmpty() ? 1 : 0, "", data);
	}
}
