package com.sytetec.music.ui;

import static com.sytetec.music.ui.TopicFixtures.data;
import static com.sytetec.music.ui.TopicFixtures.until;

import android.os.Environment;

import com.sytetec.music.Singletons;
import com.sytetec.music.api.ApiClient;
import com.sytetec.music.api.RoomManager;
import com.sytetec.music.api.UserManager;
import com.sytetec.music.instant.callback.RainbowManager;
import com.sytetec.rainbow.RainbowClient;
import com.sytetec.rainbow.listener.ClientListener;
import com.sytetec.rainbow.net.RainbowCallbackBase;
import com.sytetec.rainbow.protocol.Protocol.QosLevel;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * What the room music and room setting tests share: VIP accounts with their rooms made through the
 * app's ApiClient, the app's own Rainbow connection in a room, and another user on his own socket.
 */
class RoomFixtures {

	/** Drops the app's singletons (a fresh App each test) and its socket. */
	static void reset() throws Exception {
		Field socket = RainbowManager.class.getDeclaredField("instance");
		socket.setAccessible(true);
		RainbowManager last = (RainbowManager) socket.get(null);
		Singletons.reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		for (String c : new String[] { "api.CacheManager", "api.RoomManager", "api.RoomManager2", "api.RoomMusicManager",
				"api.UploadManager", "instant.callback.RainbowManager", "instant.callback.InstantMessageManager" }) {
			Field f = Class.forName("com.sytetec.music." + c).getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		// its log goes to the new cache folder, on the storage now mounted
		if (last != null) {
			last.disconnect();
		}
	}

	/** Coins of a plan paid through Alipay (its paid notice sent as Alipay would). */
	@SuppressWarnings("unchecked")
	static void pay(String plan) throws Exception {
		JSONObject order = data(cb -> ApiClient.getInstance().createOrder(plan, cb));
		post("http://radio.example/gc/alipaycb/", "out_trade_no=" + order.getString("id") + "&trade_status=TRADE_SUCCESS");
	}

	/** A new account, logged in, with a month of VIP bought with all its coins. */
	@SuppressWarnings("unchecked")
	static JSONObject vip(String name) throws Exception {
		JSONObject user = TopicFixtures.register(name);
		pay("2");
		data(cb -> ApiClient.getInstance().purchasePlan("1", null, cb));
		return user;
	}

	/** The logged-in VIP's room, opened under this name, and known to the app as his. */
	@SuppressWarnings("unchecked")
	static JSONObject room(String name) throws Exception {
		JSONObject room = data(cb -> ApiClient.getInstance().getRoomInfo(cb));
		JSONObject open = data(cb -> ApiClient.getInstance().updateRoomSetting(room.getString("id"), name, null, null, cb));
		UserManager.getInstance().saveRoom(open);
		return open;
	}

	/** The app's user enters a room over the app's own socket. */
	static void enter(String roomId) throws Exception {
		// made first, as the app has it by then: the socket's connect callback asks for it too
		RoomManager rooms = RoomManager.getInstance();
		RainbowManager.getInstance().connect();
		until(() -> RainbowManager.getInstance().isConnected());
		JSONObject[] joined = new JSONObject[1];
		rooms.joinRoom(roomId, null, new RoomManager.RoomDataListener() {
			public void onError(int code, String message) { throw new AssertionError(code + " " + message); }
			public void onResult(JSONObject result) { joined[0] = result; }
			public void onData(JSONObject result) {}
		});
		until(() -> joined[0] != null);
	}

	static String post(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** Another user on his own Rainbow socket: requests and the pushes he gets. */
	static class Peer {
		final JSONObject user;
		final BlockingQueue<String> pushes = new LinkedBlockingQueue<String>();
		final RainbowClient client;

		Peer(JSONObject user) throws Exception {
			this.user = user;
			boolean[] open = new boolean[1];
			client = new RainbowClient.Builder().setToken("ws://connectd.musicapp.example/connect/").setRetries(10000)
					.setListener(new ClientListener() {
						public String onRainbowMessage(int type, String body) {
							pushes.add(type + " " + body);
							return null;
						}
						public void onRainbowConnect() { open[0] = true; }
						public void onRainbowDisconnect(int code, String reason) {}
						public void onRainbowConnectionError(String message) {}
						public void onRainbowLog(String message) {}
					}).build();
			Map<String, String> h = new HashMap<String, String>();
			h.put("X-USERNAME", user.getString("username"));
			h.put("X-PWD", user.getString("pwd"));
			client.setHeaders(h);
			client.connect();
			until(() -> open[0]);
		}

		/** The reply of one request, which must succeed. */
		JSONObject request(int type, JSONObject body) throws Exception {
			BlockingQueue<String> reply = new LinkedBlockingQueue<String>();
			client.send(new byte[] { (byte) (type >> 8), (byte) type }, body.toString().getBytes(StandardCharsets.UTF_8),
					QosLevel.QOS_ONLY_ONES, new RainbowCallbackBase() {
						public void onResponse(String response) { reply.add(response); }
						public void onNotConnected() { reply.add("{\"errno\":99999}"); }
					});
			JSONObject answer = new JSONObject(reply.poll(10, TimeUnit.SECONDS));
			if (answer.getInt("errno") != 0) {
				throw new AssertionError(answer.toString());
			}
			return answer;
		}

		/** The body of the next push of this type. */
		JSONObject push(int type) throws Exception {
			for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end;) {
				String p = pushes.poll(100, TimeUnit.MILLISECONDS);
				if (p != null && p.startsWith(type + " ")) {
					return new JSONObject(p.substring(p.indexOf(' ') + 1));
				}
			}
			throw new AssertionError("no push " + type);
		}
	}
}
