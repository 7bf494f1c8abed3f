/*
 * Part of the stand-in backend (see MallServer): the endpoints of the account jobs of the "me" tab:
 * register, logout, forgotten passwords, the tab itself, profile, security centre, coupons,
 * favourites and addresses (login is StartApi's). It has no SMS gateway: every code it "sends" is
 * the seed's smsCode, good only for the phone it was sent to. Pay passwords are kept as the MD5 hex
 * of the password, as login passwords are.
 */
package mallserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

class AccountApi {
	/** The codes sent to each phone and not yet used. */
	private static final Map<String, String> codes = new ConcurrentHashMap<String, String>();

	/** Answers one request of the logged-in user. */
	private interface UserRoute {
		Reply handle(Request r, JsonObject user) throws Exception;
	}

	static void register() {
		MallServer.route("/user/logout", r -> {
			if (r.session != null) {
				Store.sessions.remove(r.session);
			}
			return Reply.status(0, "", null);
		});
		MallServer.route("/user/validate_reg_usercellphone", r -> byPhone(r) != null ? Reply.status(1, "该手机号已注册", null) : sendCode(r));
		MallServer.route("/user/addsubmitfindPhone", r -> Reply.status(codeMatches(r) ? 0 : 1, "", null));
		MallServer.route("/user/validationRecomm", r -> Reply.text(String.valueOf(Store.find("users", "recommCode", r.param("recomm_code")) != null)));
		MallServer.route("/user/userreg", AccountApi::userreg);
		MallServer.route("/user/findpassPhone", r -> byPhone(r) == null ? Reply.status(2, "该手机号未注册", null) : sendCode(r));
		MallServer.route("/user/resetsubmitfindPhone", r -> {
			JsonObject user = byPhone(r);
			if (user == null || !useCode(r)) {
				return Reply.status(1, "验证码不正确", null);
			}
			user.addProperty("password", r.param("userpassword"));
			return Reply.status(0, "", null);
		});

		MallServer.route("/user/securitycenterlist", loggedIn((r, user) -> Reply.ok("afuser", afuser(user))));
		MallServer.Route codeToOwnPhone = loggedIn((r, user) -> ownPhone(r, user) ? sendCode(r) : Reply.status(2, "该手机号与绑定的手机号码不匹配", null));
		MallServer.route("/user/dresetbindingnumber", codeToOwnPhone);
		MallServer.route("/user/cellphonebindingnumber", codeToOwnPhone);
		MallServer.route("/user/bindingnumber", codeToOwnPhone);
		MallServer.Route checkOwnCode = loggedIn((r, user) -> Reply.status(ownPhone(r, user) && useCode(r) ? 0 : 1, "", null));
		MallServer.route("/user/cellphonevalidationphonecode", checkOwnCode);
		MallServer.route("/user/validationphonecode", checkOwnCode);
		MallServer.route("/user/updatepubuserpass", loggedIn((r, user) -> {
			user.addProperty("password", r.param("newPassword"));
			return Reply.status(0, "", null);
		}));
		MallServer.route("/user/addpaymentpassword", loggedIn((r, user) -> {
			String password = String.valueOf(r.param("newpassword"));
			if (password.length() < 6 || password.length() > 20) {
				return Reply.status(1, "支付密码长度为6至20", null);
			}
			user.addProperty("payPass", md5(password));
			return Reply.status(0, "", null);
		}));
		MallServer.route("/user/pubuserpass", loggedIn((r, user) -> {
			user.addProperty("payPass", r.param("userpassword"));
			return Reply.status(0, "", null);
		}));

		MallServer.route("/user/user/center", loggedIn((r, user) -> {
			JsonObject data = new JsonObject();
			data.addProperty("favShopCount", Store.mine("favShops", user).size());
			data.addProperty("favGoodsCount", Store.mine("favGoods", user).size());
			data.add("afPubUsers", afuser(user));
			return Reply.ok(data);
		}));
		MallServer.route("/user/useridlist", loggedIn((r, user) -> {
			JsonObject data = new JsonObject();
			data.add("afuser", afuser(user));
			data.add("mmgPubUserLocation", Store.find("districts", "locationId", user.get("userAddrLocation").getAsInt()));
			data.add("linkedList", Store.array("districts"));
			return Reply.ok(data);
		}));
		MallServer.route("/user/updateuserprofile", loggedIn(AccountApi::updateProfile));
		MallServer.route("/user/dropzone/userid", loggedIn((r, user) -> {
			String path = "/upload/user/" + user.get("userId").getAsInt() + "_" + UUID.randomUUID() + ".jpg";
			Store.uploads.put(path, r.files.get("dirName"));
			JsonObject reply = new JsonObject();
			reply.addProperty("url", path);
			return Reply.json(reply);
		}));

		MallServer.route("/user/coupon", loggedIn((r, user) -> {
			JsonArray coupons = new JsonArray();
			for (JsonObject coupon : Store.mine("coupons", user)) {
				if (!coupon.get("used").getAsBoolean()) {
					JsonObject row = coupon.deepCopy();
					JsonObject shop = Store.find("shops", "shopId", coupon.get("shopId").getAsInt());
					row.add("shopName", shop == null ? null : shop.get("shopName"));
					coupons.add(row);
				}
			}
			return Reply.ok("usercouponList", coupons);
		}));
		MallServer.route("/user/favshop/list", loggedIn((r, user) -> favourites(r, user, "favShops")));
		MallServer.route("/user/favgoods/list", loggedIn((r, user) -> favourites(r, user, "favGoods")));

		MallServer.route("/user/useraddlist", loggedIn((r, user) -> {
			JsonObject data = new JsonObject();
			data.add("linkedList", StartApi.list(Store.mine("addresses", user)));
			data.add("afuser", afuser(user));
			data.add("distLists", Store.array("districts"));
			return Reply.ok(data);
		}));
		MallServer.route("/user/adduseraddr", loggedIn((r, user) -> {
			JsonObject address = new JsonObject();
			address.addProperty("userAddressId", Store.nextId("addresses", "userAddressId"));
			address.add("userId", user.get("userId"));
			fillAddress(address, r);
			Store.array("addresses").add(address);
			return Reply.status(0, "添加成功", null);
		}));
		MallServer.route("/user/useraddrupdatelist", loggedIn((r, user) -> {
			JsonObject address = address(user, r.param("useraddressid"));
			return address == null ? Reply.status(1, "地址不存在", null) : Reply.ok("afuserList", address);
		}));
		MallServer.route("/user/updateuseraddr", loggedIn((r, user) -> {
			JsonObject address = address(user, r.param("useraddressid"));
			if (address == null) {
				return Reply.status(1, "地址不存在", null);
			}
			fillAddress(address, r);
			return Reply.status(0, "修改成功", null);
		}));
		MallServer.route("/user/setaddrdefault", loggedIn((r, user) -> {
			JsonObject address = address(user, r.param("userAddressId"));
			if (address == null) {
				return Reply.status(1, "地址不存在", null);
			}
			user.add("receiveAddressid", address.get("userAddressId"));
			return Reply.status(0, "", null);
		}));
		MallServer.route("/user/delafuseraddresses", loggedIn((r, user) -> {
			if (user.get("receiveAddressid").getAsString().equals(r.param("userAddressId"))) {
				user.addProperty("receiveAddressid", 0);
			}
			return remove("addresses", Store.mine("addresses", user), "userAddressId", r.param("userAddressId"));
		}));
	}

	/** A route for the logged-in user; status 1 when nobody is logged in. */
	private static MallServer.Route loggedIn(UserRoute route) {
		return r -> {
			JsonObject user = Store.user(r);
			return user == null ? Reply.status(1, "请先登录", null) : route.handle(r, user);
		};
	}

	private static JsonObject byPhone(Request r) {
		return Store.find("users", "cellphone", r.param("reg_cellphone"));
	}

	private static boolean ownPhone(Request r, JsonObject user) {
		return user.get("cellphone").getAsString().equals(r.param("reg_cellphone"));
	}

	private static Reply sendCode(Request r) {
		codes.put(r.param("reg_cellphone"), Store.data.get("smsCode").getAsString());
		return Reply.status(0, "验证码已发送", null);
	}

	private static boolean codeMatches(Request r) {
		String code = codes.get(String.valueOf(r.param("reg_cellphone")));
		return code != null && code.equals(r.param("reg_confirmation"));
	}

	/** Whether the code matches; a matching code is used up. */
	private static boolean useCode(Request r) {
		if (!codeMatches(r)) {
			return false;
		}
		codes.remove(r.param("reg_cellphone"));
		return true;
	}

	private static Reply userreg(Request r) {
		String phone = r.param("reg_cellphone");
		if (byPhone(r) != null || !useCode(r)) {
			return Reply.status(1, "注册失败", null);
		}
		int userId = Store.nextId("users", "userId");
		JsonObject user = Store.data.getAsJsonObject("newUser").deepCopy();
		user.addProperty("userId", userId);
		user.addProperty("username", phone);
		user.addProperty("password", r.param("reg_userpass"));
		user.addProperty("cellphone", phone);
		user.addProperty("userNickName", phone);
		user.addProperty("recommCode", "MD" + (1000 + userId));
		JsonObject referrer = Store.find("users", "recommCode", r.param("recomm_code"));
		if (referrer != null) {
			user.add("referrerId", referrer.get("userId"));
		}
		Store.array("users").add(user);
		return Reply.status(0, "注册成功", null);
	}

	private static Reply updateProfile(Request r, JsonObject user) {
		user.addProperty("gender", r.intParam("sexname", 0));
		user.addProperty("birthyear", r.intParam("birthyear", 0));
		user.addProperty("birthmonth", r.intParam("birthmonth", 0));
		user.addProperty("userAddrLocation", r.intParam("select_dist", 0));
		user.addProperty("userAddr", r.param("userAddr"));
		if (r.param("userPhoto") != null && !r.param("userPhoto").isEmpty()) {
			user.addProperty("userPhoto", r.param("userPhoto"));
		}
		return Reply.status(0, "保存成功", null);
	}
	/** The user as the app reads it, without the login password. */
	private static JsonObject afuser(JsonObject user) {
		JsonObject afuser = user.deepCopy();
		afuser.remove("password");
		afuser.add("userName", user.get("username"));
		return afuser;
	}

	/** Removes the user's record whose field has the value: status 0, or -1 when there is none. */
	private static Reply remove(String arrayName, List<JsonObject> records, String field, Object value) {
		for (JsonObject record : records) {
			if (record.get(field).getAsString().equals(String.valueOf(value))) {
				Store.array(arrayName).remove(record);
				return Reply.status(0, "", null);
			}
		}
		return Reply.status(-1, "记录不存在", null);
	}

	/** One page of favourite shops or goods, in the rows StoreShops reads; status 2 when it is empty. */
	private static Reply favourites(Request r, JsonObject user, String arrayName) {
		JsonArray rows = new JsonArray();
		for (JsonObject fav : r.intParam("currentPage", 1) == 1 ? Store.mine(arrayName, user) : new ArrayList<JsonObject>()) {
			JsonObject goods = fav.has("shopGoodId") ? Store.find("goods", "shopGoodId", fav.get("shopGoodId").getAsInt()) : null;
			JsonObject shop = Store.find("shops", "shopId", (goods != null ? goods : fav).get("shopId").getAsInt());
			JsonObject row = new JsonObject();
			row.add("favId", fav.get("userFavourId"));
			row.add("shopId", shop.get("shopId"));
			row.add("shopName", shop.get("shopName"));
			row.add("shopAddr", shop.get("shopAddr"));
			row.add("picPath", goods != null ? goods.get("picPath") : shop.get("shopIcon"));
			row.addProperty("shopGoodId", goods != null ? goods.get("shopGoodId").getAsInt() : 0);
			row.add("shopGoodsName", goods != null ? goods.get("shopGoodsName") : null);
			row.addProperty("realPrice", goods != null ? goods.get("realPrice").getAsDouble() : 0);
			rows.add(row);
		}
		JsonObject data = new JsonObject();
		data.add("linkedList", rows);
		return Reply.status(rows.size() == 0 ? 2 : 0, "", data);
	}

	private static JsonObject address(JsonObject user, String userAddressId) {
		for (JsonObject address : Store.mine("addresses", user)) {
			if (address.get("userAddressId").getAsString().equals(userAddressId)) {
				return address;
			}
		}
		return null;
	}

	/** The address fields an add or edit form sends; the optional ones it leaves out become null. */
	private static void fillAddress(JsonObject address, Request r) {
		address.addProperty("addresseeName", r.param("username"));
		address.addProperty("cellphone", r.param("cellphone"));
		address.addProperty("address", r.param("address"));
		address.addProperty("locationId", r.intParam("select_dist", 0));
		address.addProperty("telephone", r.param("telephone"));
		address.addProperty("postcode", r.param("postcode"));
		address.addProperty("mailbox", r.param("mailbox"));
	}

	static String md5(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new BigInteger(1, digest));
	}
}
