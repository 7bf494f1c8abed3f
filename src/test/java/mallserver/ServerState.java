package mallserver;

/** Lets tests set what only the shop's staff could change in the stand-in backend. */
public final class ServerState {

	private ServerState() {
	}

	/** Offers this version of the app as the backend's update (appinfo). */
	public static void offerAppVersion(String version) {
		Store.data.getAsJsonObject("appinfo").addProperty("version", version);
	}
}
