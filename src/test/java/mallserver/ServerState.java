package mallserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/** Lets tests set what only the shop's staff could change in the stand-in backend. */
public final class ServerState {

	private ServerState() {
	}

	/** Offers this version of the app as the backend's update (appinfo). */
	public static void offerAppVersion(String version) {
		Store.data.getAsJsonObject("appinfo").addProperty("version", version);
	}

	/** Gives the sample user this many more refunds, copies of his first one under new ids (refunds and claims share ids). */
	public static void copyFirstRefund(int copies) {
		JsonArray refunds = Store.data.getAsJsonArray("refunds");
		int id = Math.max(Store.nextId("refunds", "refundId"), Store.nextId("claims", "refundId"));
		for (int i = 0; i < copies; i++) {
			JsonObject copy = refunds.get(0).getAsJsonObject().deepCopy();
			copy.addProperty("refundId", id + i);
			refunds.add(copy);
		}
	}
}
