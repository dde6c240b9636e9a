package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The stand-in's data, in memory: tables of records (Gson JsonObjects), seeded from the data file
 * ({"<table>": [record, ...], ...}), plus the SMS/e-mail codes it made. Used under its class lock
 * (endpoint handlers already are).
 */
public class Store {

	private static final Map<String, List<JsonObject>> TABLES = new HashMap<String, List<JsonObject>>();
	private static final Map<String, String> CODES = new HashMap<String, String>();
	private static final Random RANDOM = new Random();

	static void load(String file) throws Exception {
		TABLES.clear();
		CODES.clear();
		Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8);
		try {
			for (Map.Entry<String, JsonElement> table : JsonParser.parseReader(in).getAsJsonObject().entrySet()) {
				for (JsonElement record : table.getValue().getAsJsonArray()) {
					table(table.getKey()).add(record.getAsJsonObject());
				}
			}
		} finally {
			in.close();
		}
	}

	/** The table's records (the live list: add, change and remove in it); a new name gives an empty table. */
	public static List<JsonObject> table(String name) {
		if (!TABLES.containsKey(name)) {
			TABLES.put(name, new ArrayList<JsonObject>());
		}
		return TABLES.get(name);
	}

	/** The first record of the table whose field, as text, equals value; or null. */
	public static JsonObject find(String table, String field, String value) {
		for (JsonObject record : table(table)) {
			JsonElement v = record.get(field);
			if (v != null && v.isJsonPrimitive() && v.getAsString().equals(value)) {
				return record;
			}
		}
		return null;
	}

	/** The record's field as text; "" where the record or the field is missing or null. */
	public static String str(JsonObject record, String field) {
		JsonElement v = record == null ? null : record.get(field);
		return v == null || v.isJsonNull() ? "" : v.getAsString();
	}

	/** Now, in Unix seconds. */
	public static long now() {
		return System.currentTimeMillis() / 1000;
	}

	/** The "users" record with this uid, or null. */
	public static JsonObject user(String uid) {
		return find("users", "uid", uid);
	}

	/** One more than the largest number in the table's field (1 for an empty table). */
	public static int nextId(String table, String field) {
		int max = 0;
		for (JsonObject record : table(table)) {
			if (record.has(field)) {
				max = Math.max(max, record.get(field).getAsInt());
			}
		}
		return max + 1;
	}

	/** Makes a new 6-digit SMS/e-mail code for this phone number or e-mail address, and logs it. */
	public static String newCode(String account) {
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		CODES.put(account, code);
		System.out.println("[standin] code for " + account + ": " + code);
		return code;
	}

	/** The last code made for this phone number or e-mail address, or null. */
	public static String codeFor(String account) {
		return CODES.get(account);
	}
}
