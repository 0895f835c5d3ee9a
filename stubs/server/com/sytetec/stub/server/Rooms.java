package com.sytetec.stub.server;

import static com.sytetec.stub.server.Api.obj;
import static com.sytetec.stub.server.Api.set;
import static com.sytetec.stub.server.Rainbow.on;
import static com.sytetec.stub.server.StubServer.add;
import static com.sytetec.stub.server.StubServer.find;
import static com.sytetec.stub.server.StubServer.get;
import static com.sytetec.stub.server.StubServer.one;

import com.sytetec.stub.server.Api.Fail;

import java.time.LocalDate;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The live rooms on the Rainbow websocket: requests 1001-1032 and pushes 2001-2027. A room's
 * people are "room_member" rows (room_id, user_id, present, guardian, contribution in coins, queued
 * and order for the mic queue, quiet_until and kicked_until in epoch seconds); the room row keeps
 * is_live, listener_count, connected (the user put through, 0 for none) and the fans notified today.
 * Roles as the app reads them: 3 the broadcaster, 2 a guardian, 1 a listener who gave coins here, 0
 * any other listener. The broadcaster starts and stops the live, takes the mic queue (next, put
 * through) and sets guardians; he and the guardians may move a queued user to the top, silence and
 * kick those of a lower role, for BAN_SECONDS. Each change is pushed to the people in the room.
 */
final class Rooms {
	static final long BAN_SECONDS = 15 * 60;
	static final int NOTIFY_PER_DAY = 3;
	private static long order;

	private Rooms() {
	}

	/** Registers the room requests; called by StubServer.start(). */
	static void start() {
		on(1001, Rooms::join);
		on(1003, (from, b) -> leave(from, b, false));
		on(1006, (from, b) -> leave(from, b, true));
		on(1002, Rooms::startLive);
		on(1021, (from, b) -> {
			JSONObject room = room(b);
			owner(room, from);
			stopLive(room);
			return ok(null);
		});
		on(1004, Rooms::gift);
		on(1015, Rooms::chat);
		on(1014, (from, b) -> {
			JSONObject room = room(b), m = present(room, from);
			long quiet = remain(m, "quiet_until");
			if (quiet > 0) {
				return obj("errno", 5002, "message", "你已被禁言", "data", obj("remain_time", quiet));
			} else if (!room.optBoolean("is_live") || role(room, m) == 3) {
				throw new Fail(400, 5001, "现在不能排麦");
			}
			if (!m.optBoolean("queued")) {
				set(m, "queued", true, "order", ++order);
				push(room, 2005, event(room, m), 0);
			}
			return ok(null);
		});
		on(1019, (from, b) -> {
			JSONObject room = room(b), m = present(room, from);
			if (m.optBoolean("queued")) {
				set(m, "queued", false);
				push(room, 2017, event(room, m), 0);
			}
			return ok(null);
		});
		on(1020, (from, b) -> {
			JSONObject room = room(b);
			present(room, from);
			JSONArray out = new JSONArray();
			for (JSONObject m : queue(room)) {
				out.put(view(room, m, from.user));
			}
			return ok(out);
		});
		on(1027, (from, b) -> {
			JSONObject room = room(b);
			present(room, from);
			JSONArray out = new JSONArray();
			for (JSONObject m : find("room_member", m -> in(room, m) && m.optBoolean("present")
					&& m.optInt("user_id") != room.optInt("owner"))) {
				out.put(view(room, m, from.user));
			}
			return ok(out);
		});
		on(1005, (from, b) -> {
			JSONObject room = room(b);
			owner(room, from);
			List<JSONObject> queue = queue(room);
			if (!queue.isEmpty()) {
				JSONObject skipped = queue.remove(0);
				set(skipped, "queued", false);
				push(room, 2012, event(room, skipped), 0);
			}
			if (queue.isEmpty()) {
				throw new Fail(400, 5002, "没有排麦的人了");
			}
			return ok(view(room, queue.get(0), from.user));
		});
		on(1012, (from, b) -> {
			JSONObject room = room(b), m = target(room, b);
			owner(room, from);
			if (!m.optBoolean("queued") || room.optInt("connected") != 0) {
				throw new Fail(400, 5001, "不能接通TA");
			}
			set(m, "queued", false);
			set(room, "connected", m.optInt("user_id"));
			push(room, 2011, obj("room_id", room.optString("id"), "user", view(room, m, null).toString()), 0);
			return ok(null);
		});
		on(1013, (from, b) -> {
			JSONObject room = room(b), m = target(room, b), me = present(room, from);
			if (room.optInt("connected") != m.optInt("user_id") || role(room, me) != 3 && me != m) {
				throw new Fail(400, 5001, "不能挂断");
			}
			set(room, "connected", 0);
			push(room, 2010, event(room, m), 0);
			return ok(null);
		});
		on(1016, (from, b) -> {
			JSONObject room = room(b), m = target(room, b);
			over(room, present(room, from), m);
			List<JSONObject> queue = queue(room);
			if (!m.optBoolean("queued")) {
				throw new Fail(400, 5001, "TA不在麦序里");
			}
			set(m, "order", queue.get(0).optLong("order") - 1);
			push(room, 2021, event(room, m), 0);
			return ok(null);
		});
		on(1007, (from, b) -> {
			JSONObject room = room(b), m = target(room, b);
			over(room, present(room, from), m);
			set(m, "quiet_until", Api.now() + BAN_SECONDS, "queued", false);
			hangUp(room, m);
			push(room, 2007, event(room, m), 0);
			return ok(null);
		});
		on(1010, (from, b) -> {
			JSONObject room = room(b), m = target(room, b);
			over(room, present(room, from), m);
			set(m, "kicked_until", Api.now() + BAN_SECONDS, "queued", false);
			hangUp(room, m);
			push(room, 2006, event(room, m), 0);
			if (m.optBoolean("present")) {
				set(m, "present", false);
				count(room);
			}
			return ok(null);
		});
		on(1009, (from, b) -> guardian(from, b, true));
		on(1008, (from, b) -> guardian(from, b, false));
		on(1032, (from, b) -> {
			JSONObject u = Api.found(get("user", b.optString("user_id")), "用户不存在");
			int id = from.id();
			if (u.optInt("id") == id) {
				throw new Fail(400, 5001, "不能关注自己");
			} else if (one("follow", f -> f.optInt("user_id") == id && f.optInt("target") == u.optInt("id")) == null) {
				if (!Api.vip(from.user) && find("follow", f -> f.optInt("user_id") == id).size() >= Api.FOLLOW_LIMIT) {
					throw new Fail(400, 5002, "关注人数已达上限，开通VIP可关注更多");
				}
				add("follow", obj("user_id", id, "target", u.optInt("id"), "time", Api.now()));
			}
			return ok(null);
		});
	}

	/** 1001: enter by id or number; refused while kicked, with the time left. */
	static Object join(Rainbow from, JSONObject b) throws Fail {
		String id = b.optString("room_id"), no = b.optString("room_no");
		JSONObject room = one("room", x -> !id.isEmpty() && x.optString("id").equals(id)
				|| id.isEmpty() && !no.isEmpty() && x.optString("room_no").equals(no));
		if (room == null) {
			throw new Fail(404, 5002, "房间不存在");
		}
		JSONObject m = member(room, from.id());
		boolean owner = role(room, m) == 3;
		long kicked = remain(m, "kicked_until");
		if (kicked > 0) {
			return obj("errno", 5003, "message", "你已被请出房间", "data", obj("remain_time", kicked));
		} else if (room.optInt("status") == 0 && !owner) {
			throw new Fail(400, 5004, "房间已关闭");
		}
		if (!m.optBoolean("present")) {
			set(m, "present", true);
			count(room);
			push(room, owner ? 2026 : 2001, event(room, m), from.id());
		}
		JSONObject u = get("user", room.optInt("owner")), connected = get("user", room.optInt("connected"));
		JSONObject data = obj("id", room.optString("id"), "name", room.optString("name"), "cover",
				room.optString("cover"), "notice", room.optString("notice"), "room_no", room.optInt("room_no"),
				"user_ceiling", room.optInt("user_ceiling"), "is_live", room.optBoolean("is_live"), "qj_roomid",
				voice(room), "mic_queue", queue(room).size(), "listener_count", room.optInt("listener_count"), "role",
				role(room, m), "broadcaster",
				obj("id", u.optString("id"), "first_name", u.optString("first_name"), "avatar", u.optString("avatar"),
						"is_online", member(room, u.optInt("id")).optBoolean("present"), "is_followed",
						Api.pub(u, from.user).optBoolean("is_followed")),
				"connected_user", connected == null ? "" : view(room, member(room, connected.optInt("id")), null)
						.toString(), "play_status", RoomMusic.playStatus(room));
		if (owner) {
			set(data, "left_notify", notifyLeft(room));
		}
		return ok(data);
	}

	/**
	 * 1003 leaves the room (and its mic queue; the broadcaster's live ends with him); 1006 steps
	 * out for a while, keeping the queued place.
	 */
	static Object leave(Rainbow from, JSONObject b, boolean temporary) throws Fail {
		JSONObject room = room(b), m = member(room, from.id());
		if (m.optBoolean("present")) {
			boolean owner = role(room, m) == 3;
			set(m, "present", false);
			count(room);
			if (!temporary) {
				set(m, "queued", false);
				if (room.optInt("connected") == from.id()) {
					set(room, "connected", 0);
				}
				if (owner && room.optBoolean("is_live")) {
					stopLive(room);
				}
			}
			push(room, owner ? 2027 : 2004, event(room, m), from.id());
		}
		return ok(null);
	}

	/** 1002: the broadcaster (a VIP) goes live; fans are told when he asks, a few times a day. */
	static Object startLive(Rainbow from, JSONObject b) throws Fail {
		JSONObject room = room(b);
		owner(room, from);
		if (!Api.vip(from.user)) {
			throw new Fail(400, 5003, "开通VIP后才能直播");
		}
		set(room, "is_live", true, "connected", 0);
		if (b.optBoolean("notice_fans") && notifyLeft(room) > 0) {
			set(room, "notify_day", LocalDate.now().toString(), "notified", room.optInt("notified") + 1);
			for (JSONObject f : find("follow", f -> f.optInt("target") == from.id())) {
				Api.news(get("user", f.optInt("user_id")), from.user.optString("first_name") + "开始直播了，快来听吧");
			}
		}
		// the broadcaster too: his app joins the voice channel on this push
		push(room, 2003, obj("room_id", room.optString("id"), "qj_roomid", voice(room)), 0);
		return set(ok(obj("left_notify", notifyLeft(room))), "qj_roomid", voice(room));
	}

	static void stopLive(JSONObject room) {
		set(room, "is_live", false, "connected", 0);
		for (JSONObject m : queue(room)) {
			set(m, "queued", false);
		}
		push(room, 2013, obj("room_id", room.optString("id")), 0);
	}

	/** 1004: coins from the sender to the receiver, counted as his contribution to the room. */
	static Object gift(Rainbow from, JSONObject b) throws Fail {
		JSONObject room = room(b), m = present(room, from), u = from.user;
		JSONObject gift = Api.found(Api.item(Api.PRESENTS, b.optString("gift_id")), "礼物不存在");
		JSONObject to = Api.found(get("user", b.optString("user_id")), "用户不存在");
		int number = Math.max(1, b.optInt("number", 1));
		long cost = (long) gift.optInt("cost") * number;
		if (to == u) {
			throw new Fail(400, 5001, "不能给自己送礼物");
		} else if (u.optLong("score") < cost) {
			throw new Fail(400, 5001, "金币不足，请先充值");
		}
		set(u, "score", u.optLong("score") - cost, "treasure_value", u.optLong("treasure_value") + cost);
		set(to, "charm_value", to.optLong("charm_value") + cost);
		add("gift", obj("from", u.optInt("id"), "to", to.optInt("id"), "room", room.optInt("id"), "gift",
				gift.optInt("id"), "number", number, "cost", cost, "time", Api.now()));
		set(m, "contribution", m.optLong("contribution") + cost);
		JSONObject sent = set(event(room, m), "gift_id", gift.optString("id"), "number", number, "effects",
				cost >= 100 ? 2 : 1);
		push(room, 2024, sent, 0);
		return ok(set(Api.copy(sent), "score", u.optLong("score")));
	}

	/** 1015: a line of chat, refused while silenced (with the time left). */
	static Object chat(Rainbow from, JSONObject b) throws Fail {
		JSONObject room = room(b), m = present(room, from);
		long quiet = remain(m, "quiet_until");
		if (quiet > 0) {
			return obj("errno", 5004, "message", "你已被禁言", "data", obj("remain_time", quiet));
		}
		Api.prohibit(b.optString("content"));
		push(room, 2002, set(event(room, m), "content", b.optString("content"), "msg_type", b.optInt("msg_type"),
				"created_ts", Api.now()), 0);
		return ok(null);
	}

	/** 1009 and 1008: the broadcaster makes a listener a guardian, or takes it back. */
	static Object guardian(Rainbow from, JSONObject b, boolean guardian) throws Fail {
		JSONObject room = room(b), m = target(room, b);
		owner(room, from);
		if (role(room, m) == 3 || m.optBoolean("guardian") == guardian) {
			throw new Fail(400, 5001, "不能修改TA的守护");
		}
		set(m, "guardian", guardian);
		push(room, guardian ? 2008 : 2009, event(room, m), 0);
		return ok(null);
	}

	// helpers

	static JSONObject ok(Object data) {
		return data == null ? obj("errno", 0) : obj("errno", 0, "data", data);
	}

	static JSONObject room(JSONObject b) throws Fail {
		JSONObject room = get("room", b.optString("room_id"));
		if (room == null) {
			throw new Fail(404, 5002, "房间不存在");
		}
		return room;
	}

	static boolean in(JSONObject room, JSONObject m) {
		return m.optInt("room_id") == room.optInt("id");
	}

	/** A user's row in a room, made on first sight. */
	static JSONObject member(JSONObject room, int user) {
		JSONObject m = one("room_member", x -> in(room, x) && x.optInt("user_id") == user);
		return m != null ? m : add("room_member", obj("room_id", room.optInt("id"), "user_id", user));
	}

	static JSONObject present(JSONObject room, Rainbow from) throws Fail {
		JSONObject m = member(room, from.id());
		if (!m.optBoolean("present")) {
			throw new Fail(403, 5001, "你不在房间里");
		}
		return m;
	}

	static JSONObject target(JSONObject room, JSONObject b) throws Fail {
		JSONObject m = one("room_member", x -> in(room, x) && x.optString("user_id").equals(b.optString("user_id")));
		if (m == null) {
			throw new Fail(404, 5001, "TA不在房间里");
		}
		return m;
	}

	static void owner(JSONObject room, Rainbow from) throws Fail {
		if (room.optInt("owner") != from.id()) {
			throw new Fail(403, 5001, "只有主播可以这样做");
		}
	}

	/** The actor may act on the target: the broadcaster or a guardian, over a lower role. */
	static void over(JSONObject room, JSONObject actor, JSONObject target) throws Fail {
		int role = role(room, actor);
		if (role < 2 || role(room, target) >= role) {
			throw new Fail(403, 5001, "没有权限");
		}
	}

	static int role(JSONObject room, JSONObject m) {
		return m.optInt("user_id") == room.optInt("owner") ? 3 : m.optBoolean("guardian") ? 2
				: m.optLong("contribution") > 0 ? 1 : 0;
	}

	static long remain(JSONObject m, String until) {
		return Math.max(0, m.optLong(until) - Api.now());
	}

	/** The mic queue, first in line first. */
	static List<JSONObject> queue(JSONObject room) {
		List<JSONObject> queue = find("room_member", m -> in(room, m) && m.optBoolean("queued"));
		queue.sort(Comparator.comparingLong(m -> m.optLong("order")));
		return queue;
	}

	static List<JSONObject> people(JSONObject room) {
		return find("room_member", m -> in(room, m) && m.optBoolean("present"));
	}

	/** The listeners present (the broadcaster not counted). */
	static void count(JSONObject room) {
		set(room, "listener_count", find("room_member", m -> in(room, m) && m.optBoolean("present")
				&& m.optInt("user_id") != room.optInt("owner")).size());
	}

	static void hangUp(JSONObject room, JSONObject m) {
		if (room.optInt("connected") == m.optInt("user_id")) {
			set(room, "connected", 0);
			push(room, 2010, event(room, m), 0);
		}
	}

	static int notifyLeft(JSONObject room) {
		return LocalDate.now().toString().equals(room.optString("notify_day")) ? NOTIFY_PER_DAY - room.optInt("notified")
				: NOTIFY_PER_DAY;
	}

	/** The voice channel token of a live room, "" while it is off air. */
	static String voice(JSONObject room) {
		return room.optBoolean("is_live") ? VoiceServer.channelToken(room.optInt("id")) : "";
	}

	/** A push naming the room and a member. */
	static JSONObject event(JSONObject room, JSONObject m) {
		JSONObject u = get("user", m.optInt("user_id"));
		return obj("room_id", room.optString("id"), "user", obj("id", u.optString("id"), "first_name",
				u.optString("first_name"), "avatar", u.optString("avatar")));
	}

	/** A member as the lists show him to a viewer. */
	static JSONObject view(JSONObject room, JSONObject m, JSONObject viewer) {
		return set(Api.pub(get("user", m.optInt("user_id")), viewer), "role", role(room, m), "is_quiet",
				remain(m, "quiet_until") > 0, "contribution_value", m.optLong("contribution"));
	}

	/** To everyone in the room but one user (0 for none). */
	static void push(JSONObject room, int type, JSONObject body, int except) {
		for (JSONObject m : people(room)) {
			if (m.optInt("user_id") != except) {
				Rainbow.push(m.optInt("user_id"), type, body);
			}
		}
	}
}
