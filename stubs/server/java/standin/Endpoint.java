package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** One backend call, .../Mobile/Index/<name>Action; see StandInServer for the API. */
public interface Endpoint {

	JsonObject handle(Req req) throws Exception;

	/** Success (code 1000) with this data and the message "成功". */
	static JsonObject ok(Object data) {
		return ok(data, "成功");
	}

	/** Success (code 1000) with this data (a JsonElement, or anything Gson serializes; null: none) and message. */
	static JsonObject ok(Object data, String msg) {
		JsonObject result = fail(1000, msg);
		if (data != null) {
			result.add("data", data instanceof JsonElement ? (JsonElement) data : new Gson().toJsonTree(data));
		}
		return result;
	}

	/** A failure: a code other than 1000 (the app's callers check 1001 to 1006, 2001, 2004) and its message. */
	static JsonObject fail(int code, String msg) {
		JsonObject result = new JsonObject();
		result.addProperty("code", code);
		result.addProperty("msg", msg);
		return result;
	}
}
