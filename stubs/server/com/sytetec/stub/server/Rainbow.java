package com.sytetec.stub.server;

import static com.sytetec.stub.server.Api.obj;
import static com.sytetec.stub.server.Api.set;
import static com.sytetec.stub.server.StubServer.add;
import static com.sytetec.stub.server.StubServer.find;
import static com.sytetec.stub.server.StubServer.get;
import static com.sytetec.stub.server.StubServer.one;
import static com.sytetec.stub.server.StubServer.rows;

import com.sytetec.rainbow.protocol.Packet;
import com.sytetec.rainbow.util.CodecUtil;
import com.sytetec.stub.server.Api.Fail;

import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoWSD;
import fi.iki.elonen.NanoWSD.WebSocketFrame;
import fi.iki.elonen.NanoWSD.WebSocketFrame.CloseCode;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The Rainbow websocket (ws://connectd.musicapp.example/connect/): binary frames laid out as
 * com.sytetec.rainbow.protocol.Packet says, the message type in the payload and JSON in the header.
 * The caller is the user of the handshake's X-USERNAME and X-PWD. Each request type has a handler
 * (on(type, handler)); its answer, or {"errno","message"} for an Api.Fail, is the reply. A resent
 * request (same id) gets the same reply again and is not run twice; an only-once id is forgotten
 * when the client releases it. push(user, type, body) sends a push to every socket of a user.
 * <p>
 * One-to-one chat (requests 0-13, pushes 14-18): messages, the five-minute sessions a gift opens
 * (the "session" table: user_id, opposite, start_time in seconds, status 0 waiting / 1 running /
 * 2 expired, seq growing with each change) and block lists. A second connection of an account from
 * another device (X-DEVICEID) pushes occupy-login (14) to the first.
 */
final class Rainbow extends NanoWSD.WebSocket {

	interface Handler {
		Object run(Rainbow from, JSONObject body) throws Exception;
	}

	static final long SESSION_SECONDS = 300;
	static final Map<Integer, Handler> handlers = new HashMap<>();
	static final List<Rainbow> sockets = new CopyOnWriteArrayList<>();
	private static final AtomicInteger pushIds = new AtomicInteger();
	private static final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "rainbow-sessions");
		t.setDaemon(true);
		return t;
	});
	private static long seq;

	/** The caller, or null when the headers name no user. */
	JSONObject user;
	private final Map<Integer, byte[]> answered = new HashMap<>();

	Rainbow(IHTTPSession s) {
		super(s);
	}

	/** Serves the route and the chat's HTTP half; called by StubServer.start(). */
	static void start() {
		StubServer.socket("connectd.musicapp.example/connect/", Rainbow::new);
		Api.on("POST newmessage/", r -> {
			JSONArray asked = new JSONArray(r.p("messages")), out = new JSONArray();
			String[][] lists = { { "comment", "GET mycomment/", "time" }, { "notice", "GET mynotice/", "time" },
					{ "sys_msg", "GET systemnews/", "create_time" } };
			for (int i = 0; i < asked.length(); i++) {
				for (String[] l : lists) {
					if (l[0].equals(asked.getJSONObject(i).optString("type"))) {
						JSONArray items = (JSONArray) Api.routes.get(l[1]).run(r);
						int count = 0;
						for (int k = 0; k < items.length(); k++) {
							count += Instant.parse(items.getJSONObject(k).getString(l[2])).getEpochSecond() > asked
									.getJSONObject(i).optLong("latest_ts") ? 1 : 0;
						}
						out.put(obj("type", l[0], "count", count));
					}
				}
			}
			return out;
		});
	}

	static void on(int type, Handler h) {
		handlers.put(type, h);
	}

	static void push(int userId, int type, Object body) {
		for (Rainbow s : sockets) {
			if (s.user != null && s.user.optInt("id") == userId) {
				s.push(type, body);
			}
		}
	}

	void push(int type, Object body) {
		send(new Packet(Packet.PUSH, 1, false, pushIds.incrementAndGet(), type(type), utf8(body)));
	}

	@Override
	protected void onOpen() {
		Map<String, String> h = getHandshakeRequest().getHeaders();
		synchronized (StubServer.tables) {
			user = Api.viewer(new StubServer.Req("", "GET", "", new HashMap<>(), h, new HashMap<>()));
			for (Rainbow s : sockets) {
				if (user != null && s.user != null && s.user.optInt("id") == user.optInt("id")
						&& !s.device().equals(device())) {
					s.push(14, obj("login_ts", Api.now()));
				}
			}
			sockets.add(this);
		}
	}

	String device() {
		return getHandshakeRequest().getHeaders().getOrDefault("x-deviceid", "");
	}

	@Override
	protected void onClose(CloseCode code, String reason, boolean remote) {
		sockets.remove(this);
	}

	@Override
	protected void onMessage(WebSocketFrame frame) {
		if (frame.getOpCode() != WebSocketFrame.OpCode.Binary) {
			return;
		}
		Packet p = Packet.decode(frame.getBinaryPayload());
		if (p.kind == Packet.RELEASE) {
			answered.remove(CodecUtil.toInt(p.payload));
		} else if (p.kind == Packet.REQUEST) {
			byte[] reply = answered.get(p.id);
			if (reply == null || p.qos == 0) {
				Object answer;
				synchronized (StubServer.tables) {
					try {
						Handler h = handlers.get(CodecUtil.toInt(p.payload));
						if (user == null) {
							throw new Fail(403, 5001, "请先登录");
						} else if (h == null) {
							throw new Fail(404, 404, "没有这个请求");
						}
						answer = h.run(this, new JSONObject(new String(p.header, StandardCharsets.UTF_8)));
					} catch (Fail f) {
						answer = obj("errno", f.errno, "message", f.getMessage());
					} catch (Exception e) {
						answer = obj("errno", 500, "message", String.valueOf(e));
					}
				}
				reply = new Packet(Packet.REPLY, p.qos, false, p.id, p.payload, utf8(answer)).encode();
				if (p.qos > 0) {
					answered.put(p.id, reply);
				}
			}
			send(reply);
		}
	}

	private void send(Packet p) {
		send(p.encode());
	}

	@Override
	public void send(byte[] frame) {
		try {
			super.send(frame);
		} catch (IOException e) {
			sockets.remove(this);
		}
	}

	@Override
	protected void onPong(WebSocketFrame pong) {
	}

	@Override
	protected void onException(IOException e) {
		sockets.remove(this);
	}

	static byte[] type(int type) {
		return new byte[] { (byte) (type >> 8), (byte) type };
	}

	static byte[] utf8(Object body) {
		return body.toString().getBytes(StandardCharsets.UTF_8);
	}

	// one-to-one chat

	static {
		on(0, (from, b) -> messages(from.id(), b.optLong("latest_time"), false));
		on(1, (from, b) -> obj("is_newcome", messages(from.id(), b.optLong("latest_time"), true).length() > 0));
		on(3, Rainbow::deliver);
		on(6, (from, b) -> {
			JSONObject m = get("message", b.optString("msg_id"));
			if (m == null || m.optInt("receiver") != from.id()) {
				throw new Fail(404, 5001, "消息不存在");
			}
			if (m.optInt("msg_type") == 2 && m.optLong("open_time") == 0) {
				m.put("open_time", Api.now());
				push(m.optInt("sender"), 18, obj("msg_id", m.optInt("id"), "opposite", String.valueOf(from.id()),
						"msg_type", 2));
			}
			return obj("errno", 0);
		});
		on(7, (from, b) -> {
			JSONArray ids = b.optJSONArray("msg_ids"), out = new JSONArray();
			for (int i = 0; ids != null && i < ids.length(); i++) {
				JSONObject m = get("message", ids.optString(i));
				if (m != null && (m.optInt("sender") == from.id() || m.optInt("receiver") == from.id())) {
					out.put(obj("id", m.optInt("id"), "open_time", m.optLong("open_time")));
				}
			}
			return out;
		});
		on(9, (from, b) -> {
			for (JSONObject m : find("message", m -> m.optInt("receiver") == from.id()
					&& m.optString("sender").equals(b.optString("opposite")))) {
				m.put("read", true);
			}
			return obj("errno", 0);
		});
		on(10, (from, b) -> {
			JSONArray out = new JSONArray();
			for (JSONObject s : find("session", s -> s.optInt("user_id") == from.id() || s.optInt("opposite") == from.id())) {
				if (expire(s).optInt("status") != 2) {
					out.put(view(s, from.id()));
				}
			}
			return out;
		});
		on(11, (from, b) -> {
			if (blocked(from.id(), b.optString("opposite")) == null) {
				add("block", obj("user_id", from.id(), "opposite", b.optString("opposite")));
			}
			return obj("errno", 0);
		});
		on(12, (from, b) -> {
			rows("block").remove(blocked(from.id(), b.optString("opposite")));
			return obj("errno", 0);
		});
		on(13, (from, b) -> {
			JSONArray out = new JSONArray();
			for (JSONObject x : find("block", x -> x.optInt("user_id") == from.id())) {
				out.put(obj("opposite", x.optString("opposite")));
			}
			return out;
		});
	}

	int id() {
		return user.optInt("id");
	}

	/** Messages of a user newer than a time (seconds), oldest first; only those to him if asked. */
	static JSONArray messages(int user, long after, boolean toHimOnly) {
		JSONArray out = new JSONArray();
		for (JSONObject m : find("message", m -> m.optLong("created_ts") > after && (m.optInt("receiver") == user
				|| !toHimOnly && m.optInt("sender") == user) && m.optLong("open_time") == 0)) {
			out.put(message(m));
		}
		return out;
	}

	/** Type 3: a message to the opposite, allowed while their session runs or for a VIP. */
	static Object deliver(Rainbow from, JSONObject b) throws Exception {
		JSONObject to = Api.found(get("user", b.optString("opposite")), "用户不存在"), s = session(from.id(), to.optInt("id"));
		int type = Integer.parseInt(b.optString("msg_type", "0"));
		if (type == 0) {
			Api.prohibit(b.optString("content"));
		}
		if (blocked(to.optInt("id"), String.valueOf(from.id())) != null) {
			throw new Fail(400, 5003, "对方拒收了你的消息");
		} else if ((s == null || expire(s).optInt("status") == 2) && !Api.vip(from.user)) {
			throw new Fail(400, 5002, "会话已过期");
		}
		JSONObject m = message(store(from.id(), to.optInt("id"), type, b.optString("content")));
		push(to.optInt("id"), 17, new JSONArray().put(m));
		for (Rainbow other : sockets) {
			if (other != from && other.user != null && other.id() == from.id()) {
				other.push(17, new JSONArray().put(m));
			}
		}
		return m;
	}

	static JSONObject store(int sender, int receiver, int type, String content) {
		return add("message", obj("msg_type", type, "created_ts", Api.now(), "sender", sender, "receiver", receiver,
				"content", content, "open_time", 0, "read", false));
	}

	static JSONObject message(JSONObject m) {
		return obj("id", m.optInt("id"), "msg_type", m.optInt("msg_type"), "created_ts", m.optLong("created_ts"),
				"sender", m.optString("sender"), "receiver", m.optString("receiver"), "content", m.optString("content"));
	}

	/**
	 * A gift from one user to another: the gift's picture as a chat message and a new five-minute
	 * session, pushed to both; the reply fields "session" and "message" (JSON text) for the sender.
	 */
	static JSONObject gift(JSONObject from, JSONObject to, JSONObject gift) {
		int a = from.optInt("id"), b = to.optInt("id");
		JSONObject m = message(store(a, b, 3, obj("thumbnail", gift.optString("thumbnail"), "url",
				gift.optString("picture"), "width", 240, "height", 240).toString()));
		push(b, 17, new JSONArray().put(m));
		JSONObject old = session(a, b), s = old != null ? old : add("session", obj("user_id", a, "opposite", b));
		long start = Api.now();
		change(set(s, "start_time", start, "status", 1));
		timer.schedule(() -> {
			synchronized (StubServer.tables) {
				if (s.optLong("start_time") == start) {
					expire(s);
				}
			}
		}, SESSION_SECONDS, TimeUnit.SECONDS);
		return obj("session", view(s, a).toString(), "message", m.toString());
	}

	static JSONObject session(int a, int b) {
		return one("session", s -> s.optInt("user_id") == a && s.optInt("opposite") == b
				|| s.optInt("user_id") == b && s.optInt("opposite") == a);
	}

	/** A running session past its five minutes turns expired (and both are told). */
	static JSONObject expire(JSONObject s) {
		if (s.optInt("status") == 1 && Api.now() - s.optLong("start_time") >= SESSION_SECONDS) {
			change(set(s, "status", 2));
		}
		return s;
	}

	/** A new status: a higher seq, pushed to both sides (15). */
	static void change(JSONObject s) {
		seq = Math.max(seq + 1, System.currentTimeMillis());
		set(s, "seq", seq);
		push(s.optInt("user_id"), 15, view(s, s.optInt("user_id")));
		push(s.optInt("opposite"), 15, view(s, s.optInt("opposite")));
	}

	/** The session as one side sees it. */
	static JSONObject view(JSONObject s, int side) {
		int other = s.optInt("user_id") == side ? s.optInt("opposite") : s.optInt("user_id");
		return obj("opposite", String.valueOf(other), "start_time", s.optLong("start_time"), "status",
				s.optInt("status"), "seq", String.valueOf(s.optLong("seq")));
	}

	static JSONObject blocked(int user, String opposite) {
		return one("block", x -> x.optInt("user_id") == user && x.optString("opposite").equals(opposite));
	}

	/** Tells a user of a new comment, notice or system message (16). */
	static void newMsg(int user, String type, String content) {
		push(user, 16, obj("type", type, "content", content, "created_time", Api.iso(Api.now())));
	}
}
