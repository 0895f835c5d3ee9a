package com.sytetec.stub.server;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Method;
import fi.iki.elonen.NanoHTTPD.Response;
import fi.iki.elonen.NanoWSD;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.BindException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for every server the app talks to, run inside the test JVM on 127.0.0.1 (port 80, and
 * 443 for the HTTPS hosts): the REST API (api.radio.example, dev.radio.example/apid/, see Api), the
 * web site with its Alipay signing and share pages, the push server (push.example), Qiniu's upload
 * host (up.qiniu.com) and the image hosts that serve the stored files, the music APIs (YysSDK's
 * music and KTV hosts, Xiami, Douban; see Music), WeChat's OAuth host and the Rainbow websocket
 * (ws://connectd.musicapp.example/connect/, see Rainbow; socket routes are added through socket()).
 * <p>
 * The hosts file src/test/resources/hosts points the code's host names here; requests are routed
 * by their Host header. Data lives in memory: every answer comes from what clients sent before,
 * plus the catalogues such a server keeps (gifts, grades, plans, tasks, songs).
 */
public final class StubServer {

	static final String IMG = "http://img.radio.example/";
	/** Rows by table name; each row has an int "id". Requests are served one at a time on this map. */
	static final Map<String, List<JSONObject>> tables = new HashMap<>();
	private static final Map<String, Integer> ids = new HashMap<>();
	/** Uploaded and catalogue files by key, served by the image hosts. */
	static final Map<String, byte[]> files = new ConcurrentHashMap<>();
	/** Websocket handlers by host + path, e.g. "connectd.musicapp.example/connect/". */
	static final Map<String, Function<IHTTPSession, NanoWSD.WebSocket>> sockets = new ConcurrentHashMap<>();
	/** The key of publickey/ (passwords) and of the site's Alipay signing. */
	static final KeyPair rsa;
	private static boolean started;

	static {
		try {
			KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
			g.initialize(1024);
			rsa = g.generateKeyPair();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Starts the server once per JVM. A port already taken (by the server started from another
	 * Robolectric sandbox of this JVM) counts as started.
	 */
	public static synchronized void start() {
		if (started) {
			return;
		}
		started = true;
		Rainbow.start();
		Rooms.start();
		RoomMusic.start();
		VoiceServer.start();
		try {
			new Http(80).start(0, true);
			Music.SONGS.length(); // loads the catalogues (Music's and Api's), which store their files
			Http https = new Http(443);
			https.makeSecure(tls(), null);
			https.start(0, true);
		} catch (BindException e) {
			// served already
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Serves a websocket route, e.g. socket("connectd.musicapp.example/connect/", MySocket::new).
	 * Routes are added by the server's own code when it starts: a test in another Robolectric
	 * sandbox has its own copy of this class, and only the first copy serves.
	 */
	public static void socket(String hostAndPath, Function<IHTTPSession, NanoWSD.WebSocket> handler) {
		sockets.put(hostAndPath, handler);
	}

	/**
	 * The last SMS code sent to a mobile by sms/getcode/, or null: the phone's inbox, kept in a
	 * system property so that tests in any Robolectric sandbox of the JVM can read it.
	 */
	public static String smsCode(String mobile) {
		return System.getProperty("stub.server.sms." + mobile);
	}

	/**
	 * A self-signed certificate for the HTTPS hosts made by the JDK's keytool; this JVM's clients
	 * are set to trust it.
	 */
	private static SSLServerSocketFactory tls() throws Exception {
		File ks = File.createTempFile("stub-server", ".p12");
		ks.delete();
		char[] pass = "stubserver".toCharArray();
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-keyalg", "RSA", "-alias", "stub", "-dname", "CN=stub-server", "-validity", "3650",
				"-ext", "SAN=dns:api.douban.com,dns:api.weixin.qq.com", "-storetype", "PKCS12",
				"-keystore", ks.getPath(), "-storepass", new String(pass)).redirectErrorStream(true).start();
		p.getInputStream().readAllBytes();
		p.waitFor();
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(ks)) {
			store.load(in, pass);
		}
		ks.delete();
		KeyStore trusted = KeyStore.getInstance("PKCS12");
		trusted.load(null, null);
		trusted.setCertificateEntry("stub", store.getCertificate("stub"));
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trusted);
		SSLContext client = SSLContext.getInstance("TLS");
		client.init(null, tmf.getTrustManagers(), null);
		SSLContext.setDefault(client);
		HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(store, pass);
		return NanoHTTPD.makeSSLSocketFactory(store, kmf);
	}

	static String host(IHTTPSession s) {
		String h = s.getHeaders().getOrDefault("host", "");
		return h.contains(":") ? h.substring(0, h.indexOf(':')) : h;
	}

	private static Response route(Req r) throws Exception {
		switch (r.host) {
		case "api.radio.example":
			return Api.serve(r);
		case "dev.radio.example":
			if (r.path.startsWith("apid/")) {
				r.path = r.path.substring(5);
				return Api.serve(r);
			}
			return site(r);
		case "radio.example":
		case "musicapp.example":
		case "songpick.example":
			return site(r);
		case "push.example":
			return push(r);
		case "up.qiniu.com":
			return upload(r);
		case "api.weixin.qq.com":
			// no WeChat app hands out authorisation codes here, so every code is invalid
			return json(200, new JSONObject().put("errcode", 40029).put("errmsg", "invalid code"));
		default:
			return r.host.startsWith("img.") ? file(r) : Music.serve(r);
		}
	}

	/** A stored file by its key (a "!s" / "!m" style suffix is ignored), whole or one byte range. */
	private static Response file(Req r) {
		String key = r.path.replaceFirst("!.*", "");
		byte[] file = files.get(key);
		if (file == null) {
			return text(404, NanoHTTPD.MIME_PLAINTEXT, "no such file");
		}
		Matcher range = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(r.headers.getOrDefault("range", ""));
		int from = 0, to = file.length - 1;
		if (range.matches()) {
			from = Integer.parseInt(range.group(1));
			to = range.group(2).isEmpty() ? to : Math.min(to, Integer.parseInt(range.group(2)));
			if (from > to) {
				return text(416, NanoHTTPD.MIME_PLAINTEXT, "bad range");
			}
		}
		Response out = NanoHTTPD.newFixedLengthResponse(range.matches() ? Response.Status.PARTIAL_CONTENT
				: Response.Status.OK, NanoHTTPD.getMimeTypeForFile(key), new ByteArrayInputStream(file, from, to - from + 1),
				to - from + 1);
		if (range.matches()) {
			out.addHeader("Content-Range", "bytes " + from + "-" + to + "/" + file.length);
		}
		return out;
	}

	/** Qiniu's form upload: a token handed out by qiniuuploadtoken/, the key and the file. */
	private static Response upload(Req r) throws Exception {
		String token = r.p("token");
		JSONObject t = one("uptoken", row -> token.equals(row.optString("token")));
		if (t == null || t.optLong("deadline") < Api.now()) {
			return json(400, new JSONObject().put("error", "bad token"));
		}
		if (!r.bodies.containsKey("file")) {
			return json(400, new JSONObject().put("error", "file is empty"));
		}
		byte[] data = Files.readAllBytes(Paths.get(r.bodies.get("file")));
		StringBuilder hash = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) {
			hash.append(String.format("%02x", b));
		}
		String key = r.p("key").isEmpty() ? hash.toString() : r.p("key");
		files.put(key, data);
		return json(200, new JSONObject().put("key", key).put("hash", hash));
	}

	/** The push server: a device token is registered for a user, or resigned. */
	private static Response push(Req r) throws Exception {
		rows("push").removeIf(row -> r.p("token").equals(row.optString("token")));
		if (r.path.equals("api/register/")) {
			add("push", new JSONObject(r.params));
		} else if (!r.path.equals("api/resign/")) {
			return text(404, NanoHTTPD.MIME_PLAINTEXT, "not found");
		}
		return json(200, new JSONObject().put("result", 1));
	}

	/** The web site: Alipay order signing, the grade help pages and the share pages. */
	private static Response site(Req r) throws Exception {
		String[] part = r.path.split("/");
		if (r.path.equals("gc/alipaysign/")) {
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initSign(rsa.getPrivate());
			sig.update(r.p("words").getBytes("UTF-8"));
			String signed = Base64.getEncoder().encodeToString(sig.sign());
			return json(200, new JSONObject().put("data", new JSONObject().put("en_words", signed)));
		}
		if (r.path.equals("gc/alipaycb/")) {
			// Alipay's notice that an order was paid: the plan's coins go to its buyer once (the
			// billing stand-ins never pay, so only a test sends it)
			JSONObject order = get("order", r.p("out_trade_no"));
			if (order != null && order.optString("status").equals("unpaid") && r.p("trade_status").equals("TRADE_SUCCESS")) {
				JSONObject u = get("user", order.optInt("user_id"));
				u.put("score", u.optLong("score") + Api.item(Api.PLANS, order.optString("plan_id")).optLong("cost"));
				order.put("status", "paid");
			}
			return text(200, NanoHTTPD.MIME_PLAINTEXT, "success");
		}
		StringBuilder body = new StringBuilder();
		String title = null;
		if (r.path.equals("help_charming/") || r.path.equals("help_treasure/")) {
			title = r.path.startsWith("help_charming") ? "魅力等级" : "财富等级";
			JSONArray grades = Api.grades(r.path.startsWith("help_charming") ? 0 : 1);
			for (int i = 0; i < grades.length(); i++) {
				JSONObject o = grades.optJSONObject(i);
				body.append("<p>").append(o.optString("name")).append(": ").append(o.optLong("min_value"))
						.append(" - ").append(o.optLong("max_value")).append("</p>");
			}
		} else if (part.length == 2) {
			JSONObject row = get(part[0].equals("impression") ? "user" : part[0], part[1]);
			title = row == null ? null : row.optString(row.has("title") ? "title" : row.has("name") ? "name" : "first_name");
			if (row != null && part[0].equals("impression")) {
				for (JSONObject i : find("impression", i -> i.optInt("user_id") == row.optInt("id"))) {
					body.append("<p>").append(i.optString("tag")).append("</p>");
				}
			}
		}
		if (title == null) {
			return text(404, NanoHTTPD.MIME_HTML, "<html><body>404</body></html>");
		}
		return text(200, NanoHTTPD.MIME_HTML, "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
				+ title + "</h1>" + body + "</body></html>");
	}

	static Response text(int status, String mime, String text) {
		return NanoHTTPD.newFixedLengthResponse(Response.Status.lookup(status), mime + "; charset=utf-8", text);
	}

	static Response json(int status, Object body) {
		return text(status, "application/json", body.toString());
	}

	/** A small one-colour PNG, the catalogue's pictures. */
	static byte[] png(int rgb) {
		BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 48 * 48; i++) {
			image.setRGB(i % 48, i / 48, rgb);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	// the in-memory tables

	static List<JSONObject> rows(String table) {
		return tables.computeIfAbsent(table, t -> new ArrayList<>());
	}

	/** Adds a row with the next id of its table (ids are not reused). */
	static JSONObject add(String table, JSONObject row) {
		rows(table).add(Api.set(row, "id", ids.merge(table, 1, Integer::sum)));
		return row;
	}

	static List<JSONObject> find(String table, Predicate<JSONObject> where) {
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject row : rows(table)) {
			if (where.test(row)) {
				found.add(row);
			}
		}
		return found;
	}

	static JSONObject one(String table, Predicate<JSONObject> where) {
		List<JSONObject> found = find(table, where);
		return found.isEmpty() ? null : found.get(0);
	}

	static JSONObject get(String table, Object id) {
		return one(table, r -> r.optString("id").equals(String.valueOf(id)));
	}

	/** The HTTP(S) listener; websocket requests go to the routes of socket(). */
	private static final class Http extends NanoWSD {

		Http(int port) {
			super("127.0.0.1", port);
		}

		@Override
		public Response serve(IHTTPSession s) {
			if (isWebsocketRequested(s) && !sockets.containsKey(host(s) + s.getUri())) {
				return text(404, NanoHTTPD.MIME_PLAINTEXT, "no socket here");
			}
			return super.serve(s);
		}

		@Override
		protected WebSocket openWebSocket(IHTTPSession s) {
			return sockets.get(host(s) + s.getUri()).apply(s);
		}

		@Override
		protected boolean useGzipWhenAccepted(Response r) {
			return false;
		}

		@Override
		protected Response serveHttp(IHTTPSession s) {
			Map<String, String> bodies = new HashMap<>();
			try {
				if (s.getMethod() == Method.POST) {
					s.parseBody(bodies);
				}
				Req r = new Req(host(s), s.getMethod().name(), s.getUri().replaceFirst("^/+", ""),
						s.getParms(), s.getHeaders(), bodies);
				synchronized (tables) {
					return route(r);
				}
			} catch (Exception e) {
				e.printStackTrace();
				return text(500, NanoHTTPD.MIME_PLAINTEXT, String.valueOf(e));
			}
		}
	}

	/** One request: its host, method, path (no leading slash), parameters, headers and bodies. */
	static final class Req {
		final String host, method;
		String path;
		final Map<String, String> params, headers, bodies;

		Req(String host, String method, String path, Map<String, String> params, Map<String, String> headers,
				Map<String, String> bodies) {
			this.host = host;
			this.method = method;
			this.path = path;
			this.params = new HashMap<>(params);
			this.params.remove("NanoHttpd.QUERY_STRING");
			this.headers = headers;
			this.bodies = bodies;
		}

		/** A parameter, "" when missing. */
		String p(String name) {
			return params.getOrDefault(name, "");
		}
	}
}
