package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's backend (the real one cannot be had): http on 127.0.0.1:80 and https on
 * 127.0.0.1:443 (keystore stubs/server/standin.p12), reached through the host names in
 * stubs/server/hosts (the JVM gets -Djdk.net.hosts.file and the keystore as trust store).
 *
 * Tests and the start: StandInServer.start() / stop(); test-only: codeFor(phoneOrEmail) gives the
 * last SMS/e-mail code made for it, credit(uid, amount) adds to a user's balance ("cash"),
 * sentInClear(name) tells whether an oauth_token_secret reached that endpoint over plain http.
 *
 * Writing an endpoint (answers .../Mobile/Index/<name>Action on every host, http and https):
 * - in a class of its area (standin.InfoEndpoints, standin.AccountEndpoints, ...) with a static
 *   register() that calls StandInServer.register("<name>", new Endpoint() {...}); add that
 *   register() call to registerAll() below.
 * - Endpoint.handle(Req) reads req.param(name) (query string, url-encoded form and multipart fields
 *   merged; null if absent), req.all(name), req.file(name) (multipart file: fileName, bytes),
 *   req.user() (the user whose uid is "mid" and whose oauth_token is "oauth_token", or null), and
 *   returns Endpoint.ok(data), Endpoint.ok(data, msg) or Endpoint.fail(code, msg) (code 1000 is
 *   success; data: a Gson JsonElement or any object Gson serializes).
 * - Store (seeded at each start from stubs/server/data.json: {"<table>": [record, ...], ...}, the
 *   records Gson JsonObjects): Store.table(name) (the live list; a new name gives an empty table),
 *   Store.find(table, field, value), Store.user(uid), Store.nextId(table, field),
 *   Store.newCode(phoneOrEmail) (makes and logs a code), Store.codeFor(phoneOrEmail). Add new
 *   tables and records to data.json; users: uid, mobile, email, password, nickname, sex
 *   (male/female), cash ("0.00"), userface, signature, type (1 student, 2 teacher).
 * Handlers run one at a time (under the Store lock). An unknown name answers a failure and is
 * printed to stderr. GET /img/<anything> on every host answers a small PNG; GET /video/<name> a
 * lesson's file (CourseEndpoints.serveVideo).
 */
public class StandInServer {

	/** The key every response is DES-encrypted with (its first 8 bytes), as the app decodes it. */
	private static final String KEY = "YOUR_KEY";
	private static final String DIR = "stubs/server/";
	private static final Pattern ACTION = Pattern.compile("/Mobile/Index/(\\w+)Action(&|$)");
	private static final Map<String, Endpoint> ENDPOINTS = new HashMap<String, Endpoint>();
	private static final Set<String> SENT_IN_CLEAR = new HashSet<String>();

	private static HttpServer http;
	private static HttpsServer https;
	private static ExecutorService executor;

	private static void registerAll() {
		InfoEndpoints.register();
		AccountEndpoints.register();
		CourseEndpoints.register();
		QuestionEndpoints.register();
		PayEndpoints.register();
		PostersEndpoints.register();
		ExamEndpoints.register();
		TeachingEndpoints.register();
		ClassEndpoints.register();
		MainEndpoints.register();
	}

	public static void register(String name, Endpoint endpoint) {
		synchronized (Store.class) {
			ENDPOINTS.put(name, endpoint);
		}
	}

	/** Starts (or restarts) the stand-in with a store freshly seeded from the data file. */
	public static synchronized void start() throws Exception {
		stop();
		synchronized (Store.class) {
			Store.load(DIR + "data.json");
			ENDPOINTS.clear();
			SENT_IN_CLEAR.clear();
			registerAll();
		}
		KeyStore ks = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(DIR + "standin.p12");
		try {
			ks.load(in, "changeit".toCharArray());
		} finally {
			in.close();
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "changeit".toCharArray());
		// Conscrypt: a JDK-provider context made before Robolectric's sandbox fails the app's handshakes
		SSLContext ssl = SSLContext.getInstance("TLS", org.conscrypt.Conscrypt.newProvider());
		ssl.init(kmf.getKeyManagers(), null, null);

		HttpHandler handler = new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) {
				try {
					serve(ex);
				} catch (Throwable e) {
					e.printStackTrace();
				} finally {
					ex.close();
				}
			}
		};
		executor = Executors.newCachedThreadPool();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		http.createContext("/", handler);
		http.setExecutor(executor);
		https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/", handler);
		https.setExecutor(executor);
		http.start();
		https.start();
	}

	public static synchronized void stop() {
		if (http != null) {
			http.stop(0);
			https.stop(0);
			executor.shutdownNow();
			http = null;
			https = null;
		}
	}

	/** The last SMS/e-mail code the stand-in made for this phone number or e-mail address, or null. */
	public static String codeFor(String account) {
		synchronized (Store.class) {
			return Store.codeFor(account);
		}
	}

	/** Adds amount to the balance ("cash") of the user with this uid. */
	public static void credit(int uid, double amount) {
		synchronized (Store.class) {
			JsonObject user = Store.user(String.valueOf(uid));
			BigDecimal cash = new BigDecimal(user.get("cash").getAsString()).add(BigDecimal.valueOf(amount));
			user.addProperty("cash", cash.setScale(2, RoundingMode.HALF_UP).toPlainString());
		}
	}

	/** Whether a request to .../<name>Action carried an oauth_token_secret over plain http. */
	public static boolean sentInClear(String name) {
		synchronized (Store.class) {
			return SENT_IN_CLEAR.contains(name);
		}
	}

	private static void serve(HttpExchange ex) throws Exception {
		String path = ex.getRequestURI().getRawPath();
		if (path.startsWith("/img/")) {
			BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
			int rgb = new Color(path.hashCode() & 0xffffff).brighter().getRGB();
			for (int x = 0; x < 16; x++) {
				for (int y = 0; y < 16; y++) {
					img.setRGB(x, y, rgb);
				}
			}
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(img, "png", png);
			send(ex, "image/png", png.toByteArray());
			return;
		}
		if (path.startsWith("/video/")) {
			CourseEndpoints.serveVideo(ex, path);
			return;
		}
		Req req = new Req(ex);
		Matcher m = ACTION.matcher(path);
		JsonObject result;
		synchronized (Store.class) {
			Endpoint endpoint = m.find() ? ENDPOINTS.get(m.group(1)) : null;
			if (endpoint != null && !(ex instanceof HttpsExchange) && req.param("oauth_token_secret") != null) {
				SENT_IN_CLEAR.add(m.group(1));
			}
			if (endpoint == null) {
				System.err.println("[standin] no endpoint for " + ex.getRequestMethod() + " " + ex.getRequestURI());
				result = Endpoint.fail(4004, "接口不存在");
			} else {
				try {
					result = endpoint.handle(req);
				} catch (Exception e) {
					e.printStackTrace();
					result = Endpoint.fail(5000, "服务器错误");
				}
			}
		}
		result.addProperty("serverTime", String.valueOf(System.currentTimeMillis() / 1000));
		send(ex, "text/plain; charset=UTF-8", encode(result.toString()).getBytes("UTF-8"));
	}

	/** DES/ECB/PKCS5Padding with the key's first 8 bytes, then Base64. */
	private static String encode(String json) throws Exception {
		byte[] key = new byte[8];
		System.arraycopy(KEY.getBytes("UTF-8"), 0, key, 0, 8);
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)));
		return Base64.getEncoder().encodeToString(cipher.doFinal(json.getBytes("UTF-8")));
	}

	private static void send(HttpExchange ex, String type, byte[] body) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
