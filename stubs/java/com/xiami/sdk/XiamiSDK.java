// Stand-in for the Xiami SDK client (com.xiami.sdk.XiamiSDK): asks the stand-in music routes
// (GET http://api.xiami.com/api/ with method Search.songs or Songs.getTrackDetail, answering
// {"status":"ok","data":...}; described under "Xiami music routes" in the project's protocol
// notes) on a worker thread and hands the songs to the callback on the main thread. The code is the
// HTTP status, or -1 when the host could not be reached; a failure hands over null.
package com.xiami.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.xiami.sdk.callback.OnlineSongCallback;
import com.xiami.sdk.callback.OnlineSongsCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XiamiSDK {
	private static final String API = "http://api.xiami.com/api/";

	private final String key;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private interface Reply {
		void done(int code, JSONObject data);
	}

	public XiamiSDK(Context context, String key, String secret) {
		this.key = key;
	}

	public void searchSong(String keyword, int pageSize, int page, final OnlineSongsCallback callback) {
		ask("Search.songs&key=" + encode(keyword) + "&limit=" + pageSize + "&page=" + page, (code, data) -> {
			JSONArray found = data == null ? null : data.optJSONArray("songs");
			List<OnlineSong> songs = null;
			if (found != null) {
				songs = new ArrayList<OnlineSong>();
				for (int i = 0; i < found.length(); i++) {
					songs.add(new OnlineSong(found.optJSONObject(i)));
				}
			}
			callback.onResponse(code, songs);
		});
	}

	public void findSongById(long songId, final OnlineSongCallback callback) {
		ask("Songs.getTrackDetail&id=" + songId, (code, data) -> callback.onResponse(code, data == null ? null : new OnlineSong(data)));
	}

	private void ask(final String method, final Reply reply) {
		new Thread(() -> {
			int code = -1;
			JSONObject data = null;
			try {
				HttpURLConnection c = (HttpURLConnection) new URL(API + "?api_key=" + encode(key) + "&method=" + method).openConnection();
				code = c.getResponseCode();
				if (code == 200) {
					JSONObject json = new JSONObject(read(c.getInputStream()));
					data = "ok".equals(json.optString("status")) ? json.optJSONObject("data") : null;
				}
			} catch (IOException | JSONException e) {
				Log.e("XiamiSDK", "request failed: " + method, e);
			}
			final int status = code;
			final JSONObject result = data;
			handler.post(() -> reply.done(status, result));
		}).start();
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
