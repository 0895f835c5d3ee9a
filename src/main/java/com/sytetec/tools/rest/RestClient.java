package com.sytetec.tools.rest;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.sytetec.utils.encrypt.MD5;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Sends requests to one REST host on a background thread and hands the reply to a
 * RestCallback.OnResponseCallback on the main thread.
 * <p>
 * Every request carries the fields of the default header. GET parameters go in the query string,
 * POST parameters as an application/x-www-form-urlencoded body (UTF-8); the path is appended to
 * the host as given.
 * <p>
 * The reply envelope:
 * <ul>
 * <li>Success: HTTP 2xx with body {"errno":0,"data":&lt;object|array&gt;}. onSuccess gets
 * "data" (a JSONObject or JSONArray), or the whole root when "data" is missing or null. Object
 * payloads also carry "errno":0 themselves, since some callers read it there.</li>
 * <li>A 2xx body whose root is an array, or an object without "errno" (third-party APIs), is
 * handed to onSuccess whole.</li>
 * <li>Error: any other status (400, 403, 404, ...) or a non-zero root "errno", with body
 * {"errno":N,"message":"..."} (room errors may add "data"). onError gets the raw body text.</li>
 * <li>No reply at all (connection failure or timeout): onError gets
 * {"errno":99999,"message":"&lt;reason&gt;"}.</li>
 * </ul>
 * A GET with caching on (doGet's default) also stores each successful body in the cache folder
 * and, on the next request for the same URL, hands the stored payload to onCache before the
 * network reply.
 */
public class RestClient {

	private static final String TAG = "RestClient";
	private static final int TIMEOUT = 15000;
	private static final ExecutorService executor = Executors.newCachedThreadPool();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final File cacheDir;
	private String host = "";
	private boolean debug;
	private RestHeader defaultHeader;

	/**
	 * @param cacheDir where GET replies are cached; null for "rest" in the app's cache folder
	 */
	public RestClient(Context context, File cacheDir) {
		this.cacheDir = cacheDir != null ? cacheDir : new File(context.getCacheDir(), "rest");
	}

	public void setRestHost(String host) {
		this.host = host;
	}

	/** Logs every request and reply. */
	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public void setDefaultHeader(RestHeader header) {
		defaultHeader = header;
	}

	public RestHeader getDefaultHeader() {
		return defaultHeader;
	}

	public <T> void doGet(String path, RestParameter params, RestCallback.OnResponseCallback<T> callback) {
		doGet(path, params, callback, true);
	}

	/**
	 * @param cache whether the reply is cached and the cached one handed to onCache first
	 */
	public <T> void doGet(String path, RestParameter params, RestCallback.OnResponseCallback<T> callback,
			boolean cache) {
		String query = encode(params);
		String url = host + path + (query.length() > 0 ? "?" + query : "");
		send("GET", url, null, callback, cache ? new File(cacheDir, MD5.md5(url)) : null);
	}

	public <T> void doPost(String path, RestParameter params, RestCallback.OnResponseCallback<T> callback) {
		send("POST", host + path, encode(params), callback, null);
	}

	private static String encode(RestParameter params) {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			try {
				for (Map.Entry<String, String> e : params.toMap().entrySet()) {
					if (sb.length() > 0) {
						sb.append('&');
					}
					sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(e.getValue(), "UTF-8"));
				}
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return sb.toString();
	}

	private <T> void send(final String method, final String url, final String body,
			final RestCallback.OnResponseCallback<T> callback, final File cacheFile) {
		final Map<String, String> headers = defaultHeader != null ? defaultHeader.toMap() : null;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				if (cacheFile != null && cacheFile.exists()) {
					try {
						Object cached = payload(200, read(new FileInputStream(cacheFile)));
						if (cached != null) {
							post(callback, 0, cached);
						}
					} catch (IOException e) {
						Log.w(TAG, "cache " + cacheFile, e);
					}
				}
				int status;
				String reply;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					conn.setRequestMethod(method);
					if (headers != null) {
						for (Map.Entry<String, String> e : headers.entrySet()) {
							conn.setRequestProperty(e.getKey(), e.getValue());
						}
					}
					if (body != null) {
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type",
								"application/x-www-form-urlencoded; charset=UTF-8");
						OutputStream out = conn.getOutputStream();
						out.write(body.getBytes("UTF-8"));
						out.close();
					}
					status = conn.getResponseCode();
					reply = read(status < 400 ? conn.getInputStream() : conn.getErrorStream());
					conn.disconnect();
				} catch (IOException e) {
					status = 0;
					reply = "{\"errno\":99999,\"message\":" + JSONObject.quote(String.valueOf(e)) + "}";
				}
				if (debug) {
					Log.d(TAG, method + " " + url + (body != null ? " " + body : "") + " -> " + status + " " + reply);
				}
				Object data = payload(status, reply);
				if (data == null) {
					post(callback, 2, reply);
					return;
				}
				if (cacheFile != null) {
					try {
						cacheFile.getParentFile().mkdirs();
						FileOutputStream out = new FileOutputStream(cacheFile);
						out.write(reply.getBytes("UTF-8"));
						out.close();
					} catch (IOException e) {
						Log.w(TAG, "cache " + cacheFile, e);
					}
				}
				post(callback, 1, data);
			}
		});
	}

	/**
	 * The success payload of a reply, or null when it is an error (see the class comment).
	 */
	static Object payload(int status, String reply) {
		if (status / 100 != 2) {
			return null;
		}
		try {
			Object root = new JSONTokener(reply).nextValue();
			if (root instanceof JSONArray) {
				return root;
			}
			if (!(root instanceof JSONObject)) {
				return null;
			}
			JSONObject object = (JSONObject) root;
			if (!object.has("errno")) {
				return object;
			}
			if (object.getInt("errno") != 0) {
				return null;
			}
			return object.isNull("data") ? object : object.get("data");
		} catch (JSONException e) {
			return null;
		}
	}

	private static String read(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}

	/**
	 * kind: 0 cache, 1 success, 2 error. A null callback (logout passes one) hears nothing.
	 */
	private <T> void post(final RestCallback.OnResponseCallback<T> callback, final int kind, final Object value) {
		if (callback == null) {
			return;
		}
		handler.post(new Runnable() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				if (kind == 0) {
					callback.onCache((T) value);
				} else if (kind == 1) {
					callback.onSuccess((T) value);
				} else {
					callback.onError((String) value);
				}
			}
		});
	}
}
