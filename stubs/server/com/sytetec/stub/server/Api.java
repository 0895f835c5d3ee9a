/*
 * Serves the app's REST routes from rows reached through StubServer's add, find, get and one, and
 * from catalogues built once when the class loads. serve looks up a handler by method and path,
 * wraps what it returns in the errno 0 envelope, and turns a Fail into its status and errno. Where
 * the app's real server would rely on an outside service, these routes make the answer up locally:
 * SMS codes, WeChat payment parameters and upload tokens.
 */
package com.sytetec.stub.server;

import static com.sytetec.stub.server.StubServer.IMG;
import static com.sytetec.stub.server.StubServer.add;
import static com.sytetec.stub.server.StubServer.find;
import static com.sytetec.stub.server.StubServer.get;
import static com.sytetec.stub.server.StubServer.json;
import static com.sytetec.stub.server.StubServer.one;
import static com.sytetec.stub.server.StubServer.rows;

import com.sytetec.stub.server.StubServer.Req;

import fi.iki.elonen.NanoHTTPD.Response;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;

import javax.crypto.Cipher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The app's REST API (UrlConfig.apiBaseUrl) in the stand-in server. Answers are
 * {"errno":0,"data":...} (object payloads carry "errno":0 too) or, for errors, HTTP 400/403/404
 * with {"errno":N,"message":"..."}, with the errno rules the app's callers check: 5001 no
 * permission or no such thing, 5002 mobile not registered / follow limit, 5003 wrong password /
 * not enough coins / not a big fan, 5004 too many impressions / rename needs coins, 5110
 * prohibited word. The caller is the user whose X-USERNAME and X-PWD (the login token) match.
 * Lists page by api.page (from 1) and api.size, comments by the line_start cursor.
 */
final class Api {

	interface Handler {
		Object run(Req r) throws Exception;
	}

	/** An error answer. */
	static final class Fail extends Exception {
		final int status, errno;

		Fail(int status, int errno, String message) {
			super(message);
			this.status = status;
			this.errno = errno;
		}
	}

	static final String KEY_VERSION = "1";
	static final int FOLLOW_LIMIT = 100, IMPRESSION_LIMIT = 3, RENAME_COST = 100, CHECKIN_COINS = 10;
	static final long STARTED = now();
	static final List<String> PROHIBITED = Arrays.asList("法轮", "赌博", "色情", "毒品", "代开发票");
	static final List<String> SECRET = Arrays.asList("password", "pwd", "salt", "client_id", "mobile", "geo", "score");
	static final List<String> FIXED = Arrays.asList("id", "username", "password", "pwd", "salt", "mobile",
			"client_id", "score", "expired_time", "charm_value", "treasure_value", "voice_sign", "room",
			"active_time", "create_time", "errno");
	static final long[] GRADE_STEPS = { 0, 100, 1000, 10000, 100000, 999999999 };
	static final SecureRandom random = new SecureRandom();
	static final Map<String, Handler> routes = new HashMap<>();
	// the catalogues
	static final JSONArray PRESENTS = new JSONArray(), GROUPS = new JSONArray(), PLANS = new JSONArray(),
			VIP_PLANS = new JSONArray(), TASKS = new JSONArray(), SAMPLE_TAGS = new JSONArray();
	static final JSONObject AD;

	static {
		String[][] presents = { { "鲜花", "1" }, { "巧克力", "10" }, { "钻戒", "100" }, { "跑车", "1000" } };
		for (int i = 0; i < presents.length; i++) {
			String pic = IMG + "present/" + (i + 1);
			StubServer.files.put("present/" + (i + 1) + ".png", StubServer.png(0xE0409A - i * 0x200000));
			StubServer.files.put("present/" + (i + 1) + "_gray.png", StubServer.png(0x999999));
			PRESENTS.put(obj("id", i + 1, "name", presents[i][0], "cost", Integer.parseInt(presents[i][1]),
					"picture", pic + ".png", "thumbnail", pic + ".png", "picture_gray", pic + "_gray.png"));
		}
		String[] groups = { "1", "一心一意", "10", "十全十美", "99", "天长地久", "520", "我爱你", "1314", "一生一世" };
		for (int i = 0; i < groups.length; i += 2) {
			GROUPS.put(obj("id", i / 2 + 1, "number", Integer.parseInt(groups[i]), "name", groups[i + 1]));
		}
		int[][] plans = { { 60, 600 }, { 300, 3000 }, { 1280, 12800 } };
		for (int i = 0; i < plans.length; i++) {
			PLANS.put(obj("id", i + 1, "cost", plans[i][0], "value", plans[i][1]));
		}
		String[] vip = { "VIP月卡", "300", "30", "VIP季卡", "800", "90", "VIP年卡", "3000", "365" };
		for (int i = 0; i < vip.length; i += 3) {
			VIP_PLANS.put(obj("id", i / 3 + 1, "name", vip[i], "cost", Integer.parseInt(vip[i + 1]),
					"days", Integer.parseInt(vip[i + 2])));
		}
		String[] tasks = { "share_wechat_friend", "分享给微信好友", "share_wechat_circle", "分享到朋友圈", "share_qzone",
				"分享到QQ空间", "share_weibo", "分享到微博", "checkin", "每日签到", "upload_photo", "上传相册照片",
				"subscribe_public", "关注官方公众号" };
		for (int i = 0; i < tasks.length; i += 2) {
			int cost = i < 8 ? 5 : i == 8 ? CHECKIN_COINS : 20;
			TASKS.put(obj("id", i / 2 + 1, "key", tasks[i], "title", tasks[i + 1], "cost", cost,
					"desc", (i < 10 ? "每天一次，奖励" : "一次性奖励") + cost + "金币"));
		}
		for (String tag : new String[] { "声音好听", "温柔", "幽默", "唱歌好听", "有才华", "高冷", "暖男", "女神" }) {
			SAMPLE_TAGS.put(obj("tag", tag));
		}
		StubServer.files.put("ad/1.png", StubServer.png(0x3F51B5));
		AD = obj("id", 1, "banner", IMG + "ad/1.png", "description", "开通VIP，创建你自己的音乐房间", "forward_to",
				"diange://vip");
		for (int kind = 0; kind < 2; kind++) {
			for (int i = 1; i < GRADE_STEPS.length; i++) {
				StubServer.files.put("grade/" + kind + "_" + i + ".png", StubServer.png(kind == 0 ? 0xFF4081 : 0xFFC107));
			}
		}
		routes();
	}

	static Response serve(Req r) throws Exception {
		if (r.path.equals("param/sync/")) {
			// online settings, not enveloped: the keys changed since last_modify
			JSONObject o = obj("last_modify", STARTED);
			if (num(r.p("last_modify"), 0) < STARTED) {
				set(o, "rainbow_host", "ws://connectd.musicapp.example/connect/", "sms_channel", "1");
			}
			return json(200, o);
		}
		Handler h = routes.get(r.method + " " + r.path);
		if (h == null && r.method.equals("GET") && r.path.matches("user/\\d+")) {
			h = Api::profile;
		}
		try {
			if (h == null) {
				throw new Fail(404, 404, "没有这个接口");
			}
			Object data = h.run(r);
			if (data instanceof JSONObject) {
				data = new JSONObject(data.toString()).put("errno", 0);
			}
			return json(200, obj("errno", 0, "data", data));
		} catch (Fail f) {
			return json(f.status, obj("errno", f.errno, "message", f.getMessage()));
		}
	}

	static void on(String route, Handler h) {
		routes.put(route, h);
	}

	private static void routes() {
		// accounts
		on("GET publickey/", r -> obj("public_key", Base64.getEncoder().encodeToString(StubServer.rsa.getPublic()
				.getEncoded()), "key_version", KEY_VERSION));
		on("POST register/", r -> {
			if (byMobile(r.p("mobile")) != null) {
				throw new Fail(400, 5001, "该手机号已注册");
			}
			return login(r, newUser(r.p("mobile"), password(r), ""));
		});
		on("POST login/mobile/", r -> {
			JSONObject u = registered(r);
			if (!u.optString("password").equals(password(r))) {
				throw new Fail(400, 5003, "密码错误");
			}
			return login(r, u);
		});
		on("POST changepassword/", r -> {
			set(registered(r), "password", password(r), "pwd", hex(16));
			return obj("result", 1);
		});
		// No text message is sent, unlike a real SMS code service. The four-digit code is only
		// kept in a system property named after the mobile, and sms/checkcode compares the sent
		// code with StubServer.smsCode for that mobile. A second request for the same mobile
		// replaces the earlier code.
		on("GET sms/getcode/", r -> {
			System.setProperty("stub.server.sms." + r.p("mobile"), String.format("%04d", random.nextInt(10000)));
			return obj("result", 1);
		});
		on("POST sms/checkcode/", r -> obj("is_valid", r.p("code").equals(StubServer.smsCode(r.p("mobile")))));
		on("POST mobilecheck/", r -> obj("is_existed", byMobile(r.p("mobile")) != null));
		on("POST login/", r -> {
			JSONObject s = social(r), u = s == null ? null : get("user", s.optInt("user_id"));
			if (u == null) {
				u = newUser("", "", r.p("name"));
				add("social", obj("provider", r.p("provider"), "identity", r.p("identity"), "user_id", u.optInt("id")));
			}
			return login(r, u);
		});
		on("POST bind/", r -> {
			JSONObject u = me(r), s = social(r);
			if (s != null && s.optInt("user_id") != u.optInt("id")) {
				throw new Fail(400, 5001, "该账号已绑定其他用户");
			} else if (s == null) {
				add("social", obj("provider", r.p("provider"), "identity", r.p("identity"), "user_id", u.optInt("id")));
			}
			return login(r, u);
		});
		on("POST logout/", r -> {
			// the device the client_id names is signed out: the app has dropped its login headers by then
			for (JSONObject u : find("user", u -> !r.p("client_id").isEmpty()
					&& u.optString("client_id").equals(r.p("client_id")))) {
				set(u, "client_id", "");
			}
			return obj("result", 1);
		});
		on("GET occupylogin/", r -> {
			String last = me(r).optString("client_id");
			return obj("is_occupied", !last.isEmpty() && !last.equals(r.p("client_id")) ? 1 : 0);
		});
		on("GET servertime/", r -> obj("server_time", now()));

		// users and their follows
		on("GET user/", r -> self(me(r)));
		on("POST profile/", r -> {
			JSONObject u = me(r);
			prohibit(r.p("nick"), r.p("location"));
			for (Map.Entry<String, String> e : r.params.entrySet()) {
				// the app sends the name as "nick" and the avatar as "head"
				String key = e.getKey().equals("nick") ? "first_name" : e.getKey().equals("head") ? "avatar" : e.getKey();
				if (!FIXED.contains(key)) {
					set(u, key, key.equals("avatar") ? url(e.getValue()) : parse(e.getValue()));
				}
			}
			return self(u);
		});
		on("POST user/location/", r -> {
			set(me(r), "geo", r.p("geo"), "area_code", r.p("area_code"));
			return obj("result", 1);
		});
		on("GET usersearch/", r -> page(r, users(find("user", u -> !u.optString("first_name").isEmpty()
				&& (u.optString("first_name").contains(r.p("keyword")) || u.optString("id").equals(r.p("keyword")))),
				viewer(r))));
		on("POST follow/", r -> {
			JSONObject u = me(r), t = get("user", r.p("uid"));
			if (t == null || t == u) {
				throw new Fail(400, 5001, "不能关注这个用户");
			}
			int id = u.optInt("id"), target = t.optInt("id");
			rows("follow").removeIf(f -> f.optInt("user_id") == id && f.optInt("target") == target);
			if (r.p("follow").equals("1")) {
				if (!vip(u) && find("follow", f -> f.optInt("user_id") == id).size() >= FOLLOW_LIMIT) {
					throw new Fail(400, 5002, "关注人数已达上限，开通VIP可关注更多");
				}
				add("follow", obj("user_id", id, "target", target, "time", now()));
			}
			return obj("result", 1);
		});
		on("GET fans/", r -> {
			JSONObject u = me(r);
			Map<Integer, Long> given = contributions(g -> g.optInt("to") == u.optInt("id"));
			List<JSONObject> fans = follows(f -> f.optInt("target") == u.optInt("id"), "user_id", u);
			for (JSONObject f : fans) {
				set(f, "contribution_value", given.getOrDefault(f.optInt("id"), 0L));
			}
			return page(r, sorted(fans, "contribution_value"));
		});
		on("GET followtrend/", r -> {
			JSONObject u = me(r);
			return page(r, sorted(follows(f -> f.optInt("target") == u.optInt("id"), "user_id", u), "follow_time"));
		});
		on("GET sns/myidol/", r -> {
			JSONObject v = viewer(r);
			int id = num(r.p("user_id"), v == null ? 0 : v.optInt("id"));
			return page(r, sorted(follows(f -> f.optInt("user_id") == id, "target", v), "follow_time"));
		});
		on("GET checktrend/", r -> {
			JSONObject u = me(r);
			long since = num(r.p("last_update"), 0);
			return obj("result", find("follow", f -> f.optInt("target") == u.optInt("id") && f.optLong("time") > since).size());
		});
		on("GET presenter/", r -> new JSONArray(users(sorted(find("user", u -> one("topic", t -> t.optInt("user_id") == u
				.optInt("id")) != null), "charm_value"), viewer(r))));
		on("GET bigfans/", r -> {
			String topic = r.p("topic_id"), user = r.p("user_id");
			Map<Integer, Long> given = contributions(g -> topic.isEmpty() ? g.optString("to").equals(user)
					: g.optString("topic").equals(topic));
			List<JSONObject> fans = new ArrayList<>();
			for (Map.Entry<Integer, Long> e : given.entrySet()) {
				fans.add(set(pub(get("user", e.getKey()), viewer(r)), "contribution_value", e.getValue()));
			}
			return page(r, sorted(fans, "contribution_value"));
		});
		on("GET rank/charmlist/", r -> page(r, rank(r, "charm_value", u -> true)));
		on("GET rank/treasurelist/", r -> page(r, rank(r, "treasure_value", u -> true)));
		on("GET rank/newcomerlist/", r -> page(r, rank(r, "charm_value", u -> u.optLong("create_time") > now() - 7 * 86400)));
		on("GET rank/mainstream/", r -> {
			JSONArray anchors = page(r, rank(r, "charm_value", u -> r.p("sex").isEmpty() || r.p("sex").equals(u.optString("sex"))));
			for (int i = 0; i < anchors.length(); i++) {
				List<JSONObject> tags = impressions(anchors.getJSONObject(i).optInt("id"));
				anchors.getJSONObject(i).put("impressions", new JSONArray(tags.subList(0, Math.min(3, tags.size()))));
			}
			return anchors;
		});
		on("POST report/", r -> report(me(r), r.p("scope"), r.p("target_id"), r.p("reason")));
		on("POST feedback/", r -> {
			add("feedback", obj("user_id", me(r).optInt("id"), "feedback", r.p("feedback"), "time", now()));
			return obj("result", 1);
		});

		// album, impressions, voice sign
		on("GET user/album/", r -> {
			JSONObject v = viewer(r);
			List<JSONObject> photos = new ArrayList<>();
			for (JSONObject p : sorted(find("album", p -> p.optString("user_id").equals(r.p("user_id"))), "id")) {
				photos.add(set(copy(p), "is_thumb", v != null && one("thumb", t -> t.optInt("album") == p.optInt("id")
						&& t.optInt("user_id") == v.optInt("id")) != null));
			}
			return page(r, photos);
		});
		on("POST user/album/", r -> {
			JSONObject u = me(r), p = add("album", obj("user_id", u.optInt("id"), "image", url(r.p("image")), "thumb", 0));
			// an entry as user/album/ lists it, and whether the photo task paid out
			return set(copy(p), "is_thumb", false, "is_given", status(u, task("upload_photo")) == 2);
		});
		on("POST user/albumthumb/", r -> {
			JSONObject u = me(r), p = found(get("album", r.p("image_id")), "照片不存在");
			boolean fresh = one("thumb", t -> t.optInt("album") == p.optInt("id") && t.optInt("user_id") == u.optInt("id")) == null;
			if (fresh) {
				add("thumb", obj("album", p.optInt("id"), "user_id", u.optInt("id")));
				p.put("thumb", p.optInt("thumb") + 1);
			}
			return obj("result", fresh ? 1 : 0, "thumb", p.optInt("thumb"), "id", p.optInt("id"));
		});
		on("POST user/albumcancel/", r -> {
			JSONObject u = me(r), p = get("album", r.p("image_id"));
			if (p == null || p.optInt("user_id") != u.optInt("id")) {
				throw new Fail(400, 5001, "没有权限");
			}
			rows("album").remove(p);
			return obj("result", 1, "id", p.optInt("id"));
		});
		on("GET askformore/photo/", r -> {
			JSONObject u = me(r), t = found(get("user", r.p("user_id")), "用户不存在");
			notice(t, "ask_photo", u, null, obj("content", "想看你更多的照片"));
			return obj("result", 1, "cost", 0, "valid", true);
		});
		on("GET impression/", r -> page(r, impressions(num(r.p("user_id"), 0))));
		on("POST impression/", r -> {
			JSONObject u = me(r), t = found(get("user", r.p("user_id")), "用户不存在");
			String tag = r.p("tag").trim();
			prohibit(tag);
			if (t == u || contributions(g -> g.optInt("from") == u.optInt("id") && g.optInt("to") == t.optInt("id")).isEmpty()) {
				throw new Fail(400, 5003, "给TA送过礼物才能添加印象");
			}
			if (find("impress", i -> i.optInt("from") == u.optInt("id") && i.optInt("to") == t.optInt("id")).size() >= IMPRESSION_LIMIT) {
				throw new Fail(400, 5004, "你给TA的印象已经够多了");
			}
			add("impress", obj("from", u.optInt("id"), "to", t.optInt("id"), "tag", tag));
			JSONObject i = one("impression", x -> x.optInt("user_id") == t.optInt("id") && x.optString("tag").equals(tag));
			i = i != null ? i : add("impression", obj("user_id", t.optInt("id"), "tag", tag, "total", 0, "disabled", false));
			set(i, "total", i.optInt("total") + 1, "disabled", false);
			notice(t, "impression_tag", u, null, obj("content", tag));
			return copy(i);
		});
		on("GET impression/sample/", r -> SAMPLE_TAGS);
		on("POST impression/disable/", r -> {
			JSONObject u = me(r);
			JSONArray ids = new JSONArray(r.p("ids"));
			for (int i = 0; i < ids.length(); i++) {
				JSONObject imp = get("impression", ids.opt(i));
				if (imp != null && imp.optInt("user_id") == u.optInt("id")) {
					imp.put("disabled", true);
				}
			}
			return obj("result", 1);
		});
		on("GET voicesign/qualification/", r -> {
			JSONObject u = me(r);
			return obj("is_qualified", !u.optString("first_name").isEmpty() && !u.optString("avatar").isEmpty());
		});
		on("POST voicesign/", r -> {
			set(me(r), "voice_sign", obj("url", url(r.p("sign")), "duration", num(r.p("duration"), 0)));
			return obj("result", 1);
		});
		on("POST voicesign/delete/", r -> {
			set(me(r), "voice_sign", "");
			return obj("result", 1);
		});

		// topics, comments, notices
		on("GET topic/", r -> topic(topic(r.p("id")), viewer(r)));
		on("POST topic/create2/", r -> {
			JSONObject u = me(r);
			prohibit(r.p("title"));
			return topic(add("topic", obj("user_id", u.optInt("id"), "title", r.p("title"), "duration", num(r.p("duration"), 0),
					"cover", url(r.p("cover")), "sound", url(r.p("sound")), "create_stamp", r.p("create_stamp"), "time", now(),
					"play_times", 0, "present_times", 0)), u);
		});
		on("POST topic/favorite/", r -> {
			JSONObject u = me(r), t = topic(r.p("topic"));
			rows("favorite").removeIf(f -> f.optInt("topic") == t.optInt("id") && f.optInt("user_id") == u.optInt("id"));
			if (r.p("favorite").equals("1")) {
				add("favorite", obj("topic", t.optInt("id"), "user_id", u.optInt("id")));
				notice(get("user", t.optInt("user_id")), "favorite", u, t, obj("content", t.optString("title")));
			}
			return obj("result", 1);
		});
		on("POST topic/remove/", r -> {
			JSONObject u = me(r), t = topic(r.p("topic"));
			if (t.optInt("user_id") != u.optInt("id")) {
				throw new Fail(400, 5001, "没有权限");
			}
			rows("topic").remove(t);
			rows("line").removeIf(l -> l.optInt("topic") == t.optInt("id"));
			return obj("id", t.optInt("id"));
		});
		on("GET usertopic/create/", r -> {
			List<JSONObject> topics = new ArrayList<>();
			for (JSONObject t : sorted(find("topic", t -> t.optString("user_id").equals(r.p("user_id"))), "id")) {
				topics.add(topic(t, viewer(r)));
			}
			return page(r, topics);
		});
		on("GET playlist/", r -> {
			JSONObject t = topic(r.p("topic"));
			t.put("play_times", t.optInt("play_times") + 1);
			return new JSONArray().put(obj("id", t.optInt("id"), "title", t.optString("title"), "sound", t.optString("sound"),
					"sound_url", t.optString("sound"), "sound_share_url", t.optString("sound"), "duration", t.optInt("duration")));
		});
		on("GET line/", r -> {
			JSONObject t = topic(r.p("topic"));
			long start = num(r.p("line_start"), Integer.MAX_VALUE);
			List<JSONObject> lines = sorted(find("line", l -> l.optInt("topic") == t.optInt("id") && l.optInt("id") < start), "id");
			JSONArray out = new JSONArray();
			for (int i = 0; i < lines.size() && i < num(r.p("api.size"), 20); i++) {
				out.put(line(lines.get(i), true));
			}
			return out;
		});
		on("POST line/", r -> {
			Object topic = parse(r.p("topic"));
			JSONObject u = me(r), to = get("line", r.p("to_line"));
			JSONObject t = topic(topic instanceof JSONObject ? ((JSONObject) topic).optString("id") : r.p("topic"));
			prohibit(r.p("message"));
			JSONObject l = add("line", obj("topic", t.optInt("id"), "user_id", u.optInt("id"), "message", r.p("message"),
					"to_line", to == null ? 0 : to.optInt("id"), "time", now()));
			Rainbow.newMsg((to != null ? to : t).optInt("user_id"), "comment", r.p("message"));
			return line(l, true);
		});
		on("POST line/cancel/", r -> {
			JSONObject u = me(r), l = found(get("line", r.p("line")), "评论不存在");
			JSONObject t = get("topic", l.optInt("topic"));
			if (l.optInt("user_id") != u.optInt("id") && (t == null || t.optInt("user_id") != u.optInt("id"))) {
				throw new Fail(400, 5001, "没有权限");
			}
			rows("line").remove(l);
			return obj("result", 1, "id", l.optInt("id"));
		});
		on("POST line/report/", r -> report(me(r), "line", found(get("line", r.p("line")), "评论不存在").optString("id"),
				""));
		on("GET mycomment/", r -> {
			JSONObject u = me(r);
			int id = u.optInt("id");
			List<JSONObject> items = new ArrayList<>();
			for (JSONObject l : sorted(find("line", l -> l.optInt("user_id") != id), "id")) {
				JSONObject t = get("topic", l.optInt("topic")), to = get("line", l.optInt("to_line"));
				if (to != null && to.optInt("user_id") == id || t != null && t.optInt("user_id") == id) {
					items.add(obj("id", l.optInt("id"), "type", "comment", "verb", to != null ? "reply" : "comment", "user",
							pub(get("user", l.optInt("user_id")), null), "line", line(l, true), "topic", topic(t, u),
							"time", iso(l.optLong("time")), "data", obj("comment", l.optString("message")).toString()));
				}
			}
			return page(r, items);
		});
		on("GET mynotice/", r -> {
			JSONObject u = me(r);
			List<JSONObject> items = new ArrayList<>();
			for (JSONObject n : sorted(find("notice", n -> n.optInt("to") == u.optInt("id")), "id")) {
				JSONObject t = get("topic", n.optInt("topic"));
				items.add(set(copy(n), "user", pub(get("user", n.optInt("user_id")), null), "topic", t == null ? "null"
						: topic(t, u).toString(), "time", iso(n.optLong("time"))));
			}
			return page(r, items);
		});
		on("GET systemnews/", r -> {
			JSONObject u = me(r);
			List<JSONObject> items = new ArrayList<>();
			for (JSONObject n : sorted(find("news", n -> n.optInt("user_id") == u.optInt("id")), "id")) {
				items.add(set(copy(n), "create_time", iso(n.optLong("time"))));
			}
			return page(r, items);
		});

		// gifts, grades, coins, VIP, orders
		on("GET grade/", r -> grades(num(r.p("kind"), 0)));
		on("GET present/", r -> PRESENTS);
		on("GET grouppresent/", r -> GROUPS);
		on("POST present/", r -> {
			JSONObject u = me(r), gift = found(item(PRESENTS, r.p("gift_id")), "礼物不存在");
			JSONObject t = r.p("topic_id").isEmpty() ? null : topic(r.p("topic_id"));
			JSONObject to = get("user", r.p("user_id").isEmpty() && t != null ? t.optString("user_id") : r.p("user_id"));
			int number = Math.max(1, num(r.p("number"), 1));
			long cost = (long) gift.optInt("cost") * number;
			if (to == null || to == u) {
				throw new Fail(400, 5001, "不能给TA送礼物");
			} else if (u.optLong("score") < cost) {
				return obj("result", 0, "error", "金币不足，请先充值");
			}
			set(u, "score", u.optLong("score") - cost, "treasure_value", u.optLong("treasure_value") + cost);
			set(to, "charm_value", to.optLong("charm_value") + cost);
			add("gift", obj("from", u.optInt("id"), "to", to.optInt("id"), "topic", t == null ? 0 : t.optInt("id"),
					"gift", gift.optInt("id"), "number", number, "cost", cost, "time", now()));
			if (t != null) {
				t.put("present_times", t.optInt("present_times") + number);
			}
			notice(to, "present", u, t, obj("content", gift.optString("name"), "count", number));
			// a gift opens the one-to-one chat between the two
			return set(Rainbow.gift(u, to, gift), "result", 1, "score", u.optLong("score"));
		});
		on("GET gift/", r -> {
			List<JSONObject> gifts = new ArrayList<>();
			for (JSONObject g : sorted(find("gift", g -> g.optString("topic").equals(r.p("topic"))), "id")) {
				JSONObject from = get("user", g.optInt("from"));
				gifts.add(obj("id", g.optInt("id"), "username", from.optString("first_name"), "user", pub(from, null),
						"gift", item(PRESENTS, g.optString("gift")).optString("name"), "count", g.optInt("number")));
			}
			return new JSONArray(gifts);
		});
		on("GET giftlist/", r -> {
			Map<Integer, Integer> counts = new TreeMap<>();
			for (JSONObject g : find("gift", g -> g.optString("to").equals(r.p("user_id")))) {
				counts.merge(g.optInt("gift"), g.optInt("number"), Integer::sum);
			}
			JSONArray out = new JSONArray();
			counts.forEach((gift, count) -> out.put(obj("gift", gift, "count", count)));
			return out;
		});
		on("GET plan/", r -> PLANS);
		on("GET vipplan/", r -> VIP_PLANS);
		on("POST purchase/", r -> {
			JSONObject u = me(r), plan = found(item(VIP_PLANS, r.p("plan_id")), "没有这个套餐");
			if (u.optLong("score") < plan.optLong("cost")) {
				throw new Fail(400, 5003, "金币不足");
			}
			long expires = Math.max(now(), u.optLong("expired_time")) + plan.optLong("days") * 86400;
			set(u, "score", u.optLong("score") - plan.optLong("cost"), "expired_time", expires);
			add("purchase", obj("user_id", u.optInt("id"), "plan_id", plan.optInt("id"), "promotor_id", r.p("promotor_id")));
			news(u, plan.optString("name") + "开通成功，有效期至" + iso(expires).substring(0, 10));
			return obj("user_id", u.optString("id"), "expired_time", expires, "score", u.optLong("score"), "name",
					plan.optString("name"));
		});
		on("POST order/", r -> {
			JSONObject u = me(r), plan = found(item(PLANS, r.p("plan_id")), "没有这个套餐");
			// payment goes through the billing stand-ins, which answer unpaid: orders stay unpaid
			return obj("id", add("order", obj("user_id", u.optInt("id"), "plan_id", plan.optInt("id"), "platform",
					r.p("platform").isEmpty() ? "alipay" : r.p("platform"), "status", "unpaid", "time", now())).optString("id"));
		});
		// These are not WeChat Pay parameters. WeChat's own order service issues a real prepay id,
		// but here prepay_id is only "wx" followed by the local order id, and app_id and
		// partner_id are fixed strings. The sign is SHA-1 over the sorted key=value pairs, each
		// followed by '&', with no merchant key. Nothing here is registered with WeChat, so the
		// order stays unpaid.
		on("GET wechatpay/", r -> {
			JSONObject u = me(r), order = get("order", r.p("out_trade_no"));
			if (order == null || order.optInt("user_id") != u.optInt("id")) {
				throw new Fail(400, 5001, "订单不存在");
			}
			Map<String, Object> pay = new TreeMap<>();
			pay.put("app_id", "wxstubserver");
			pay.put("partner_id", "stubserver");
			pay.put("prepay_id", "wx" + order.optString("id"));
			pay.put("package", "Sign=WXPay");
			pay.put("noncestr", hex(16));
			pay.put("timestamp", String.valueOf(now()));
			StringBuilder plain = new StringBuilder();
			pay.forEach((k, v) -> plain.append(k).append('=').append(v).append('&'));
			JSONObject o = new JSONObject(pay);
			return o.put("sign", hex(MessageDigest.getInstance("SHA-1").digest(plain.toString().getBytes(StandardCharsets.UTF_8))));
		});

		// rooms
		on("GET room/", r -> {
			String no = r.p("room_no");
			List<JSONObject> rooms = sorted(sorted(find("room", x -> x.optInt("status") != 0 && (no.isEmpty()
					|| x.optString("room_no").equals(no) || x.optString("name").contains(no))), "listener_count"), "is_live");
			List<JSONObject> out = new ArrayList<>();
			for (JSONObject x : rooms) {
				out.add(room(x));
			}
			return page(r, out);
		});
		on("GET room/info/", r -> {
			JSONObject u = me(r), x = one("room", y -> y.optInt("owner") == u.optInt("id"));
			if (x == null && !vip(u)) {
				throw new Fail(400, 5001, "开通VIP后才能创建房间");
			} else if (x == null) {
				x = add("room", obj("owner", u.optInt("id"), "name", u.optString("first_name") + "的房间", "notice", "",
						"cover", u.optString("avatar"), "user_ceiling", 100, "status", 0, "is_live", false, "listener_count", 0));
				x.put("room_no", String.valueOf(10000 + x.optInt("id")));
			}
			return room(x);
		});
		on("POST room/setting/", r -> {
			JSONObject u = me(r), x = get("room", r.p("room_id"));
			if (x == null || x.optInt("owner") != u.optInt("id")) {
				throw new Fail(400, 5001, "没有权限");
			}
			prohibit(r.p("name"), r.p("notice"));
			if (!r.p("name").isEmpty() && !r.p("name").equals(x.optString("name")) && x.optInt("status") != 0) {
				if (u.optLong("score") < RENAME_COST) {
					throw new Fail(400, 5004, "修改房间名需要" + RENAME_COST + "金币");
				}
				u.put("score", u.optLong("score") - RENAME_COST);
			}
			for (String k : new String[] { "name", "notice", "cover" }) {
				if (!r.p(k).isEmpty()) {
					x.put(k, k.equals("cover") ? url(r.p(k)) : r.p(k));
				}
			}
			return room(x.put("status", 1));
		});

		// tasks, advertisement, uploads
		on("GET task/", r -> {
			JSONObject u = me(r);
			JSONArray out = new JSONArray();
			for (int i = 0; i < TASKS.length(); i++) {
				JSONObject t = TASKS.getJSONObject(i);
				if (r.p("key").isEmpty() || r.p("key").equals(t.optString("key"))) {
					out.put(copy(t).put("status", status(u, t)));
				}
			}
			return out;
		});
		on("POST task/", r -> {
			JSONObject u = me(r), t = found(task(r.p("key")), "没有这个任务");
			int status = status(u, t);
			boolean valid = status == 2 || status == 1 && t.optInt("id") <= 5;
			if (valid) {
				add("done", obj("user_id", u.optInt("id"), "key", t.optString("key"), "day", LocalDate.now().toString()));
				u.put("score", u.optLong("score") + t.optInt("cost"));
			}
			return obj("valid", valid, "cost", valid ? t.optInt("cost") : 0, "score", u.optLong("score"));
		});
		on("GET statistics/checkin/", r -> {
			JSONObject u = me(r);
			int days = streak(u), users = rows("user").size(), behind = 0;
			for (JSONObject other : rows("user")) {
				behind += streak(other) < days ? 1 : 0;
			}
			return obj("days", days, "gold_coins", CHECKIN_COINS, "rank", users == 0 ? 0 : (double) behind / users);
		});
		on("GET advertisement/", r -> AD);
		// The token is the bucket name, a colon and 32 random hex digits, recorded only in the
		// uptoken rows with a one-hour deadline. It is not a Qiniu upload token signed with an
		// access key, so Qiniu's own upload service would not accept it.
		on("GET qiniuuploadtoken/", r -> {
			String token = r.p("bucket") + ":" + hex(16);
			add("uptoken", obj("token", token, "bucket", r.p("bucket"), "user_id", me(r).optInt("id"), "deadline", now() + 3600));
			return obj("result", 1, "token", token);
		});
	}

	// accounts and users

	static JSONObject newUser(String mobile, String password, String name) {
		JSONObject u = add("user", obj("mobile", mobile, "password", password, "pwd", hex(16), "salt", hex(8), "client_id", "",
				"first_name", name, "avatar", "", "sex", "", "birthday", "", "location", "", "province", "", "city", "",
				"area_code", "", "score", 0, "expired_time", 0, "charm_value", 0, "treasure_value", 0, "voice_sign", "",
				"books", new JSONArray(), "films", new JSONArray(), "music", new JSONArray(), "pets", new JSONArray(),
				"active_time", now(), "create_time", now()));
		news(set(u, "username", "u" + u.optInt("id")), "欢迎来到乐友！完善资料后，更多人能找到你");
		return u;
	}

	static JSONObject byMobile(String mobile) {
		return mobile.isEmpty() ? null : one("user", u -> mobile.equals(u.optString("mobile")));
	}

	static JSONObject registered(Req r) throws Fail {
		JSONObject u = byMobile(r.p("mobile"));
		if (u == null) {
			throw new Fail(400, 5002, "该手机号未注册");
		}
		return u;
	}

	static JSONObject social(Req r) {
		return one("social", s -> s.optString("provider").equals(r.p("provider")) && s.optString("identity")
				.equals(r.p("identity")));
	}

	/** The password sent RSA/ECB/PKCS1-encrypted under the publickey/ key, Base64-encoded. */
	static String password(Req r) throws Fail {
		try {
			if (!KEY_VERSION.equals(r.p("key_version"))) {
				throw new GeneralSecurityException("key version");
			}
			Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			c.init(Cipher.DECRYPT_MODE, StubServer.rsa.getPrivate());
			return new String(c.doFinal(Base64.getMimeDecoder().decode(r.p("password"))), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			throw new Fail(400, 5003, "密码错误");
		}
	}

	static JSONObject login(Req r, JSONObject u) {
		return self(set(u, "client_id", r.p("client_id"), "active_time", now()));
	}

	/** The caller, known by X-USERNAME and X-PWD. */
	static JSONObject me(Req r) throws Fail {
		JSONObject u = viewer(r);
		if (u == null) {
			throw new Fail(403, 5001, "请先登录");
		}
		return set(u, "active_time", now());
	}

	static JSONObject viewer(Req r) {
		String name = r.headers.getOrDefault("x-username", ""), pwd = r.headers.getOrDefault("x-pwd", "");
		return name.isEmpty() ? null : one("user", u -> name.equals(u.optString("username")) && pwd.equals(u.optString("pwd")));
	}

	/** The user as he sees himself (with his login token). */
	static JSONObject self(JSONObject u) {
		JSONObject o = copy(u), room = one("room", x -> x.optInt("owner") == u.optInt("id"));
		o.remove("password");
		return room == null ? o : set(o, "room", room(room));
	}

	/** The user as others see him. */
	static JSONObject pub(JSONObject u, JSONObject viewer) {
		JSONObject o = copy(u);
		for (String k : SECRET) {
			o.remove(k);
		}
		int id = u.optInt("id");
		return set(o, "followers", find("follow", f -> f.optInt("target") == id).size(), "followings",
				find("follow", f -> f.optInt("user_id") == id).size(), "is_followed", viewer != null && one("follow",
						f -> f.optInt("user_id") == viewer.optInt("id") && f.optInt("target") == id) != null,
				"is_vip", vip(u), "icon", grade(0, u.optLong("charm_value")).optString("icon"));
	}

	static Object profile(Req r) throws Fail {
		JSONObject u = found(get("user", r.path.substring(5)), "用户不存在"), room = one("room", x -> x.optInt("owner") == u
				.optInt("id"));
		int id = u.optInt("id"), gifts = 0, playtimes = 0, favours = 0;
		for (JSONObject g : find("gift", g -> g.optInt("to") == id)) {
			gifts += g.optInt("number");
		}
		List<JSONObject> topics = find("topic", t -> t.optInt("user_id") == id), photos = find("album", p -> p.optInt("user_id") == id);
		for (JSONObject t : topics) {
			playtimes += t.optInt("play_times");
		}
		for (JSONObject p : photos) {
			favours += p.optInt("thumb");
		}
		JSONObject o = set(pub(u, viewer(r)), "gifts", gifts, "photo_count", photos.size(), "favour_count", favours,
				"total_topics", topics.size(), "total_playtimes", playtimes);
		return room == null ? o : set(o, "room", room(room));
	}

	static boolean vip(JSONObject u) {
		return u.optLong("expired_time") > now();
	}

	static List<JSONObject> users(List<JSONObject> rows, JSONObject viewer) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject u : rows) {
			out.add(pub(u, viewer));
		}
		return out;
	}

	/** The other side of each matching follow, with its follow_time. */
	static List<JSONObject> follows(Predicate<JSONObject> where, String other, JSONObject viewer) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject f : find("follow", where)) {
			out.add(set(pub(get("user", f.optInt(other)), viewer), "follow_time", f.optLong("time")));
		}
		return out;
	}

	/** Coins given per giver, largest first. */
	static Map<Integer, Long> contributions(Predicate<JSONObject> where) {
		Map<Integer, Long> sums = new HashMap<>();
		for (JSONObject g : find("gift", where)) {
			sums.merge(g.optInt("from"), g.optLong("cost"), Long::sum);
		}
		Map<Integer, Long> sorted = new LinkedHashMap<>();
		sums.entrySet().stream().sorted(Map.Entry.<Integer, Long>comparingByValue().reversed())
				.forEach(e -> sorted.put(e.getKey(), e.getValue()));
		return sorted;
	}

	/** Users with a name, in the area asked for (its ad code prefix), best first by the stored value. */
	static List<JSONObject> rank(Req r, String by, Predicate<JSONObject> where) {
		String area = r.p("area_code").replaceAll("(00)+$", "");
		return users(sorted(find("user", u -> !u.optString("first_name").isEmpty() && u.optString("area_code")
				.startsWith(area) && where.test(u)), by), viewer(r));
	}

	static List<JSONObject> impressions(int user) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject i : sorted(find("impression", i -> i.optInt("user_id") == user && !i.optBoolean("disabled")), "total")) {
			out.add(copy(i));
		}
		return out;
	}

	static JSONArray grades(int kind) {
		JSONArray out = new JSONArray();
		for (int i = 1; i < GRADE_STEPS.length; i++) {
			out.put(obj("id", kind * 10 + i, "kind", kind, "level", i, "name", (kind == 0 ? "魅力" : "财富") + i + "级",
					"min_value", GRADE_STEPS[i - 1], "max_value", GRADE_STEPS[i] - 1, "icon", IMG + "grade/" + kind + "_" + i + ".png"));
		}
		return out;
	}

	static JSONObject grade(int kind, long value) {
		JSONArray all = grades(kind);
		for (int i = all.length() - 1; i > 0; i--) {
			if (value >= all.optJSONObject(i).optLong("min_value")) {
				return all.optJSONObject(i);
			}
		}
		return all.optJSONObject(0);
	}

	// topics, comments, notices

	static JSONObject topic(String id) throws Fail {
		return found(get("topic", id), "说说不存在");
	}

	static JSONObject topic(JSONObject t, JSONObject viewer) {
		int id = t.optInt("id");
		return set(copy(t), "user", pub(get("user", t.optInt("user_id")), viewer), "sound_url", t.optString("sound"),
				"lines", find("line", l -> l.optInt("topic") == id).size(), "favorite", viewer != null && one("favorite",
						f -> f.optInt("topic") == id && f.optInt("user_id") == viewer.optInt("id")) != null,
				"create_time", iso(t.optLong("time")));
	}

	/** A comment with its author, its topic and (one level deep) the comment it answers. */
	static JSONObject line(JSONObject l, boolean withParent) {
		JSONObject t = get("topic", l.optInt("topic")), to = withParent ? get("line", l.optInt("to_line")) : null;
		return obj("id", l.optInt("id"), "message", l.optString("message"), "create_time", iso(l.optLong("time")),
				"user", pub(get("user", l.optInt("user_id")), null), "to_line", to == null ? JSONObject.NULL : line(to, false),
				"topic", obj("id", l.optInt("topic"), "user_id", t == null ? 0 : t.optInt("user_id"), "title",
						t == null ? "" : t.optString("title")));
	}

	static void notice(JSONObject to, String type, JSONObject from, JSONObject topic, JSONObject data) {
		add("notice", obj("to", to.optInt("id"), "type", type, "verb", type, "user_id", from.optInt("id"), "topic",
				topic == null ? 0 : topic.optInt("id"), "data", data.toString(), "time", now()));
		Rainbow.newMsg(to.optInt("id"), "notice", data.optString("content"));
	}

	static void news(JSONObject to, String message) {
		add("news", obj("user_id", to.optInt("id"), "message", message, "url", "", "time", now()));
		Rainbow.newMsg(to.optInt("id"), "sys_msg", message);
	}

	static JSONObject report(JSONObject u, String scope, String target, String reason) {
		add("report", obj("user_id", u.optInt("id"), "scope", scope, "target_id", target, "reason", reason, "time", now()));
		return obj("result", 1);
	}

	// rooms and tasks

	static JSONObject room(JSONObject x) {
		JSONObject owner = get("user", x.optInt("owner"));
		return set(copy(x), "broadcaster", obj("id", owner.optInt("id"), "first_name", owner.optString("first_name"),
				"avatar", owner.optString("avatar")));
	}

	static JSONObject task(String key) {
		for (int i = 0; i < TASKS.length(); i++) {
			if (TASKS.optJSONObject(i).optString("key").equals(key)) {
				return TASKS.optJSONObject(i);
			}
		}
		return null;
	}

	/**
	 * 0 done (the daily ones: today), 1 to do, 2 reward to collect (a photo is uploaded). The
	 * public account subscription can't be seen from here, so it stays to do.
	 */
	static int status(JSONObject u, JSONObject task) {
		boolean daily = task.optInt("id") <= 5;
		String today = LocalDate.now().toString();
		if (one("done", d -> d.optInt("user_id") == u.optInt("id") && d.optString("key").equals(task.optString("key"))
				&& (!daily || d.optString("day").equals(today))) != null) {
			return 0;
		}
		return task.optString("key").equals("upload_photo") && one("album", p -> p.optInt("user_id") == u.optInt("id"))
				!= null ? 2 : 1;
	}

	/** Check-in days in a row, up to today (or yesterday, before today's). */
	static int streak(JSONObject u) {
		LocalDate day = LocalDate.now();
		int days = 0;
		for (boolean today = true;; today = false, day = day.minusDays(1)) {
			String d = day.toString();
			if (one("done", x -> x.optInt("user_id") == u.optInt("id") && x.optString("key").equals("checkin")
					&& x.optString("day").equals(d)) != null) {
				days++;
			} else if (!today) {
				return days;
			}
		}
	}

	// helpers

	static JSONObject obj(Object... kv) {
		return set(new JSONObject(), kv);
	}

	static JSONObject set(JSONObject o, Object... kv) {
		try {
			for (int i = 0; i < kv.length; i += 2) {
				o.put((String) kv[i], kv[i + 1]);
			}
			return o;
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	static JSONObject copy(JSONObject o) {
		try {
			return new JSONObject(o.toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A sent value: JSON text as its object or array, anything else as it is. */
	static Object parse(String value) {
		try {
			return value.startsWith("{") || value.startsWith("[") ? new JSONTokener(value).nextValue() : value;
		} catch (JSONException e) {
			return value;
		}
	}

	static <T> T found(T row, String message) throws Fail {
		if (row == null) {
			throw new Fail(404, 5001, message);
		}
		return row;
	}

	static JSONObject item(JSONArray catalogue, String id) {
		for (int i = 0; i < catalogue.length(); i++) {
			if (catalogue.optJSONObject(i).optString("id").equals(id)) {
				return catalogue.optJSONObject(i);
			}
		}
		return null;
	}

	/** Largest first by a field (booleans count as 0/1), newest first among equals. */
	static List<JSONObject> sorted(List<JSONObject> rows, String by) {
		List<JSONObject> out = new ArrayList<>(rows);
		out.sort(Comparator.<JSONObject>comparingDouble(o -> o.opt(by) instanceof Boolean ? (o.optBoolean(by) ? 1 : 0)
				: o.optDouble(by, 0)).reversed());
		return out;
	}

	static JSONArray page(Req r, List<JSONObject> items) {
		long page = Math.max(1, num(r.p("api.page"), 1)), size = Math.max(1, num(r.p("api.size"), 20));
		JSONArray out = new JSONArray();
		for (long i = (page - 1) * size; i < items.size() && i < page * size; i++) {
			out.put(items.get((int) i));
		}
		return out;
	}

	static int num(String s, int otherwise) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	static void prohibit(String... texts) throws Fail {
		for (String text : texts) {
			for (String word : PROHIBITED) {
				if (text.contains(word)) {
					throw new Fail(400, 5110, "含有违禁词");
				}
			}
		}
	}

	/** A stored file's address on the image host. */
	static String url(String key) {
		return key.isEmpty() || key.startsWith("http") ? key : IMG + key;
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	static String iso(long seconds) {
		return Instant.ofEpochSecond(seconds).toString();
	}

	static String hex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		return hex(b);
	}

	static String hex(byte[] bytes) {
		StringBuilder s = new StringBuilder();
		for (byte b : bytes) {
			s.append(String.format("%02x", b));
		}
		return s.toString();
	}
}
