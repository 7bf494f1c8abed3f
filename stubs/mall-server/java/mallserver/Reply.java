/*
 * Part of the stand-in backend (see MallServer): one reply, JSON with `status` as a number, or
 * plain text where the app reads plain text.
 */
package mallserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

public class Reply {
	static final Gson GSON = new GsonBuilder().serializeNulls().create();
	final int code;
	final String contentType;
	final byte[] body;
	String cookie;

	Reply(int code, String contentType, byte[] body) {
		this.code = code;
		this.contentType = contentType;
		this.body = body;
	}

	static Reply text(int code, String text) {
		return new Reply(code, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}

	static Reply text(String text) {
		return text(200, text);
	}

	static Reply json(JsonElement json) {
		return new Reply(200, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
	}

	/** {"status": status, "msg": msg, "data": data} */
	static Reply status(int status, String msg, JsonElement data) {
		JsonObject reply = new JsonObject();
		reply.addProperty("status", status);
		reply.addProperty("msg", msg);
		reply.add("data", data);
		return json(reply);
	}

	static Reply ok(JsonElement data) {
		return status(0, "", data);
	}

	/** status 0 with data holding one named value */
	static Reply ok(String name, JsonElement value) {
		JsonObject data = new JsonObject();
		data.add(name, value);
		return ok(data);
	}

	Reply withCookie(String cookie) {
		this.cookie = cookie;
		return this;
	}
}
