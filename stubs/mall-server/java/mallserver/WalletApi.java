/*
 * Part of the stand-in backend (see MallServer): the endpoints of the wallet: balance, recharge,
 * coins, the points store and exchanges.
 */
package mallserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

class WalletApi {
	/** Rows a page of the balance, coin and exchange lists holds; status 2 answers a page past the last. */
	static final int PAGE = 4;
	/** What the app adds to an exchange order's id. */
	static final int OID = 230889900;
	/** What the app adds to an exchange order's id (after a "0") when it pays the order. */
	static final int PAY_OID = 240889900;

	static void register() {
		MallServer.route("/user/cash/list", WalletApi::cashList);
		MallServer.route("/user/cash/recharge", WalletApi::rechargeChoices);
		MallServer.route("/user/cash/confirm", WalletApi::confirmRecharge);
		MallServer.route("/user/cash/payway", WalletApi::createRecharge);
		MallServer.route("/user/paysuccess", r -> rechargePaid(r, r.intParam("ordersId", -1)));
		MallServer.route("/mmpay/cashpaydone", r -> rechargePaid(r, r.intParam("out_trade_no", -1)));
		MallServer.route("/user/miao/list", WalletApi::coinList);
		MallServer.route("/jifen/indextu", r -> Reply.ok("jifenLunboTus", Store.array("jifenAds")));
		MallServer.route("/jifen/product", r -> Reply.ok("jfshopGoodslinkedList", Store.array("jifenGoods")));
		// points products share the goods page and buy-now with the shops' goods
		MallServer.route("/shop/goods/detail", r -> jifenGoods(r.intParam("shopGoodId", 0)) != null ? jifenGoodsDetail(r) : BrowseApi.goodsDetail(r));
		MallServer.route("/shopping/ljgm", r -> jifenGoods(r.intParam("sg", 0)) != null ? exchangeNow(r) : BrowseApi.ljgm(r));
		MallServer.route("/shop/peisong/type", r -> Store.find("jifenGoods", "shopGoodId", r.intParam("shopGoodsId", -1)) != null ? jifenPeisong(r) : OrderApi.peisongType(r));
		MallServer.route("/mbcartsubmit", WalletApi::exchange);
		MallServer.route("/user/mborder/list", WalletApi::exchangeList);
		MallServer.route("/user/mborder/info", r -> {
			JsonObject order = exchangeOf(r);
			return order == null ? Reply.status(1, "订单不存在", null) : Reply.ok("userorder", order);
		});
		MallServer.route("/user/cancelmborder", WalletApi::cancelExchange);
	}

	private static Reply loggedOut() {
		return Reply.status(1, "请先登录", null);
	}

	/** The user as the app's UserInfo.Afuser reads it. */
	static JsonObject pubUser(JsonObject user) {
		JsonObject pub = new JsonObject();
		pub.add("userId", user.get("userId"));
		pub.add("userName", user.get("username"));
		pub.add("userNickName", user.get("nickname"));
		pub.add("cellphone", user.get("cellphone"));
		pub.addProperty("cellVerified", user.has("cellVerified") && user.get("cellVerified").getAsBoolean());
		pub.addProperty("mailVerified", user.has("mailVerified") && user.get("mailVerified").getAsBoolean());
		pub.add("recommCode", user.get("recommCode"));
		pub.add("userPhoto", user.get("headimg"));
		pub.addProperty("cash", amount(user, "cash"));
		pub.addProperty("miaobi", (int) amount(user, "miaobi"));
		return pub;
	}

	private static double amount(JsonObject object, String name) {
		return object.has(name) ? object.get(name).getAsDouble() : 0;
	}

	private static List<JsonObject> newestFirst(List<JsonObject> records) {
		Collections.reverse(records);
		return records;
	}

	/** One page of rows, under the name in data: status 0 while the page holds rows, 2 past the last. */
	private static Reply page(Request r, List<JsonObject> rows, String name, JsonObject data) {
		int from = Math.min(rows.size(), (Math.max(1, r.intParam("currentPage", 1)) - 1) * PAGE);
		List<JsonObject> part = rows.subList(from, Math.min(rows.size(), from + PAGE));
		data.add(name, StartApi.list(part));
		return Reply.status(part.isEmpty() ? 2 : 0, "", data);
	}

	private static double number(String value) {
		try {
			return Double.parseDouble(value);
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/** orderStatus 2 lists every record, 1 the completed and 0 the uncompleted ones. */
	private static Reply cashList(Request r) {
		JsonObject user = Store.user(r);
		if (user == null) {
			return loggedOut();
		}
		int status = r.intParam("orderStatus", 2);
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject record : newestFirst(Store.mine("cashRecords", user))) {
			if (status == 2 || record.get("orderStatus").getAsInt() == status) {
				rows.add(record);
			}
		}
		JsonObject users = new JsonObject();
		users.addProperty("cash", amount(user, "cash"));
		JsonObject data = new JsonObject();
		data.add("users", users);
		return page(r, rows, "linkedList", data);
	}

	/** The fixed amounts, each with its bonus money and gift goods, and the user's addresses for a gift. */
	private static Reply rechargeChoices(Request r) {
		JsonObject user = Store.user(r);
		if (user == null) {
			return loggedOut();
		}
		JsonArray gifts = new JsonArray();
		for (JsonObject tier : StartApi.objects(Store.array("rechargeGifts"))) {
			JsonObject gift = tier.deepCopy();
			JsonArray goods = new JsonArray();
			for (JsonElement id : tier.getAsJsonArray("goodsIds")) {
				goods.add(Store.find("goods", "shopGoodId", id.getAsInt()));
			}
			gift.add("afShopGoodSet", goods);
			gifts.add(gift);
		}
		JsonObject data = new JsonObject();
		data.add("giftList", gifts);
		data.add("addressList", StartApi.list(Store.mine("addresses", user)));
		return Reply.ok(data);
	}

	private static JsonObject tier(double rechargePrice) {
		for (JsonObject tier : StartApi.objects(Store.array("rechargeGifts"))) {
			if (tier.get("rechargePrice").getAsDouble() == rechargePrice) {
				return tier;
			}
		}
		return null;
	}

	/** The tier's gift goods of that id, or null. */
	private static JsonObject giftOf(JsonObject tier, int goodsId) {
		for (JsonElement id : tier.getAsJsonArray("goodsIds")) {
			if (id.getAsInt() == goodsId) {
				return Store.find("goods", "shopGoodId", goodsId);
			}
		}
		return null;
	}

	private static JsonObject addressOf(JsonObject user, int addressId) {
		JsonObject address = Store.find("addresses", "userAddressId", addressId);
		return address == null || !address.get("userId").equals(user.get("userId")) ? null : address;
	}

	/** A fixed amount (cztype 0) brings its tier's bonus money (songprice) or a gift to an address; a custom amount brings nothing. */
	private static Reply confirmRecharge(Request r) {
		JsonObject user = Store.user(r);
		if (user == null) {
			return loggedOut();
		}
		double price = number(r.param("czprice"));
		JsonObject tier = tier(price);
		int cztype = r.intParam("cztype", 1);
		if (price <= 0 || cztype == 0 && tier == null) {
			return Reply.status(1, "充值金额不正确", null);
		}
		JsonObject data = new JsonObject();
		data.addProperty("czprice", price);
		data.addProperty("cztype", cztype);
		data.add("songprice", null);
		data.add("afShopGoods", null);
		data.addProperty("addressid", 0);
		if (cztype == 0 && r.param("songprice") != null) {
			data.add("songprice", tier.get("giftsPrice"));
		} else if (cztype == 0 && r.param("songgoodsid") != null) {
			JsonObject gift = giftOf(tier, r.intParam("songgoodsid", -1));
			JsonObject address = addressOf(user, r.intParam("addressid", -1));
			if (gift == null || address == null) {
				return Reply.status(1, "赠品或收货地址不正确", null);
			}
			data.add("afShopGoods", gift);
			data.add("addressid", address.get("userAddressId"));
		}
		return Reply.ok(data);
	}

	/** Creates the recharge order, uncompleted until it is paid. */
	private static synchronized Reply createRecharge(Request r) {
		JsonObject user = Store.user(r);
		if (user == null) {
			return loggedOut();
		}
		double price = number(r.param("rechargePrice"));
		JsonObject tier = tier(price);
		boolean bonus = r.param("giftsPrice") != null;
		boolean gift = r.param("shopGoodId") != null;
		if (price <= 0 || (bonus || gift) && tier == null) {
			return Reply.status(1, "充值金额不正确", null);
		}
		JsonObject record = new JsonObject();
		record.addProperty("recordId", Store.nextId("cashRecords", "recordId"));
		record.add("userId", user.get("userId"));
		record.addProperty("changeType", 0);
		record.addProperty("orderStatus", 0);
		record.addProperty("rechargePrice", price);
		record.addProperty("giftsPrice", bonus ? tier.get("giftsPrice").getAsDouble() : 0.0);
		record.addProperty("changePrice", price);
		if (gift) {
			JsonObject goods = giftOf(tier, r.intParam("shopGoodId", -1));
			JsonObject address = addressOf(user, r.intParam("userAddressId", -1));
			if (goods == null || address == null) {
				return Reply.status(1, "赠品或收货地址不正确", null);
			}
			record.add("shopGoodId", goods.get("shopGoodId"));
			record.add("userAddressId", address.get("userAddressId"));
		}
		record.addProperty("status0Time", Store.time(System.currentTimeMillis()));
		record.addProperty("status1Time", "");
		Store.array("cashRecords").add(record);
		JsonObject data = new JsonObject();
		data.add("ordersId", record.get("recordId"));
		return Reply.ok(data);
	}

	/** Completes a paid recharge once and credits its amount and bonus money. */
	private static synchronized Reply rechargePaid(Request r, int ordersId) {
		JsonObject user = Store.user(r);
		JsonObject record = Store.find("cashRecords", "recordId", ordersId);
		if (user == null || record == null || !record.get("userId").equals(user.get("userId")) || record.get("changeType").getAsInt() != 0) {
			return Reply.status(1, "充值订单不存在", null);
		}
		if (record.get("orderStatus").getAsInt() == 0) {
			record.addProperty("orderStatus", 1);
			record.addProperty("status1Time", Store.time(System.currentTimeMillis()));
			double cash = amount(user, "cash") + amount(record, "rechargePrice") + amount(record, "giftsPrice");
			user.addProperty("cash", Math.round(cash * 100) / 100.0);
		}
		return Reply.status(0, "", null);
	}

	private static Reply coinList(Request r) {
		JsonObject user = Store.user(r);
		if (user == null) {
			return loggedOut();
		}
		JsonObject data = new JsonObject();
		data.add("afPubUsers", pubUser(user));
		return page(r, newestFirst(Store.mine("miaobiRecords", user)), "linkedList", data);
	}

	private static void addCoins(JsonObject user, String activity, int coins) {
		user.addProperty("miaobi", (int) amount(user, "miaobi") + coins);
		JsonObject record = new JsonObject();
		record.addProperty("recordId", Store.nextId("miaobiRecords", "recordId"));
		record.add("userId", user.get("userId"));
		record.addProperty("activity", activity);
		record.addProperty("activityTime", Store.time(System.currentTimeMillis()));
		record.addProperty("miaobi", coins);
		Store.array("miaobiRecords").add(record);
	}

	private static JsonObject jifenGoods(int cartId) {
		return Store.find("jifenGoods", "shopGoodId", (cartId - 18888) / 3);
	}

	/** A points product's page. */
	private static Reply jifenGoodsDetail(Request r) {
		JsonObject goods = jifenGoods(r.intParam("shopGoodId", 0));
		if (goods == null) {
			return Reply.status(-1, "商品不存在", null);
		}
		JsonArray pictures = new JsonArray();
		pictures.add(goods.get("picPath"));
		JsonObject data = new JsonObject();
		data.add("afShopGoods", goods);
		data.add("picLinkedList", pictures);
		data.addProperty("isfavgoods", false);
		return Reply.ok(data);
	}

	/** Exchanging a points product now: the order confirmation's one cart group of shop type 4 and the user's addresses. */
	private static Reply exchangeNow(Request r) {
		JsonObject user = Store.user(r);
		if (user == null) {
			return loggedOut();
		}
		JsonObject goods = jifenGoods(r.intParam("sg", 0));
		int count = r.intParam("cnt", 0);
		if (goods == null || count < 1 || count > goods.get("totalstore").getAsInt()) {
			return Reply.status(-1, "库存不足", null);
		}
		JsonObject item = new JsonObject();
		item.add("shopId", goods.get("shopId"));
		item.addProperty("shopgoodsId", r.intParam("sg", 0));
		item.add("shopgoodsName", goods.get("shopGoodsName"));
		item.add("shopgoodspic", goods.get("picPath"));
		item.add("price", goods.get("realPrice"));
		item.addProperty("count", count);
		item.addProperty("totalGoodsPrice", goods.get("realPrice").getAsInt() * count);
		item.add("totalstore", goods.get("totalstore"));
		item.add("xiangou", goods.get("xiangou"));
		JsonArray items = new JsonArray();
		items.add(item);
		JsonObject shop = Store.data.getAsJsonObject("jifenShop");
		JsonObject cart = new JsonObject();
		cart.add("shopId", shop.get("shopId"));
		cart.add("shopname", shop.get("shopName"));
		cart.addProperty("shopType", 4);
		cart.addProperty("fahuo", r.param("fahuo"));
		cart.addProperty("fahuoId", r.intParam("fahuoId", 0));
		cart.add("shopsum", item.get("totalGoodsPrice"));
		cart.add("cartitemlist", items);
		JsonArray carts = new JsonArray();
		carts.add(cart);
		List<JsonObject> addresses = Store.mine("addresses", user);
		JsonObject data = new JsonObject();
		data.add("mygoodsCartList", carts);
		data.add("userAddrList", StartApi.list(addresses));
		data.add("userAddr", addresses.isEmpty() ? null : addresses.get(0));
		return Reply.ok(data);
	}

	/**
	 * How a points product is delivered (PeiSongType): by express if it says so, or picked up (the exchange centre's one
	 * zhengdian slot); the exchange centre never ships for free.
	 */
	private static Reply jifenPeisong(Request r) {
		JsonObject goods = Store.find("jifenGoods", "shopGoodId", r.intParam("shopGoodsId", -1));
		JsonObject afShopGoods = new JsonObject();
		afShopGoods.add("shopGoodId", goods.get("shopGoodId"));
		afShopGoods.add("shopId", goods.get("shopId"));
		afShopGoods.add("locationName", goods.get("locationName"));
		JsonObject data = new JsonObject();
		data.addProperty("kuaidi", goods.get("isKuaidi").getAsBoolean() ? 1 : 0);
		data.add("zhengdianAttrList", Store.find("peisong", "shopId", goods.get("shopId").getAsInt()).get("zhengdianAttrList"));
		data.add("afShopGoods", afShopGoods);
		return Reply.ok(data);
	}

	/**
	 * Exchanges points products (repeated goodsId, the product's own id, and num) for the user's coins, by express to one
	 * of the user's addresses (fahuoid 1) or for pickup (fahuoid 0, with name, place and phone). The order is left to pay
	 * its delivery fee online.
	 */
	private static synchronized Reply exchange(Request r) {
		JsonObject user = Store.user(r);
		if (user == null) {
			return loggedOut();
		}
		List<String> ids = r.params.getOrDefault("goodsId", new ArrayList<String>());
		List<String> nums = r.params.getOrDefault("num", new ArrayList<String>());
		boolean express = r.intParam("fahuoid", -1) == 1;
		JsonObject address = addressOf(user, r.intParam("addressId", -1));
		List<String> pickup = Arrays.asList(r.param("customername"), r.param("ztaddress"), r.param("customerphone"));
		boolean pickupGiven = r.intParam("fahuoid", -1) == 0 && !pickup.contains(null) && !pickup.contains("");
		if (ids.isEmpty() || ids.size() != nums.size() || !(express ? address != null : pickupGiven)) {
			return Reply.status(-1, "兑换信息不完整", null);
		}
		int points = 0;
		for (int i = 0; i < ids.size(); i++) {
			JsonObject goods = Store.find("jifenGoods", "shopGoodId", ids.get(i).trim());
			int count = (int) number(nums.get(i));
			if (goods == null || count < 1 || count > goods.get("totalstore").getAsInt()) {
				return Reply.status(-1, "库存不足", null);
			}
			points += goods.get("realPrice").getAsInt() * count;
		}
		if (points > (int) amount(user, "miaobi")) {
			return Reply.status(-1, "秒币余额不足", null);
		}
		int id = Store.nextId("mbOrders", "saleOrderId");
		JsonArray details = new JsonArray();
		for (int i = 0; i < ids.size(); i++) {
			JsonObject goods = Store.find("jifenGoods", "shopGoodId", ids.get(i).trim());
			int count = (int) number(nums.get(i));
			goods.addProperty("totalstore", goods.get("totalstore").getAsInt() - count);
			goods.addProperty("totalSaled", goods.get("totalSaled").getAsInt() + count);
			addCoins(user, "兑换 " + goods.get("shopGoodsName").getAsString(), -goods.get("realPrice").getAsInt() * count);
			JsonObject detail = new JsonObject();
			detail.addProperty("saleOrderDetailId", id * 10 + i + 1);
			detail.add("afshopGoodsId", goods.get("shopGoodId"));
			detail.add("shopGoodsName", goods.get("shopGoodsName"));
			detail.add("productSaleName", goods.get("shopGoodsName"));
			detail.add("salePrice", goods.get("realPrice"));
			detail.addProperty("saleNumber", count);
			detail.add("afShopGoodsPicPath", goods.get("picPath"));
			details.add(detail);
		}
		JsonObject shop = Store.data.getAsJsonObject("jifenShop");
		double fee = express ? Store.find("peisong", "shopId", shop.get("shopId").getAsInt()).get("kuaidiFee").getAsDouble() : 0;
		JsonObject order = new JsonObject();
		order.addProperty("saleOrderId", id);
		order.add("userId", user.get("userId"));
		order.addProperty("orderSn", "MB" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%03d", id));
		order.addProperty("shopId", shop.get("shopId").getAsString());
		order.add("shopName", shop.get("shopName"));
		order.addProperty("mmgOrderStatusId", 1);
		order.addProperty("mmgPayStatusId", 0);
		order.addProperty("mmgShippingStatusId", 0);
		order.addProperty("mmgShippingStatusName", "未发货");
		order.addProperty("payName", "在线支付");
		order.addProperty("shippingName", express ? "快递" : "自提");
		order.addProperty("available", true);
		order.addProperty("expressRealFee", fee);
		order.addProperty("goodsAmount", points);
		order.addProperty("orderAmount", fee);
		order.addProperty("man", 0.0);
		order.addProperty("di", 0.0);
		order.addProperty("customerName", express ? address.get("addresseeName").getAsString() : pickup.get(0));
		order.addProperty("customerAddr", express ? address.get("address").getAsString() : pickup.get(1));
		order.addProperty("customerPhone", express ? address.get("cellphone").getAsString() : pickup.get(2));
		order.addProperty("expressCode", "");
		order.addProperty("wuliuCode", "");
		order.addProperty("ztCode", "");
		order.addProperty("confirmTimeD", System.currentTimeMillis());
		order.add("mmgMbsaleorderdetailses", details);
		Store.array("mbOrders").add(order);
		return Reply.status(0, "兑换成功", null);
	}

	/** orderstatus 1 unpaid, 2 paid but not shipped, 3 shipped, 5 closed, anything else all. */
	private static Reply exchangeList(Request r) {
		JsonObject user = Store.user(r);
		if (user == null) {
			return loggedOut();
		}
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject order : newestFirst(Store.mine("mbOrders", user))) {
			if (inTab(order, String.valueOf(r.param("orderstatus")))) {
				rows.add(order);
			}
		}
		return page(r, rows, "orderList", new JsonObject());
	}

	private static boolean inTab(JsonObject order, String tab) {
		boolean closed = order.get("mmgOrderStatusId").getAsInt() == 2;
		boolean paid = order.get("mmgPayStatusId").getAsInt() != 0;
		boolean shipped = order.get("mmgShippingStatusId").getAsInt() != 0;
		switch (tab) {
		case "1":
			return !closed && !paid;
		case "2":
			return !closed && paid && !shipped;
		case "3":
			return !closed && shipped;
		case "5":
			return closed;
		default:
			return true;
		}
	}

	/** The user's exchange order that the request's oid names (with either offset), or null. */
	static JsonObject exchangeOf(Request r) {
		JsonObject user = Store.user(r);
		int oid = r.intParam("oid", 0);
		JsonObject order = Store.find("mbOrders", "saleOrderId", oid - (oid > PAY_OID ? PAY_OID : OID));
		return user == null || order == null || !order.get("userId").equals(user.get("userId")) ? null : order;
	}

	/** Closes an unpaid exchange order and gives its points back. */
	private static synchronized Reply cancelExchange(Request r) {
		JsonObject order = exchangeOf(r);
		if (order == null || order.get("mmgOrderStatusId").getAsInt() == 2 || order.get("mmgPayStatusId").getAsInt() != 0) {
			return Reply.status(1, "订单不能取消", null);
		}
		order.addProperty("mmgOrderStatusId", 2);
		order.addProperty("cancelTimeD", Store.time(System.currentTimeMillis()));
		addCoins(Store.user(r), "取消兑换退回", (int) amount(order, "goodsAmount"));
		return Reply.status(0, "取消订单成功", null);
	}
}
