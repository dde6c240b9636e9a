package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A request's parameters: query string, url-encoded form and multipart fields merged, and multipart files. */
public class Req {

	/** A multipart file. */
	public static class Part {
		public final String fileName;
		public final byte[] bytes;

		Part(String fileName, byte[] bytes) {
			this.fileName = fileName;
			this.bytes = bytes;
		}
	}

	private final Map<String, List<String>> params = new HashMap<String, List<String>>();
	private final Map<String, Part> files = new HashMap<String, Part>();

	Req(HttpExchange ex) throws Exception {
		addForm(ex.getRequestURI().getRawQuery());
		// parameters written after the action name with '&' and no '?' (as some of the app's URLs do) count too
		String path = ex.getRequestURI().getRawPath();
		if (path.indexOf('&') >= 0) {
			addForm(path.substring(path.indexOf('&') + 1));
		}
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		InputStream in = ex.getRequestBody();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;) {
			buf.write(b, 0, n);
		}
		byte[] body = buf.toByteArray();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type == null) {
			type = "application/x-www-form-urlencoded";
		}
		Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
		if (type.startsWith("application/x-www-form-urlencoded")) {
			addForm(new String(body, StandardCharsets.ISO_8859_1));
		} else if (type.startsWith("multipart/form-data") && boundary.find()) {
			addMultipart(body, ("--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1));
		}
	}

	/** The parameter's (first) value, or null. */
	public String param(String name) {
		List<String> values = params.get(name);
		return values == null ? null : values.get(0);
	}

	/** Every value of a parameter that is sent more than once (empty if none). */
	public List<String> all(String name) {
		List<String> values = params.get(name);
		return values == null ? new ArrayList<String>() : values;
	}

	/** The multipart file sent under this name, or null. */
	public Part file(String name) {
		return files.get(name);
	}

	/** The user whose uid is the "mid" parameter and whose oauth_token is the "oauth_token" parameter, or null. */
	public JsonObject user() {
		JsonObject user = param("mid") == null ? null : Store.user(param("mid"));
		if (user == null || !user.has("oauth_token") || !user.get("oauth_token").getAsString().equals(param("oauth_token"))) {
			return null;
		}
		return user;
	}

	private void add(String name, String value) {
		if (!params.containsKey(name)) {
			params.put(name, new ArrayList<String>());
		}
		params.get(name).add(value);
	}

	private void addForm(String form) throws Exception {
		if (form == null) {
			return;
		}
		for (String pair : form.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			add(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
	}

	/** Parts lie between "--boundary" lines: headers, an empty line, the content, then CRLF. */
	private void addMultipart(byte[] body, byte[] boundary) {
		int at = indexOf(body, boundary, 0);
		while (at >= 0) {
			int start = at + boundary.length + 2; // past the boundary and its CRLF ("--" after the last)
			int next = indexOf(body, boundary, start);
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (next < 0 || headersEnd < 0 || headersEnd > next) {
				return;
			}
			String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
			int from = headersEnd + 4;
			int to = Math.max(from, next - 2); // the CRLF before the next boundary
			Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(headers);
			Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
			if (name.find()) {
				byte[] content = new byte[to - from];
				System.arraycopy(body, from, content, 0, content.length);
				if (fileName.find()) {
					files.put(name.group(1), new Part(fileName.group(1), content));
				} else {
					add(name.group(1), new String(content, StandardCharsets.UTF_8));
				}
			}
			at = next;
		}
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		outer: for (int i = from; i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (data[i + j] != what[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
