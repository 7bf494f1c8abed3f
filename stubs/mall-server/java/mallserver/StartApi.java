/*
 * Part of the stand-in backend (see MallServer): the endpoints of the app's start path, namely the
 * update check, pickup points, the silent re-login, the nongmao tab and the home tab.
 */
package mallserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

class StartApi {
	/** Goods a nongmao product page holds; status 0 tells the app that more pages follow. */
	static final int NONGMAO_PAGE = 4;

	static void register() {
		MallServer.route("/user/appinfo", r -> Reply.ok("appinfo", Store.data.get("appinfo")));
		MallServer.route("/selectsupportztd", r -> Reply.ok("linkedList", Store.array("ztd")));
		MallServer.route("/user/logon", StartApi::logon);
		// status 1 asks the app to log in again: its session is gone
		MallServer.route("/user/cash/address", r -> Reply.status(Store.user(r) == null ? 1 : 0, "", null));
		MallServer.route("/nongmao", StartApi::nongmaoCategories);
		MallServer.route("/nongmao/product", StartApi::nongmaoProducts);
		MallServer.route("/nongmao/indextu", r -> {
			JsonArray pictures = new JsonArray();
			for (JsonElement picture : Store.data.getAsJsonObject("nongmao").getAsJsonArray("lunbo")) {
				if (picture.getAsJsonObject().get("shopId").getAsInt() == r.intParam("shopId", -1)) {
					pictures.add(picture);
				}
			}
			return Reply.ok("nongmaoLunboTus", pictures);
		});
		MallServer.route("/supei/index/ads", r -> Reply.ok("lunboAds", Store.array("indexAds")));
		MallServer.route("/supei/index/goods", StartApi::indexGoods);
		MallServer.prefix("/shop/home", r -> shopHome(r, (Integer.parseInt(r.rest) - 1888) / 3));
	}

	static Reply logon(Request r) {
		JsonObject user = Store.find("users", "username", r.param("login_username"));
		if (user == null) {
			return Reply.status(2, "用户不存在", null);
		}
		if (!user.get("password").getAsString().equals(r.param("login_userpass"))) {
			return Reply.status(1, "密码错误", null);
		}
		return Reply.status(0, "登录成功", null).withCookie(Store.login(user));
	}

	private static Reply nongmaoCategories(Request r) {
		JsonObject nongmao = Store.data.getAsJsonObject("nongmao");
		boolean known = false;
		for (JsonElement id : nongmao.getAsJsonArray("ztdIds")) {
			known |= id.getAsString().equals(r.param("ztdId"));
		}
		return Reply.ok("catlinkedList", known ? nongmao.getAsJsonArray("categories") : new JsonArray());
	}

	private static Reply nongmaoProducts(Request r) {
		List<String> catIds = Arrays.asList(String.valueOf(r.param("catIds")).split(","));
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject goods : goodsOf(r.intParam("shopId", -1))) {
			if (catIds.contains(goods.get("catId").getAsString())) {
				found.add(goods);
			}
		}
		int page = Math.max(1, r.intParam("currentpage", 1));
		int from = Math.min(found.size(), (page - 1) * NONGMAO_PAGE);
		int to = Math.min(found.size(), from + NONGMAO_PAGE);
		JsonObject data = new JsonObject();
		data.add("shopGoodslinkedList", list(found.subList(from, to)));
		return Reply.status(to < found.size() ? 0 : 1, "", data);
	}

	/** The residential areas nearest the user first, and the hot goods of the chosen area's shop. */
	private static Reply indexGoods(Request r) {
		final double lat = Double.parseDouble(r.param("lat1"));
		final double lon = Double.parseDouble(r.param("lon1"));
		List<JsonObject> areas = objects(Store.array("areas"));
		areas.sort(Comparator.comparingDouble(a -> distance(a, lat, lon)));
		JsonObject chosen = areas.get(0);
		if (r.param("areaId") != null) {
			chosen = Store.find("areas", "areaId", r.param("areaId"));
			areas.remove(chosen);
			areas.add(0, chosen);
		}
		JsonArray roundAreas = new JsonArray();
		for (JsonObject area : areas) {
			JsonObject copy = area.deepCopy();
			copy.addProperty("juli", String.format("%.1f", distance(area, lat, lon) / 1000));
			roundAreas.add(copy);
		}
		JsonObject data = new JsonObject();
		data.add("roundAreaDtolinkedList", roundAreas);
		data.add("retuiShopGoods", list(hotGoods(chosen.get("shopId").getAsInt())));
		return Reply.ok(data);
	}

	private static double distance(JsonObject area, double lat, double lon) {
		double dLat = Math.toRadians(area.get("latitude").getAsDouble() - lat);
		double dLon = Math.toRadians(area.get("longitude").getAsDouble() - lon) * Math.cos(Math.toRadians(lat));
		return 6378137.0 * Math.sqrt(dLat * dLat + dLon * dLon);
	}

	static Reply shopHome(Request r, int shopId) {
		JsonObject shop = Store.find("shops", "shopId", shopId);
		if (shop == null) {
			return Reply.status(-1, "店铺不存在", null);
		}
		JsonObject data = new JsonObject();
		data.add("shop", shop);
		JsonObject user = Store.user(r);
		JsonObject favShop = user == null ? null : BrowseApi.favourite("favShops", "shopId", user.get("userId").getAsInt(), shopId);
		data.addProperty("isfavshop", favShop != null);
		data.add("favShop", favShop);
		data.add("afShopPrivate", Store.find("shopPrivate", "shopId", shopId));
		data.add("attrsLinkedList", BrowseApi.shopAttrs(shopId));
		data.add("hotGoodsList", list(hotGoods(shopId)));
		data.add("shopTopAdLinkedList", shopAds(shopId, "top"));
		data.add("shopStaticAdLinkedList", shopAds(shopId, "static"));
		JsonArray tree = categoryTree(shopId, "0");
		data.add("catLinkedList", tree);
		JsonArray floors = new JsonArray();
		for (JsonElement top : tree) {
			List<JsonObject> floorGoods = goodsUnder(shopId, top.getAsJsonObject().get("shopGoodsCatId").getAsInt());
			if (floorGoods.isEmpty()) {
				continue;
			}
			JsonObject floor = new JsonObject();
			floor.add("goodsList", list(floorGoods.subList(0, Math.min(4, floorGoods.size()))));
			floor.add("categoryDto", top);
			floor.add("afShopGoodsCategoryDto", top);
			floors.add(floor);
		}
		data.add("floorGoodsDtos", floors);
		return Reply.ok(data);
	}

	/** A shop's ads of one kind; null when it has none. */
	private static JsonArray shopAds(int shopId, String kind) {
		JsonArray ads = new JsonArray();
		for (JsonObject ad : objects(Store.array("shopAds"))) {
			if (ad.get("shopId").getAsInt() == shopId && ad.get("kind").getAsString().equals(kind)) {
				ads.add(ad);
			}
		}
		return ads.size() == 0 ? null : ads;
	}

	/** The categories of a shop below the given parent path ("0" for the top), each with its children. */
	static JsonArray categoryTree(int shopId, String parentIds) {
		JsonArray level = new JsonArray();
		for (JsonObject cat : objects(Store.array("categories"))) {
			if (cat.get("shopId").getAsInt() == shopId && cat.get("categoryIds").getAsString().equals(parentIds)) {
				JsonObject node = cat.deepCopy();
				node.add("afShopGoodsCategories", categoryTree(shopId, parentIds + "," + cat.get("shopGoodsCatId").getAsInt()));
				level.add(node);
			}
		}
		return level;
	}

	/** The goods of a shop in a category or any category below it. */
	static List<JsonObject> goodsUnder(int shopId, int catId) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject goods : goodsOf(shopId)) {
			JsonObject cat = Store.find("categories", "shopGoodsCatId", goods.get("catId").getAsInt());
			String path = cat.get("categoryIds").getAsString() + "," + cat.get("shopGoodsCatId").getAsInt();
			if (Arrays.asList(path.split(",")).contains(String.valueOf(catId))) {
				found.add(goods);
			}
		}
		return found;
	}

	static List<JsonObject> goodsOf(int shopId) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject goods : objects(Store.array("goods"))) {
			if (goods.get("shopId").getAsInt() == shopId) {
				found.add(goods);
			}
		}
		return found;
	}

	/** A shop's four best-selling goods. */
	static List<JsonObject> hotGoods(int shopId) {
		List<JsonObject> goods = goodsOf(shopId);
		goods.sort(Comparator.comparingInt((JsonObject g) -> g.get("totalSaled").getAsInt()).reversed());
		return goods.subList(0, Math.min(4, goods.size()));
	}

	static List<JsonObject> objects(JsonArray array) {
		List<JsonObject> objects = new ArrayList<JsonObject>();
		for (JsonElement element : array) {
			objects.add(element.getAsJsonObject());
		}
		return objects;
	}

	static JsonArray list(List<JsonObject> objects) {
		JsonArray array = new JsonArray();
		for (JsonObject object : objects) {
			array.add(object);
		}
		return array;
	}
}
