/*
 * Part of the stand-in backend (see MallServer): the state it keeps in memory, seeded from
 * seed.json, with the sessions of logged-in users, uploaded files, placeholder images for every
 * picture the seed names (a path or a URL's path, alone or inside HTML) and its "_small" variant,
 * and the placeholder update package (update.apk) at appinfo's address.
 */
package mallserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class Store {
	static JsonObject data;
	static final Map<String, Integer> sessions = new ConcurrentHashMap<String, Integer>();
	static final Map<String, byte[]> uploads = new ConcurrentHashMap<String, byte[]>();
	private static final Set<String> pictures = new HashSet<String>();
	/** A picture a string names: its path, after a host or not. */
	private static final Pattern PICTURE = Pattern.compile("(?:https?://[\\w.-]+)?(/[\\w/.-]*)(\\.(?:png|jpg|jpeg|gif))");

	static synchronized void load(String seedFile) throws IOException {
		data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8)).getAsJsonObject();
		collectPictures(data);
	}

	private static void collectPictures(JsonElement element) {
		if (element.isJsonObject()) {
			for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
				collectPictures(entry.getValue());
			}
		} else if (element.isJsonArray()) {
			for (JsonElement item : element.getAsJsonArray()) {
				collectPictures(item);
			}
		} else if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
			Matcher picture = PICTURE.matcher(element.getAsString());
			while (picture.find()) {
				pictures.add(picture.group(1) + picture.group(2));
				// the goods page asks for a detail picture's small variant: "_small" before the extension
				pictures.add(picture.group(1) + "_small" + picture.group(2));
			}
		}
	}

	static JsonArray array(String name) {
		return data.getAsJsonArray(name);
	}

	/** The records of a seed array that belong to the user, in the order they were made. */
	static List<JsonObject> mine(String arrayName, JsonObject user) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonElement record : array(arrayName)) {
			if (record.getAsJsonObject().get("userId").getAsInt() == user.get("userId").getAsInt()) {
				found.add(record.getAsJsonObject());
			}
		}
		return found;
	}

	/** One more than the largest value of the field in a seed array. */
	static int nextId(String arrayName, String field) {
		int max = 0;
		for (JsonElement record : array(arrayName)) {
			max = Math.max(max, record.getAsJsonObject().get(field).getAsInt());
		}
		return max + 1;
	}

	/** A time as the app's records show it. */
	static String time(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
	}

	/** The first object of a seed array whose field equals the value, or null. */
	static JsonObject find(String arrayName, String field, Object value) {
		for (JsonElement item : array(arrayName)) {
			JsonObject object = item.getAsJsonObject();
			if (object.has(field) && object.get(field).getAsString().equals(String.valueOf(value))) {
				return object;
			}
		}
		return null;
	}

	/** The logged-in user of a request, or null. */
	static JsonObject user(Request request) {
		Integer userId = request.session == null ? null : sessions.get(request.session);
		return userId == null ? null : find("users", "userId", userId);
	}

	/** Opens a session for the user; returns its cookie. */
	static String login(JsonObject user) {
		String session = UUID.randomUUID().toString();
		sessions.put(session, user.get("userId").getAsInt());
		return "MALLSESSION=" + session;
	}

	static byte[] file(String path) throws IOException {
		byte[] upload = uploads.get(path);
		if (upload != null) {
			return upload;
		}
		if (path.equals(data.getAsJsonObject("appinfo").get("address").getAsString())) {
			return Files.readAllBytes(Paths.get(MallServer.DIR, "update.apk"));
		}
		return pictures.contains(path) ? placeholder(path.hashCode()) : null;
	}

	static String contentType(String path) {
		return path.endsWith(".png") || path.endsWith(".gif") || path.endsWith(".jpg") || path.endsWith(".jpeg") ? "image/png" : "application/octet-stream";
	}

	/** A 64x64 PNG of one solid colour picked from the seed. */
	static byte[] placeholder(int seed) {
		int size = 64;
		byte[] raw = new byte[size * (size * 3 + 1)];
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				int i = y * (size * 3 + 1) + 1 + x * 3;
				raw[i] = (byte) (0x60 | (seed >> 16));
				raw[i + 1] = (byte) (0x60 | (seed >> 8));
				raw[i + 2] = (byte) (0x60 | seed);
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		ByteArrayOutputStream idat = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		while (!deflater.finished()) {
			idat.write(buffer, 0, deflater.deflate(buffer));
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' }, 0, 8);
		chunk(png, "IHDR", new byte[] { 0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0 });
		chunk(png, "IDAT", idat.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream png, String type, byte[] content) {
		byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
		writeInt(png, content.length);
		png.write(typeBytes, 0, 4);
		png.write(content, 0, content.length);
		CRC32 crc = new CRC32();
		crc.update(typeBytes);
		crc.update(content);
		writeInt(png, (int) crc.getValue());
	}

	private static void writeInt(ByteArrayOutputStream out, int value) {
		out.write(value >>> 24);
		out.write(value >>> 16);
		out.write(value >>> 8);
		out.write(value);
	}
}
