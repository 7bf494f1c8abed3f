package mallserver;

import com.google.gson.JsonElement;

/** Lets tests read what the stand-in backend keeps where no screen of the app shows it. */
public final class ServerState {

	private ServerState() {
	}

	/** A field of the user with this login name, as the backend keeps it, or null. */
	public static String userField(String username, String field) {
		JsonElement value = Store.find("users", "username", username).get(field);
		return value == null || value.isJsonNull() ? null : value.getAsString();
	}

	/** Offers this version of the app as the backend's update (appinfo). */
	public static void offerAppVersion(String version) {
		Store.data.getAsJsonObject("appinfo").addProperty("version", version);
	}
}
