/*
 * Part of the stand-in backend (see MallServer): the endpoints of the cart, order confirmation, payment, orders and reviews.
 * Cart lines live in the top-level "carts" array ({userId, shopGoodId, count, selected}), orders in "orders",
 * reviews in "evaluations", delivery slots and pickup points per shop in "peisong".
 */
package mallserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

class OrderApi {
	/** The app sends an order's id as this plus saleOrderId. */
	static final int OID = 230889900;
	static final int ORDER_PAGE = 10;
	static final int REVIEW_PAGE = 5;
	/** Sessions whose pay password was checked and not yet used for a payment. */
	private static final Set<String> payPassChecked = ConcurrentHashMap.newKeySet();
	/** Sessions whose order confirmation came from buying at once (ljgm) rather than from the cart (orderinfo). */
	static final Set<String> buyingNow = ConcurrentHashMap.newKeySet();

	static void register() {
		route("/shopping/mycart", r -> Store.user(r) == null ? Reply.status(1, "未登录", null) : Reply.ok("mygoodsCartList", cartGroups(Store.user(r), false)));
		route("/countcart", r -> Reply.text(String.valueOf(Store.user(r) == null ? 0 : cartLines(Store.user(r)).size())));
		route("/add2cart", OrderApi::add2cart);
		route("/remove2cart", OrderApi::remove2cart);
		route("/user/couponInfo", OrderApi::couponInfo);
		route("/shopping/orderinfo", OrderApi::orderInfo);
		route("/shop/peisong/type", OrderApi::peisongType);
		route("/shop/peisong/sxzt", OrderApi::pickupPoints);
		route("/adduseraddr", OrderApi::addAddress);
		route("/checkOutTime", r -> result(checkOutTime(r.intParam("asptAttrId", -1))));
		route("/checkGoodsNum", OrderApi::checkGoodsNum);
		route("/checkGoodsPrice", r -> result(checkOrderGoods(r.param("ordergoodsStr"), false)));
		route("/checkPeisong", r -> result(checkOrderGoods(r.param("ordergoodsStr"), true)));
		route("/shopping/ordersubmit", OrderApi::orderSubmit);
		route("/shopping/paying", OrderApi::paying);
		route("/mmpay/checkErrBeforPay", r -> result(Store.user(r) == null ? "请先登录" : payError(order(r))));
		route("/mmpay/checkPayPass", OrderApi::checkPayPass);
		route("/mmpay/cashpay", r -> pay(r, true));
		route("/mmpay/updateOrderStatus", r -> pay(r, false));
		route("/user/order/list", OrderApi::orderList);
		route("/user/order/info", OrderApi::orderInfoOf);
		route("/user/order/recieve", OrderApi::receive);
		route("/user/order/close", OrderApi::close);
		route("/user/order/delete", OrderApi::delete);
		route("/user/evaluate/goods", OrderApi::evaluate);
		route("/user/evaluate/list", OrderApi::reviewList);
		route("/user/evaluatedetail", OrderApi::reviewDetail);
	}

	/** Endpoints that read or change the shared state run one at a time. */
	private static void route(String path, MallServer.Route route) {
		MallServer.route(path, r -> {
			synchronized (Store.class) {
				return route.handle(r);
			}
		});
	}

	private static Reply result(String result) {
		JsonObject reply = new JsonObject();
		reply.addProperty("result", result);
		return Reply.json(reply);
	}

	static double money(double value) {
		return Math.round(value * 100) / 100.0;
	}

	static JsonObject goodsOfSg(String sg) {
		try {
			return Store.find("goods", "shopGoodId", (Integer.parseInt(sg.trim()) - 18888) / 3);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	static List<JsonObject> cartLines(JsonObject user) {
		return Store.mine("carts", user);
	}

	private static boolean selected(JsonObject line) {
		return !line.has("selected") || line.get("selected").getAsInt() == 1;
	}

	/** The user's cart lines grouped by shop, in the shape of CartInfo.MygoodsCart; only the selected lines when asked. */
	static JsonArray cartGroups(JsonObject user, boolean selectedOnly) {
		JsonArray groups = new JsonArray();
		for (JsonObject shop : StartApi.objects(Store.array("shops"))) {
			int shopId = shop.get("shopId").getAsInt();
			JsonArray items = new JsonArray();
			double sum = 0;
			for (JsonObject line : cartLines(user)) {
				JsonObject goods = Store.find("goods", "shopGoodId", line.get("shopGoodId").getAsInt());
				if (goods == null || goods.get("shopId").getAsInt() != shopId || selectedOnly && !selected(line)) {
					continue;
				}
				double price = goods.get("realPrice").getAsDouble();
				int count = line.get("count").getAsInt();
				JsonObject item = new JsonObject();
				item.addProperty("selected", selected(line) ? 1 : 0);
				item.addProperty("count", count);
				item.addProperty("price", price);
				item.addProperty("totalGoodsPrice", money(price * count));
				item.addProperty("totalstore", goods.get("totalstore").getAsInt());
				item.addProperty("xiangou", goods.get("xiangou").getAsInt());
				item.addProperty("shopId", shopId * 3 + 1888);
				item.addProperty("shopName", shop.get("shopName").getAsString());
				item.addProperty("shopgoodsId", goods.get("shopGoodId").getAsInt() * 3 + 18888);
				item.addProperty("shopgoodspic", goods.get("picPath").getAsString());
				item.addProperty("shopgoodsName", goods.get("shopGoodsName").getAsString());
				item.addProperty("info", "");
				item.addProperty("typeId", 1);
				item.addProperty("attrId", 0);
				items.add(item);
				sum += price * count;
			}
			if (items.size() == 0) {
				continue;
			}
			JsonObject group = new JsonObject();
			group.addProperty("shopname", shop.get("shopName").getAsString());
			group.addProperty("shopType", shop.get("shopType").getAsInt());
			group.addProperty("shopId", shopId);
			group.addProperty("isCod", shop.get("isHuodaofukuan").getAsBoolean());
			group.addProperty("shopsum", money(sum));
			group.add("cartitemlist", items);
			groups.add(group);
		}
		return groups;
	}

	private static JsonObject cartLine(JsonObject user, int goodsId) {
		for (JsonObject line : cartLines(user)) {
			if (line.get("shopGoodId").getAsInt() == goodsId) {
				return line;
			}
		}
		return null;
	}

	/**
	 * Adds cnt (a change, may be negative, as the cart's edits send it) to the user's line of the goods, and/or sets its
	 * selection (sl); refuses a count below 1 or beyond the stock or the purchase limit. Answers plain text.
	 */
	private static Reply add2cart(Request r) {
		JsonObject user = Store.user(r);
		JsonObject goods = goodsOfSg(String.valueOf(r.param("sg")));
		if (user == null || goods == null || goods.get("shopId").getAsInt() * 3 + 1888 != r.intParam("sid", -1)) {
			return Reply.text(user == null ? "nologin" : "error");
		}
		int goodsId = goods.get("shopGoodId").getAsInt();
		JsonObject line = cartLine(user, goodsId);
		int count = (line == null ? 0 : line.get("count").getAsInt()) + r.intParam("cnt", 0);
		if (count < 1 || stockProblem(goods, count) != null) {
			return Reply.text("error");
		}
		if (line == null) {
			line = new JsonObject();
			line.addProperty("userId", user.get("userId").getAsInt());
			line.addProperty("shopId", goods.get("shopId").getAsInt());
			line.addProperty("shopGoodId", goodsId);
			line.addProperty("selected", 1);
			Store.array("carts").add(line);
		}
		line.addProperty("count", count);
		line.addProperty("selected", r.intParam("sl", line.get("selected").getAsInt()));
		line.addProperty("fahuo", r.param("fahuo") == null ? "kuaidi" : r.param("fahuo"));
		line.addProperty("fahuoId", r.intParam("fahuoId", 0));
		line.addProperty("attrId", r.intParam("attr", 0));
		return Reply.text("ok");
	}

	private static Reply remove2cart(Request r) {
		JsonObject user = Store.user(r);
		JsonObject goods = goodsOfSg(String.valueOf(r.param("sg")));
		JsonObject line = user == null || goods == null ? null : cartLine(user, goods.get("shopGoodId").getAsInt());
		return Reply.text(line != null && Store.array("carts").remove(line) ? "ok" : "fail");
	}

	/** The user's unused coupons; none is told by a null list. */
	private static Reply couponInfo(Request r) {
		JsonObject user = Store.user(r);
		if (user == null) {
			return Reply.status(1, "未登录", null);
		}
		JsonArray coupons = new JsonArray();
		for (JsonObject coupon : Store.mine("coupons", user)) {
			if (!coupon.get("used").getAsBoolean()) {
				coupons.add(coupon);
			}
		}
		return Reply.ok("linkedList", coupons.size() == 0 ? JsonNull.INSTANCE : coupons);
	}

	private static JsonObject defaultAddress(JsonObject user) {
		JsonObject found = null;
		for (JsonObject address : Store.mine("addresses", user)) {
			if (found == null || user.has("receiveAddressid") && address.get("userAddressId").equals(user.get("receiveAddressid"))) {
				found = address;
			}
		}
		return found;
	}

	/** The selected cart lines by shop, with what the address screens need (LJGMInfoMore). */
	private static Reply orderInfo(Request r) {
		JsonObject user = Store.user(r);
		if (user == null) {
			return Reply.status(1, "未登录", null);
		}
		buyingNow.remove(r.session);
		JsonObject data = new JsonObject();
		data.add("mygoodsCartList", cartGroups(user, true));
		return Reply.ok(addressData(data, user));
	}

	/** Adds what the address screens need beside the order lines: the user's addresses and the districts. */
	static JsonObject addressData(JsonObject data, JsonObject user) {
		data.add("userAddr", defaultAddress(user));
		data.add("userAddrList", StartApi.list(Store.mine("addresses", user)));
		data.add("locationPubList", Store.array("districts"));
		return data;
	}

	/** Adds to a reserve order's group where its shop delivers (district and areas) and the goods' delivery date. */
	static void reserveData(JsonObject group, JsonObject goods) {
		JsonObject shop = Store.find("shops", "shopId", goods.get("shopId").getAsInt());
		JsonArray dists = new JsonArray();
		dists.add(shop.get("locationName"));
		JsonObject peisong = peisong(shop.get("shopId").getAsInt());
		JsonArray areas = new JsonArray();
		if (peisong != null && peisong.has("areaList")) {
			for (JsonObject area : StartApi.objects(peisong.getAsJsonArray("areaList"))) {
				areas.add(area.get("address"));
			}
		}
		group.add("distList", dists);
		group.add("addressList", areas);
		group.add("targetDateAndBlank", goods.get("targetDate"));
	}

	private static JsonObject peisong(int shopId) {
		return Store.find("peisong", "shopId", shopId);
	}

	private static JsonElement peisongField(JsonObject peisong, String name) {
		return peisong != null && peisong.has(name) ? peisong.get(name) : JsonNull.INSTANCE;
	}

	private static boolean byExpress(JsonObject peisong, JsonObject goods) {
		return peisong != null && peisong.has("kuaidiGoods") && peisong.getAsJsonArray("kuaidiGoods").contains(goods.get("shopGoodId"));
	}

	/** The delivery modes, slots and areas a goods' shop offers for it (PeiSongType); the goods id comes decoded. */
	static Reply peisongType(Request r) {
		JsonObject goods = Store.find("goods", "shopGoodId", r.intParam("shopGoodsId", -1));
		if (goods == null) {
			return Reply.status(-1, "商品不存在", null);
		}
		JsonObject shop = Store.find("shops", "shopId", goods.get("shopId").getAsInt());
		JsonObject peisong = peisong(shop.get("shopId").getAsInt());
		JsonObject data = new JsonObject();
		data.addProperty("kuaidi", byExpress(peisong, goods) ? 1 : 0);
		for (String name : new String[] { "zhengdian", "jiaji", "yuding", "zhengdianAttrList", "jiajiAttrList", "yudingAttr", "areaList" }) {
			data.add(name, peisongField(peisong, name));
		}
		JsonObject afShopGoods = new JsonObject();
		afShopGoods.addProperty("shopGoodId", goods.get("shopGoodId").getAsInt());
		afShopGoods.addProperty("shopId", shop.get("shopId").getAsInt());
		for (String name : new String[] { "kuaidiPostage", "zhengdianPostage", "jiajiPostage", "yudingPostage" }) {
			afShopGoods.addProperty(name, shop.get(name).getAsInt());
		}
		afShopGoods.addProperty("locationName", shop.get("locationName").getAsString());
		data.add("afShopGoods", afShopGoods);
		return Reply.ok(data);
	}

	/** A shop's pickup points with their fee and time (ZitiAddressInfo); the shop id comes decoded. */
	private static Reply pickupPoints(Request r) {
		JsonObject peisong = peisong(r.intParam("shopId", -1));
		if (peisong == null || !peisong.has("ztdIds")) {
			return Reply.status(-1, "本店不支持自提", null);
		}
		JsonArray points = new JsonArray();
		for (JsonElement district : Store.array("ztd")) {
			for (JsonElement point : district.getAsJsonObject().getAsJsonArray("value")) {
				if (peisong.getAsJsonArray("ztdIds").contains(point.getAsJsonObject().get("shopId"))) {
					points.add(point);
				}
			}
		}
		JsonObject data = new JsonObject();
		data.add("peisongFee", peisong.get("peisongFee"));
		data.add("peisongTime", peisong.get("peisongTime"));
		data.add("ztdshops", points);
		return Reply.ok(data);
	}

	private static Reply addAddress(Request r) {
		JsonObject user = Store.user(r);
		if (user == null) {
			return Reply.status(1, "未登录", null);
		}
		JsonObject address = new JsonObject();
		address.addProperty("userAddressId", Store.nextId("addresses", "userAddressId"));
		address.addProperty("userId", user.get("userId").getAsInt());
		address.addProperty("addresseeName", r.param("addressee_name"));
		address.addProperty("cellphone", r.param("cellphone"));
		address.addProperty("telephone", "");
		address.addProperty("address", r.param("address"));
		address.addProperty("postcode", r.param("postcode") == null ? "" : r.param("postcode"));
		address.addProperty("mailbox", "");
		address.addProperty("locationId", r.intParam("select_dist", 0));
		Store.array("addresses").add(address);
		return Reply.ok(address);
	}

	/**
	 * The time slots a shop offers for a delivery mode: its zhengdian or jiaji slots, or for yuding its yudingAttr and the
	 * shop's reserve slots ("shopAttrs", which the goods page offers).
	 */
	private static List<JsonObject> slots(int shopId, String fahuo) {
		List<JsonObject> slots = new ArrayList<JsonObject>();
		JsonObject peisong = peisong(shopId);
		if (peisong != null && peisong.has(fahuo + "AttrList")) {
			slots.addAll(StartApi.objects(peisong.getAsJsonArray(fahuo + "AttrList")));
		}
		if ("yuding".equals(fahuo) && peisong != null && peisong.has("yudingAttr")) {
			slots.add(peisong.getAsJsonObject("yudingAttr"));
		}
		if ("yuding".equals(fahuo) && Store.data.has("shopAttrs")) {
			for (JsonObject attr : StartApi.objects(Store.array("shopAttrs"))) {
				if (attr.get("shopId").getAsInt() == shopId) {
					slots.add(attr);
				}
			}
		}
		return slots;
	}

	/** The slot with this attr id among the given ones, or null. */
	private static JsonObject slot(List<JsonObject> slots, int attrId) {
		for (JsonObject slot : slots) {
			if (slot.get("attrId").getAsInt() == attrId) {
				return slot;
			}
		}
		return null;
	}

	/** The slot with this attr id of any shop and mode, or null. */
	private static JsonObject slot(int attrId) {
		List<JsonObject> all = new ArrayList<JsonObject>();
		for (JsonObject shop : StartApi.objects(Store.array("shops"))) {
			for (String fahuo : new String[] { "zhengdian", "jiaji", "yuding" }) {
				all.addAll(slots(shop.get("shopId").getAsInt(), fahuo));
			}
		}
		return slot(all, attrId);
	}

	/** "ok" while the slot still takes orders: until its orderUntil time of day. */
	private static String checkOutTime(int attrId) {
		JsonObject slot = slot(attrId);
		if (slot == null) {
			return "当前时间段不支持您选择的配送模板,请重新选择";
		}
		if (slot.has("orderUntil") && !LocalTime.now().isBefore(LocalTime.parse(slot.get("orderUntil").getAsString()))) {
			return "对不起，" + slot.get("targetTime").getAsString() + " 的配送已截单，请重新选择配送时间";
		}
		return "ok";
	}

	/** Whether the goods in stock and within the purchase limit cover the counts. */
	private static Reply checkGoodsNum(Request r) {
		String[] goodsIds = String.valueOf(r.param("goodsId_attrIds")).split(",");
		String[] nums = String.valueOf(r.param("nums")).split(",");
		for (int i = 0; i < goodsIds.length; i++) {
			JsonObject goods = goodsOfSg(goodsIds[i].split("_")[0]);
			if (goods == null || i >= nums.length) {
				return result("对不起,您选择的商品已下架");
			}
			String stockProblem = stockProblem(goods, Integer.parseInt(nums[i].trim()));
			if (stockProblem != null) {
				return result(stockProblem);
			}
		}
		return result("ok");
	}

	private static String stockProblem(JsonObject goods, int count) {
		int store = goods.get("totalstore").getAsInt();
		int limit = goods.get("xiangou").getAsInt();
		String name = goods.get("shopGoodsName").getAsString();
		if (store != -1 && count > store) {
			return "对不起，" + name + " 库存不足，仅剩 " + store + " 件";
		}
		if (limit != 0 && count > limit) {
			return "对不起，" + name + " 限购 " + limit + " 件";
		}
		return null;
	}

	/** Checks each "shopId:sg:attr:price:count:fahuo:fahuoId" of the order: its price, or its delivery mode. */
	private static String checkOrderGoods(String ordergoodsStr, boolean delivery) {
		for (String item : String.valueOf(ordergoodsStr).split("!@#")) {
			String[] f = item.split(":", -1);
			JsonObject goods = f.length < 7 ? null : goodsOfSg(f[1]);
			if (goods == null) {
				return "对不起,您选择的商品已下架";
			}
			String name = goods.get("shopGoodsName").getAsString();
			if (!delivery && Math.abs(Double.parseDouble(f[3]) - goods.get("realPrice").getAsDouble()) > 0.001) {
				return "对不起，" + name + " 价格已变动，请重新下单";
			}
			if (delivery && deliveryFee(goods, f[5], Integer.parseInt(f[6].trim()), 0) == null) {
				return "对不起，" + name + " 不支持您选择的配送方式";
			}
		}
		return "ok";
	}

	private static boolean freeFrom(double sum, JsonObject shop, String postage) {
		int threshold = shop.get(postage).getAsInt();
		return threshold != 0 && sum >= threshold;
	}

	/** The delivery fee of a mode for an order of this sum at the goods' shop, or null when the shop doesn't offer it. */
	private static Double deliveryFee(JsonObject goods, String fahuo, int attrId, double sum) {
		JsonObject shop = Store.find("shops", "shopId", goods.get("shopId").getAsInt());
		JsonObject peisong = peisong(shop.get("shopId").getAsInt());
		int shopType = shop.get("shopType").getAsInt();
		if ("kuaidi".equals(fahuo)) {
			return !byExpress(peisong, goods) ? null : freeFrom(sum, shop, "kuaidiPostage") ? 0.0 : peisong.get("kuaidiFee").getAsDouble();
		}
		if ("zhengdian".equals(fahuo) && shopType != 1) {
			return peisong == null || !peisong.has("peisongFee") ? null : freeFrom(sum, shop, "zhengdianPostage") ? 0.0 : Double.parseDouble(peisong.get("peisongFee").getAsString());
		}
		JsonObject slot = slot(slots(shop.get("shopId").getAsInt(), fahuo), attrId);
		if (slot == null) {
			return null;
		}
		return freeFrom(sum, shop, fahuo + "Postage") ? 0.0 : slot.get("fee").getAsDouble();
	}

	/** The delivery of an order as its screens show it: mode, then time (a reservation's with the goods' delivery date). */
	private static String shippingName(JsonObject goods, String fahuo, int attrId) {
		JsonObject shop = Store.find("shops", "shopId", goods.get("shopId").getAsInt());
		if ("kuaidi".equals(fahuo)) {
			return "快递:";
		}
		if (shop.get("shopType").getAsInt() != 1) {
			return "自提:" + peisong(shop.get("shopId").getAsInt()).get("peisongTime").getAsString();
		}
		String mode = "jiaji".equals(fahuo) ? "加急:" : "yuding".equals(fahuo) ? "预定:" + goods.get("targetDate").getAsString() + " " : "整点:";
		return mode + slot(slots(shop.get("shopId").getAsInt(), fahuo), attrId).get("targetTime").getAsString();
	}

	/**
	 * Places the order of one shop's items "shopId:sg:attr:price:count:fahuo:template:address:name:phone:attrId" (comma
	 * separated) at the server's prices, with the delivery fee and the coupon, takes the goods from stock and the lines
	 * from the cart (the selected lines of a cart checkout; an order bought at once leaves the cart as it was). msg
	 * carries the order id as the app sends it back.
	 */
	private static Reply orderSubmit(Request r) {
		JsonObject user = Store.user(r);
		if (user == null) {
			return Reply.status(1, "未登录", null);
		}
		List<String[]> items = new ArrayList<String[]>();
		for (String item : String.valueOf(r.param("ordergoods")).split(",")) {
			String[] f = item.split(":", -1);
			if (f.length < 11 || goodsOfSg(f[1]) == null) {
				return Reply.status(-1, "订单商品有误", null);
			}
			items.add(f);
		}
		String[] first = items.get(0);
		JsonObject shop = Store.find("shops", "shopId", goodsOfSg(first[1]).get("shopId").getAsInt());
		String fahuo = first[5];
		int attrId = Integer.parseInt(first[10].trim());
		JsonArray details = new JsonArray();
		int detailId = nextDetailId();
		double sum = 0;
		for (String[] f : items) {
			JsonObject goods = goodsOfSg(f[1]);
			int count = Integer.parseInt(f[4].trim());
			if (goods.get("shopId").getAsInt() != shop.get("shopId").getAsInt() || stockProblem(goods, count) != null) {
				return Reply.status(-1, "订单商品有误", null);
			}
			JsonObject detail = new JsonObject();
			detail.addProperty("saleOrderDetailId", detailId++);
			detail.addProperty("afshopGoodsId", goods.get("shopGoodId").getAsInt());
			detail.addProperty("shopGoodsName", goods.get("shopGoodsName").getAsString());
			detail.addProperty("salePrice", goods.get("realPrice").getAsDouble());
			detail.addProperty("saleNumber", count);
			detail.addProperty("afShopGoodsPicPath", goods.get("picPath").getAsString());
			detail.addProperty("isValuate", false);
			details.add(detail);
			sum += goods.get("realPrice").getAsDouble() * count;
		}
		Double fee = deliveryFee(goodsOfSg(first[1]), fahuo, attrId, sum);
		if (fee == null) {
			return Reply.status(-1, "本店此时不支持此配送方式", null);
		}
		boolean pickup = !"kuaidi".equals(fahuo) && shop.get("shopType").getAsInt() != 1;
		JsonObject coupon = r.param("couponId") == null ? null : Store.find("coupons", "shopCouponId", r.param("couponId"));
		if (coupon != null && (coupon.get("userId").getAsInt() != user.get("userId").getAsInt() || coupon.get("used").getAsBoolean()
				|| coupon.get("shopId").getAsInt() != shop.get("shopId").getAsInt()
				|| sum + ("kuaidi".equals(fahuo) ? fee : 0) < coupon.get("man").getAsDouble()
				|| !pickup && !coupon.get("isdelivery").getAsBoolean())) {
			coupon = null;
		}
		for (String[] f : items) {
			JsonObject goods = goodsOfSg(f[1]);
			int count = Integer.parseInt(f[4].trim());
			if (goods.get("totalstore").getAsInt() != -1) {
				goods.addProperty("totalstore", goods.get("totalstore").getAsInt() - count);
			}
			goods.addProperty("totalSaled", goods.get("totalSaled").getAsInt() + count);
			JsonObject line = cartLine(user, goods.get("shopGoodId").getAsInt());
			if (line != null && selected(line) && !buyingNow.contains(r.session)) {
				Store.array("carts").remove(line);
			}
		}
		int id = Store.nextId("orders", "saleOrderId");
		String payName = r.param("payName") == null || r.param("payName").isEmpty() ? "在线支付" : r.param("payName");
		JsonObject order = new JsonObject();
		order.addProperty("saleOrderId", id);
		order.addProperty("userId", user.get("userId").getAsInt());
		order.addProperty("orderSn", new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", id));
		order.addProperty("shopId", shop.get("shopId").getAsInt());
		order.addProperty("shopName", shop.get("shopName").getAsString());
		order.addProperty("mmgOrderStatusId", 1);
		order.addProperty("mmgPayStatusId", 0);
		order.addProperty("mmgShippingStatusId", 0);
		order.addProperty("mmgShippingStatusName", "未发货");
		order.addProperty("mmgRefundStatusId", 0);
		order.addProperty("mmgCompensateStatusId", 0);
		order.addProperty("payName", payName);
		order.addProperty("shippingName", shippingName(goodsOfSg(first[1]), fahuo, attrId));
		order.addProperty("expressRealFee", fee);
		order.addProperty("orderAmount", money(sum + fee - (coupon == null ? 0 : coupon.get("di").getAsDouble())));
		order.addProperty("man", coupon == null ? 0 : coupon.get("man").getAsInt());
		order.addProperty("di", coupon == null ? 0 : coupon.get("di").getAsDouble());
		if (coupon != null) {
			order.add("couponId", coupon.get("shopCouponId"));
			coupon.addProperty("used", true);
		}
		order.addProperty("customerName", first[8]);
		order.addProperty("customerPhone", first[9]);
		order.addProperty("customerAddr", first[7]);
		order.addProperty("expressCode", "");
		order.addProperty("wuliuCode", "");
		order.addProperty("ztCode", pickup ? String.valueOf(100000 + id * 7919 % 900000) : "");
		order.addProperty("confirmTimeD", System.currentTimeMillis());
		order.addProperty("finishTimeD", 0);
		order.addProperty("available", true);
		order.addProperty("deleted", false);
		order.add("logistics", new JsonArray());
		order.add("mmgSaleorderdetailses", details);
		Store.array("orders").add(order);
		JsonObject data = new JsonObject();
		data.add("di", order.get("di"));
		data.add("man", order.get("man"));
		data.add("userorder", view(order));
		int status = "货到付款".equals(payName) ? 4 : payName.startsWith("货到付款") ? 2 : 3;
		return Reply.status(status, String.valueOf(OID + id), data);
	}

	private static int nextDetailId() {
		int max = 0;
		for (JsonObject order : StartApi.objects(Store.array("orders"))) {
			for (JsonObject detail : StartApi.objects(order.getAsJsonArray("mmgSaleorderdetailses"))) {
				max = Math.max(max, detail.get("saleOrderDetailId").getAsInt());
			}
		}
		return max + 1;
	}

	private static int status(JsonObject order, String name) {
		return order.get(name).getAsInt();
	}

	/** An order as the list, detail and pay screens read it, with what the user may still do with it. */
	static JsonObject view(JsonObject order) {
		JsonObject view = order.deepCopy();
		view.remove("logistics");
		int orderStatus = status(order, "mmgOrderStatusId");
		int shipping = status(order, "mmgShippingStatusId");
		JsonObject shop = Store.find("shops", "shopId", order.get("shopId").getAsInt());
		view.addProperty("aftersaleAble", orderStatus != 2 && shipping >= 1 && status(order, "mmgRefundStatusId") == 0);
		view.addProperty("peifuAble", orderStatus == 8 && shipping == 2 && status(order, "mmgCompensateStatusId") == 0
				&& shop.get("isChaoshipeifu").getAsBoolean());
		return view;
	}

	/** The logged-in user's order whose id the request's oid names (230889900 + saleOrderId, or an exchange order's), or null. */
	static JsonObject order(Request r) {
		if (r.intParam("oid", 0) > WalletApi.PAY_OID) {
			return WalletApi.exchangeOf(r);
		}
		JsonObject user = Store.user(r);
		JsonObject order = Store.find("orders", "saleOrderId", r.intParam("oid", 0) - OID);
		if (user == null || order == null || order.get("deleted").getAsBoolean()
				|| order.get("userId").getAsInt() != user.get("userId").getAsInt()) {
			return null;
		}
		return order;
	}

	/** Why the order can't be paid now, or "". */
	private static String payError(JsonObject order) {
		if (order == null) {
			return "订单不存在";
		}
		if (status(order, "mmgOrderStatusId") != 1) {
			return "订单已关闭";
		}
		if (status(order, "mmgPayStatusId") == 2) {
			return "订单已支付";
		}
		return order.get("available").getAsBoolean() ? "" : "订单已超时失效";
	}

	private static Reply paying(Request r) {
		JsonObject user = Store.user(r);
		if (user == null) {
			return Reply.status(1, "未登录", null);
		}
		JsonObject order = order(r);
		String error = payError(order);
		if (!error.isEmpty()) {
			return Reply.status(-1, error, null);
		}
		JsonObject payer = new JsonObject();
		payer.add("userId", user.get("userId"));
		payer.add("userName", user.get("username"));
		payer.addProperty("cash", user.has("cash") ? user.get("cash").getAsDouble() : 0);
		payer.addProperty("payPass", user.has("payPass") ? user.get("payPass").getAsString() : "");
		JsonObject data = new JsonObject();
		data.add("userorder", view(order));
		data.add("user", payer);
		return Reply.ok(data);
	}

	private static Reply checkPayPass(Request r) throws Exception {
		JsonObject user = Store.user(r);
		boolean right = user != null && user.has("payPass") && !user.get("payPass").getAsString().isEmpty()
				&& user.get("payPass").getAsString().equals(AccountApi.md5(String.valueOf(r.param("cashpwd"))));
		if (right) {
			payPassChecked.add(r.session);
		}
		return result(right ? "success" : "error");
	}

	/**
	 * Pays an order: all of it from the wallet (cashpay), or after the Alipay payment with ocash from the wallet and the
	 * rest by Alipay (updateOrderStatus). Wallet money needs the pay password checked just before.
	 */
	private static Reply pay(Request r, boolean allFromWallet) {
		JsonObject user = Store.user(r);
		JsonObject order = order(r);
		double ocash = money(Double.parseDouble(r.param("ocash") == null ? "0" : r.param("ocash")));
		if (user == null || !payError(order).isEmpty()) {
			return Reply.status(-1, order == null ? "订单不存在" : payError(order), null);
		}
		double cash = user.has("cash") ? user.get("cash").getAsDouble() : 0;
		if (allFromWallet && Math.abs(ocash - order.get("orderAmount").getAsDouble()) > 0.001 || ocash > cash
				|| ocash > 0 && !payPassChecked.remove(r.session)) {
			return Reply.status(-1, "余额不足或者密码错误", null);
		}
		user.addProperty("cash", money(cash - ocash));
		order.addProperty("mmgPayStatusId", 2);
		order.addProperty("usecash", ocash);
		order.addProperty("payTimeD", Store.time(System.currentTimeMillis()));
		return Reply.status(0, "支付成功", null);
	}

	/** Which orders an order list tab shows: 0 all, 1 to pay, 2 to ship, 3 shipped, 4 to review, 5 done. */
	private static boolean inTab(JsonObject order, String tab) {
		int orderStatus = status(order, "mmgOrderStatusId");
		int pay = status(order, "mmgPayStatusId");
		int shipping = status(order, "mmgShippingStatusId");
		String payName = order.get("payName").getAsString();
		switch (tab) {
		case "1":
			return orderStatus == 1 && pay == 0 && payName.contains("在线支付") && order.get("available").getAsBoolean();
		case "2":
			return orderStatus == 1 && shipping == 0 && (pay == 2 || "货到付款".equals(payName));
		case "3":
			return orderStatus == 1 && shipping == 1;
		case "4":
			return orderStatus == 8 && order.toString().contains("\"isValuate\":false");
		case "5":
			return orderStatus == 8;
		default:
			return true;
		}
	}

	private static boolean matches(JsonObject order, String keyword) {
		if (keyword == null || keyword.trim().isEmpty() || order.get("orderSn").getAsString().contains(keyword.trim())) {
			return true;
		}
		for (JsonObject detail : StartApi.objects(order.getAsJsonArray("mmgSaleorderdetailses"))) {
			if (detail.get("shopGoodsName").getAsString().contains(keyword.trim())) {
				return true;
			}
		}
		return false;
	}

	private static Reply orderList(Request r) {
		JsonObject user = Store.user(r);
		if (user == null) {
			return Reply.status(1, "未登录", null);
		}
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject order : Store.mine("orders", user)) {
			if (!order.get("deleted").getAsBoolean() && inTab(order, String.valueOf(r.param("orderstatus"))) && matches(order, r.param("keyword"))) {
				found.add(0, view(order));
			}
		}
		return Reply.ok("orderList", StartApi.list(page(found, r.intParam("currentPage", 1), ORDER_PAGE)));
	}

	private static List<JsonObject> page(List<JsonObject> all, int page, int size) {
		int from = Math.min(all.size(), (Math.max(1, page) - 1) * size);
		return all.subList(from, Math.min(all.size(), from + size));
	}

	private static Reply orderInfoOf(Request r) {
		JsonObject order = order(r);
		if (order == null) {
			return Reply.status(Store.user(r) == null ? 1 : -1, "订单不存在", null);
		}
		JsonObject logistics = new JsonObject();
		logistics.add("data", order.get("logistics"));
		JsonObject data = new JsonObject();
		data.add("userorder", view(order));
		data.add("logistics", logistics);
		return Reply.ok(data);
	}

	private static Reply receive(Request r) {
		JsonObject order = order(r);
		if (order == null || status(order, "mmgOrderStatusId") != 1 || status(order, "mmgShippingStatusId") != 1) {
			return Reply.status(-1, "该订单不能确认收货", null);
		}
		order.addProperty("mmgShippingStatusId", 2);
		order.addProperty("mmgShippingStatusName", "已收货");
		order.addProperty("mmgPayStatusId", 2);
		order.addProperty("mmgOrderStatusId", 8);
		order.addProperty("finishTimeD", System.currentTimeMillis());
		return Reply.status(0, "确认收货成功", null);
	}

	/** Cancels an order not yet paid nor shipped: its goods go back to stock, its coupon back to the user. */
	private static Reply close(Request r) {
		JsonObject order = order(r);
		if (order == null || status(order, "mmgOrderStatusId") != 1) {
			return Reply.status(-1, "订单已关闭", null);
		}
		if (status(order, "mmgPayStatusId") != 0 || status(order, "mmgShippingStatusId") != 0) {
			return Reply.status(-1, "订单已付款或已发货，不能取消", null);
		}
		order.addProperty("mmgOrderStatusId", 2);
		for (JsonObject detail : StartApi.objects(order.getAsJsonArray("mmgSaleorderdetailses"))) {
			JsonObject goods = Store.find("goods", "shopGoodId", detail.get("afshopGoodsId").getAsInt());
			if (goods != null && goods.get("totalstore").getAsInt() != -1) {
				goods.addProperty("totalstore", goods.get("totalstore").getAsInt() + detail.get("saleNumber").getAsInt());
			}
		}
		if (order.has("couponId")) {
			Store.find("coupons", "shopCouponId", order.get("couponId").getAsInt()).addProperty("used", false);
		}
		return Reply.status(0, "取消订单成功", null);
	}

	private static Reply delete(Request r) {
		JsonObject order = order(r);
		if (order == null || status(order, "mmgOrderStatusId") == 1) {
			return Reply.status(-1, "只能删除已关闭或已完成的订单", null);
		}
		order.addProperty("deleted", true);
		return Reply.status(0, "删除订单成功", null);
	}

	/** Reviews one item of a received order; the oid here is the order detail's own id. */
	private static Reply evaluate(Request r) {
		JsonObject user = Store.user(r);
		if (user == null) {
			return Reply.status(1, "未登录", null);
		}
		int[] scores = { r.intParam("goodsScore", 0), r.intParam("shopServiceScore", 0), r.intParam("shopShipScore", 0) };
		for (JsonObject order : Store.mine("orders", user)) {
			for (JsonObject detail : StartApi.objects(order.getAsJsonArray("mmgSaleorderdetailses"))) {
				if (detail.get("saleOrderDetailId").getAsInt() != r.intParam("oid", 0)) {
					continue;
				}
				if (status(order, "mmgOrderStatusId") != 8 || detail.get("isValuate").getAsBoolean()) {
					return Reply.status(-1, "该商品不能评价", null);
				}
				for (int score : scores) {
					if (score < 1 || score > 5) {
						return Reply.status(-1, "评分有误", null);
					}
				}
				JsonObject review = new JsonObject();
				review.add("oid", detail.get("saleOrderDetailId"));
				review.add("shopGoodId", detail.get("afshopGoodsId"));
				review.add("userId", user.get("userId"));
				review.addProperty("personType", 0);
				review.addProperty("goodsScore", scores[0]);
				review.addProperty("shopServiceScore", scores[1]);
				review.addProperty("shopShipScore", scores[2]);
				review.addProperty("content", r.param("content") == null ? "" : r.param("content"));
				review.addProperty("replyContent", "");
				review.addProperty("createTime", Store.time(System.currentTimeMillis()));
				review.addProperty("confirmTimeD", Store.time(order.get("confirmTimeD").getAsLong()));
				review.add("shopName", order.get("shopName"));
				review.add("orderSn", order.get("orderSn"));
				review.add("shopGoodsName", detail.get("shopGoodsName"));
				review.add("realPrice", detail.get("salePrice"));
				review.add("saleNumber", detail.get("saleNumber"));
				review.add("picPath", detail.get("afShopGoodsPicPath"));
				Store.array("evaluations").add(review);
				detail.addProperty("isValuate", true);
				return Reply.status(0, "评价成功", null);
			}
		}
		return Reply.status(-1, "该商品不能评价", null);
	}

	/** The user's reviews, newest first: written by the user (personType 0) or about the user (1), by score (0 all). */
	private static Reply reviewList(Request r) {
		JsonObject user = Store.user(r);
		if (user == null) {
			return Reply.status(1, "未登录", null);
		}
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject review : Store.mine("evaluations", user)) {
			int score = r.intParam("goodsScore", 0);
			if (review.get("personType").getAsInt() == r.intParam("personType", 0) && (score == 0 || review.get("goodsScore").getAsInt() == score)) {
				found.add(review);
			}
		}
		Collections.reverse(found);
		return Reply.ok("linkedList", StartApi.list(page(found, r.intParam("currentPage", 1), REVIEW_PAGE)));
	}

	private static Reply reviewDetail(Request r) {
		JsonObject user = Store.user(r);
		if (user != null) {
			for (JsonObject review : Store.mine("evaluations", user)) {
				if (review.get("oid").getAsInt() == r.intParam("oid", 0)) {
					return Reply.ok("mmgSaleorderEvaluate", review);
				}
			}
		}
		return Reply.status(-1, "评价不存在", null);
	}
}
