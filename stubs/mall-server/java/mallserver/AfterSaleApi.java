/*
 * Part of the stand-in backend (see MallServer): the endpoints of after-sale: returns, refunds and
 * damage claims.
 */
package mallserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;

class AfterSaleApi {
	/** The app adds this to every order id it sends. */
	static final int OID = 230889900;
	static final int PAGE = 10;
	/** How long the shop has to handle an application, or to take returned goods in, before the system does. */
	static final long AUTO_DEAL = 7L * 24 * 3600 * 1000;
	static final int REFUND_PENDING = 6001;
	static final int REFUND_CANCELLED = 6002;
	static final int RETURN_TO_SEND = 11;
	static final int RETURN_SENT = 12;
	static final int CLAIM_PENDING = 16;
	static final int CLAIM_CANCELLED = 20;
	private static final String[] RECORD_FIELDS = { "refundId", "userId", "orderId", "status", "refundType", "reason", "desc",
			"fee", "refundToAlipay", "refundToCash", "createPeifuTime", "shopRejectDesc" };
	private static final String[] EXPRESS_FIELDS = { "expressCode", "receiverName", "receiverAddress", "receiverPostcode",
			"receiverMobilephone", "receiverTelephone" };

	/** Seeded records that carry no time were made as the server loads its seed. */
	static void stampSeed() {
		long now = System.currentTimeMillis();
		for (String records : new String[] { "refunds", "claims" }) {
			for (JsonObject record : StartApi.objects(Store.array(records))) {
				if (!record.has("createPeifuTime")) {
					record.addProperty("createPeifuTime", Store.time(now));
				}
				if (!record.has("stateTime")) {
					record.addProperty("stateTime", now);
				}
			}
		}
	}

	static void register() {
		MallServer.route("/user/refund/list", r -> page(r, "refunds", "refundList", AfterSaleApi::refundJson));
		MallServer.route("/user/refund/oid", AfterSaleApi::refundOfOrder);
		MallServer.route("/user/refund/apply", r -> {
			JsonObject order = ownOrder(r);
			return order == null ? Reply.status(1, "订单不存在", null) : Reply.ok("order", orderJson(order));
		});
		MallServer.route("/user/refund/add", AfterSaleApi::refundAdd);
		MallServer.route("/user/refund/cancel", r -> cancel(r, "refunds", REFUND_PENDING, REFUND_CANCELLED));
		MallServer.route("/user/refund/logistics", AfterSaleApi::logistics);
		MallServer.route("/user/refund/logistics/add", AfterSaleApi::ship);
		MallServer.route("/user/peifu/list", r -> page(r, "claims", "linkedList", AfterSaleApi::claimJson));
		MallServer.route("/user/peifu/detail", AfterSaleApi::claimOfOrder);
		MallServer.route("/user/peifuapply", AfterSaleApi::claimApply);
		MallServer.route("/user/peifu/add", AfterSaleApi::claimAdd);
		MallServer.route("/user/peifu/cancle", r -> cancel(r, "claims", CLAIM_PENDING, CLAIM_CANCELLED));
		MallServer.prefix("/user/dropzone/shop", AfterSaleApi::upload);
	}

	/**
	 * One page of the user's refunds or claims, newest first, only those of the order whose number (orderSn) the
	 * keyword gives when the app searches one; status 2 tells the app that no rows are left.
	 */
	private static synchronized Reply page(Request r, String records, String listName, Function<JsonObject, JsonObject> shape) {
		JsonObject user = Store.user(r);
		if (user == null) {
			return Reply.status(1, "请先登录", null);
		}
		List<JsonObject> mine = mine(user, records);
		String keyword = r.param("keyword");
		mine.removeIf(record -> keyword != null
				&& !keyword.equals(Store.find("orders", "saleOrderId", record.get("orderId").getAsInt()).get("orderSn").getAsString()));
		int from = Math.min(mine.size(), (Math.max(1, r.intParam("currentPage", 1)) - 1) * PAGE);
		int to = Math.min(mine.size(), from + PAGE);
		JsonArray rows = new JsonArray();
		for (JsonObject record : mine.subList(from, to)) {
			rows.add(shape.apply(record));
		}
		JsonObject data = new JsonObject();
		data.add(listName, rows);
		return Reply.status(from < to ? 0 : 2, "", data);
	}

	private static synchronized Reply refundOfOrder(Request r) {
		JsonObject refund = latest(r, "refunds");
		if (refund == null) {
			return Reply.status(1, "没有售后申请", null);
		}
		JsonObject data = new JsonObject();
		data.add("refund", refundJson(refund));
		long left = left(refund) / 1000;
		data.addProperty("day", left / 86400);
		data.addProperty("hour", left % 86400 / 3600);
		data.addProperty("minute", left % 3600 / 60);
		data.addProperty("second", left % 60);
		JsonObject logistics = new JsonObject();
		logistics.add("data", refund.has("logistics") ? refund.get("logistics") : new JsonArray());
		data.add("logistics", logistics);
		return Reply.ok(data);
	}

	private static synchronized Reply refundAdd(Request r) {
		JsonObject order = ownOrder(r);
		if (order == null) {
			return Reply.status(1, "订单不存在", null);
		}
		JsonObject refund = newRecord(r, order, "refunds", REFUND_PENDING);
		refund.addProperty("refundType", r.intParam("refundType", 1));
		refund.add("refundToAlipay", refund.get("fee"));
		refund.addProperty("refundToCash", 0);
		return Reply.status(0, "申请成功", null);
	}

	private static synchronized Reply logistics(Request r) {
		JsonObject refund = ownRecord(r, "refunds");
		if (refund == null) {
			return Reply.status(1, "没有售后申请", null);
		}
		JsonObject data = new JsonObject();
		data.add("refund", refundJson(refund));
		data.add("locationList", Store.array("returnLocations"));
		data.add("expresscompanyList", Store.array("expressCompanies"));
		return Reply.ok(data);
	}

	/** The user ships returned goods back: the app sends the courier's id as expressCompanyName. */
	private static synchronized Reply ship(Request r) {
		JsonObject refund = ownRecord(r, "refunds");
		JsonObject company = Store.find("expressCompanies", "expressCompanyId", r.param("expressCompanyName"));
		if (refund == null || company == null || refund.get("status").getAsInt() != RETURN_TO_SEND) {
			return Reply.status(1, "发货失败", null);
		}
		long now = System.currentTimeMillis();
		JsonObject express = new JsonObject();
		express.add("expressCompanyName", company.get("expressCompanyName"));
		for (String field : EXPRESS_FIELDS) {
			express.addProperty(field, r.param(field));
		}
		express.addProperty("expressCreateTime", Store.time(now));
		JsonObject step = new JsonObject();
		step.addProperty("time", Store.time(now));
		step.addProperty("context", company.get("expressCompanyName").getAsString() + " " + r.param("expressCode") + " 已发出，寄往"
				+ r.param("receiverAddress") + "，收件人" + r.param("receiverName"));
		JsonArray logistics = new JsonArray();
		logistics.add(step);
		refund.add("express", express);
		refund.add("logistics", logistics);
		refund.addProperty("status", RETURN_SENT);
		refund.addProperty("stateTime", now);
		return Reply.status(0, "确认发货成功", null);
	}

	private static synchronized Reply claimOfOrder(Request r) {
		JsonObject claim = latest(r, "claims");
		return claim == null ? Reply.status(1, "没有赔付申请", null) : Reply.ok("saleordersRefund", claimJson(claim));
	}

	private static synchronized Reply claimApply(Request r) {
		JsonObject order = ownOrder(r);
		if (order == null) {
			return Reply.status(1, "订单不存在", null);
		}
		JsonObject saleOrder = orderJson(order);
		JsonObject data = new JsonObject();
		data.add("reason", Store.array("peifuReasons"));
		data.add("peifuPrince", saleOrder.get("orderAmount"));
		data.add("saleOrder", saleOrder);
		return Reply.ok(data);
	}

	private static synchronized Reply claimAdd(Request r) {
		JsonObject order = ownOrder(r);
		if (order == null || (r.intParam("shopId", 0) - 1888) / 3 != order.get("shopId").getAsInt()) {
			return Reply.status(1, "订单不存在", null);
		}
		JsonObject claim = newRecord(r, order, "claims", CLAIM_PENDING);
		claim.add("refundToCash", claim.get("fee"));
		claim.addProperty("refundToAlipay", 0);
		return Reply.status(0, "申请成功", null);
	}

	private static synchronized Reply cancel(Request r, String records, int from, int to) {
		JsonObject record = ownRecord(r, records);
		if (record == null || record.get("status").getAsInt() != from) {
			return Reply.status(1, "无法取消", null);
		}
		record.addProperty("status", to);
		record.addProperty("stateTime", System.currentTimeMillis());
		return Reply.status(0, "取消成功", null);
	}

	/** A voucher photo (multipart part dirName); the app sends back the url it gets. */
	private static Reply upload(Request r) {
		byte[] picture = r.files.get("dirName");
		if (Store.user(r) == null || picture == null) {
			return Reply.status(1, "上传失败", null);
		}
		String url = "/upload/aftersale/shop" + r.rest + "/" + UUID.randomUUID() + ".jpg";
		Store.uploads.put(url, picture);
		JsonObject reply = new JsonObject();
		reply.addProperty("status", 0);
		reply.addProperty("url", url);
		return Reply.json(reply);
	}

	/** An order of the logged-in user, named by the app's oid. */
	private static JsonObject ownOrder(Request r) {
		JsonObject user = Store.user(r);
		JsonObject order = Store.find("orders", "saleOrderId", r.intParam("oid", 0) - OID);
		return user == null || order == null || !order.get("userId").equals(user.get("userId")) ? null : order;
	}

	private static List<JsonObject> mine(JsonObject user, String records) {
		List<JsonObject> mine = Store.mine(records, user);
		mine.sort(Comparator.comparingInt((JsonObject record) -> record.get("refundId").getAsInt()).reversed());
		return mine;
	}

	/** The user's newest refund or claim on the order the app's oid names. */
	private static JsonObject latest(Request r, String records) {
		JsonObject user = Store.user(r);
		for (JsonObject record : user == null ? new ArrayList<JsonObject>() : mine(user, records)) {
			if (record.get("orderId").getAsInt() == r.intParam("oid", 0) - OID) {
				return record;
			}
		}
		return null;
	}

	/** The user's refund or claim the refundId parameter names. */
	private static JsonObject ownRecord(Request r, String records) {
		JsonObject user = Store.user(r);
		JsonObject record = Store.find(records, "refundId", r.param("refundId"));
		return user == null || record == null || !record.get("userId").equals(user.get("userId")) ? null : record;
	}

	private static JsonObject newRecord(Request r, JsonObject order, String records, int status) {
		int id = 0;
		for (String name : new String[] { "refunds", "claims" }) {
			for (JsonObject record : StartApi.objects(Store.array(name))) {
				id = Math.max(id, record.get("refundId").getAsInt());
			}
		}
		long now = System.currentTimeMillis();
		JsonObject record = new JsonObject();
		record.addProperty("refundId", id + 1);
		record.add("userId", order.get("userId"));
		record.add("orderId", order.get("saleOrderId"));
		record.addProperty("status", status);
		record.addProperty("reason", r.param("reason"));
		record.addProperty("desc", r.param("desc"));
		record.addProperty("fee", Double.parseDouble(r.param("fee")));
		record.addProperty("createPeifuTime", Store.time(now));
		record.addProperty("stateTime", now);
		record.add("shopRejectDesc", null);
		JsonArray pictures = new JsonArray();
		for (String url : r.params.containsKey("picUrl") ? r.params.get("picUrl") : new ArrayList<String>()) {
			pictures.add(url);
		}
		record.add("pictures", pictures);
		Store.array(records).add(record);
		order.addProperty(records.equals("refunds") ? "mmgRefundStatusId" : "mmgCompensateStatusId", 1);
		return record;
	}

	/** An order in the shape the after-sale screens read: its shop, totals and goods lines. */
	static JsonObject orderJson(JsonObject order) {
		JsonObject shop = Store.find("shops", "shopId", order.get("shopId").getAsInt());
		double amount = order.get("expressRealFee").getAsDouble();
		for (JsonObject item : StartApi.objects(order.getAsJsonArray("mmgSaleorderdetailses"))) {
			amount += item.get("salePrice").getAsDouble() * item.get("saleNumber").getAsInt();
		}
		amount = Math.round(amount * 100) / 100.0;
		JsonArray lines = new JsonArray();
		for (JsonObject item : StartApi.objects(order.getAsJsonArray("mmgSaleorderdetailses"))) {
			JsonObject line = item.deepCopy();
			line.add("productSaleName", item.get("shopGoodsName"));
			line.add("orderSn", order.get("orderSn"));
			line.add("shopName", shop.get("shopName"));
			line.addProperty("orderAmount", amount);
			line.add("expressRealFee", order.get("expressRealFee"));
			lines.add(line);
		}
		JsonObject json = new JsonObject();
		json.add("saleOrderId", order.get("saleOrderId"));
		json.add("orderSn", order.get("orderSn"));
		json.add("shopId", order.get("shopId"));
		json.add("shopName", shop.get("shopName"));
		json.addProperty("orderAmount", amount);
		json.add("expressRealFee", order.get("expressRealFee"));
		json.add("mmgSaleorderdetailses", lines);
		return json;
	}

	/** A refund or claim with its order's shop, totals, goods and photos, as the lists and details read it. */
	private static JsonObject recordJson(JsonObject record) {
		JsonObject order = orderJson(Store.find("orders", "saleOrderId", record.get("orderId").getAsInt()));
		JsonObject json = new JsonObject();
		for (String field : RECORD_FIELDS) {
			json.add(field, record.get(field));
		}
		for (String field : new String[] { "orderSn", "shopId", "shopName", "orderAmount", "expressRealFee", "mmgSaleorderdetailses" }) {
			json.add(field, order.get(field));
		}
		json.add("mmgSaleorders", order);
		json.addProperty("createTime", millis(record.get("createPeifuTime").getAsString()));
		JsonArray pictures = record.getAsJsonArray("pictures");
		List<String> urls = new ArrayList<String>();
		for (JsonElement url : pictures) {
			urls.add(url.getAsString());
		}
		json.add("picSet", pictures);
		json.addProperty("picUrls", String.join(",", urls));
		return json;
	}

	/** autoDealTime is what is left of the shop's time, in ms. */
	static JsonObject refundJson(JsonObject refund) {
		JsonObject json = recordJson(refund);
		json.addProperty("autoDealTime", left(refund));
		JsonObject express = refund.has("express") ? refund.getAsJsonObject("express") : new JsonObject();
		json.add("expressCompanyName", express.get("expressCompanyName"));
		json.add("expressCreateTime", express.get("expressCreateTime"));
		for (String field : EXPRESS_FIELDS) {
			json.add(field, express.get(field));
		}
		return json;
	}

	/** autoDealTime is when the system handles a pending claim, status9TimeD when a claim was paid out (epoch ms). */
	static JsonObject claimJson(JsonObject claim) {
		JsonObject json = recordJson(claim);
		json.addProperty("autoDealTime", claim.get("stateTime").getAsLong() + AUTO_DEAL);
		json.addProperty("status9TimeD", claim.has("payTime") ? millis(claim.get("payTime").getAsString()) : null);
		return json;
	}

	/** The time left before the system handles a pending refund or takes returned goods in. */
	private static long left(JsonObject refund) {
		int status = refund.get("status").getAsInt();
		if (status != REFUND_PENDING && status != RETURN_SENT) {
			return 0;
		}
		return Math.max(0, refund.get("stateTime").getAsLong() + AUTO_DEAL - System.currentTimeMillis());
	}

	private static long millis(String time) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
		} catch (ParseException e) {
			throw new IllegalArgumentException(time, e);
		}
	}
}
