package com.sytetec.stub.server;

import static com.sytetec.stub.server.Api.obj;
import static com.sytetec.stub.server.StubServer.add;
import static com.sytetec.stub.server.StubServer.get;

import com.sytetec.stub.server.Api.Fail;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A room's shared playlist on the Rainbow socket: 1017 get it, 1018 save it (broadcaster only;
 * songs kept by id, new ones given with their Xiami details), 1031 play or pause a song from an
 * elapsed time (broadcaster only). The people in the room (Rooms) hear of it: 2022 when the list
 * is saved, 2023 with the operation. Songs are "room_song" rows; the room row keeps "playlist" (song
 * ids in order) and "play_status" (operation, current, elapsed_time, at: epoch ms). playStatus(room)
 * is what the join reply (1001) carries, so that a late listener starts where the others are.
 */
final class RoomMusic {

	static void start() {
		Rainbow.on(1017, (from, b) -> {
			JSONObject room = Rooms.room(b);
			Rooms.present(room, from);
			return obj("errno", 0, "data", songs(room));
		});
		Rainbow.on(1018, (from, b) -> {
			JSONObject room = own(from, b);
			JSONArray asked = b.optJSONArray("songs"), ids = new JSONArray();
			for (int i = 0; asked != null && i < asked.length(); i++) {
				JSONObject s = asked.getJSONObject(i);
				if (s.has("id")) {
					ids.put(Api.found(song(room, s.optString("id")), "歌曲不存在").optInt("id"));
				} else {
					ids.put(add("room_song", obj("room_id", room.optInt("id"), "name", s.optString("name"), "artist",
							s.optString("artist"), "cover", s.optString("cover"), "xiami_id", s.optString("xiami_id"),
							"duration", s.optInt("duration"))).optInt("id"));
				}
			}
			room.put("playlist", ids);
			Rooms.push(room, 2022, obj("room_id", room.optString("id")), 0);
			return obj("errno", 0, "data", songs(room));
		});
		Rainbow.on(1031, (from, b) -> {
			JSONObject room = own(from, b);
			Api.found(song(room, b.optString("current")), "歌曲不存在");
			int op = b.optInt("operation");
			room.put("play_status", obj("operation", op, "current", b.optString("current"), "elapsed_time",
					b.optDouble("elapsed_time", 0), "at", System.currentTimeMillis()));
			Rooms.push(room, 2023, obj("room_id", room.optString("id"), "operation", op, "current", b.optString("current"),
					"elapsed_time", b.optDouble("elapsed_time", 0)), 0);
			return obj("errno", 0);
		});
	}

	/**
	 * The play status a listener joining now starts from: operation, current, elapsed_time (whole
	 * seconds at the operation) and interval (whole seconds since it, 0 while paused); null if none.
	 */
	static JSONObject playStatus(JSONObject room) {
		JSONObject s = room.optJSONObject("play_status");
		if (s == null) {
			return null;
		}
		long since = s.optInt("operation") == 0 ? (System.currentTimeMillis() - s.optLong("at")) / 1000 : 0;
		return obj("operation", s.optInt("operation"), "current", s.optString("current"), "elapsed_time",
				(int) s.optDouble("elapsed_time"), "interval", since);
	}

	static JSONObject own(Rainbow from, JSONObject b) throws Fail {
		JSONObject room = Rooms.room(b);
		Rooms.owner(room, from);
		return room;
	}

	static JSONObject song(JSONObject room, String id) {
		JSONObject s = get("room_song", id);
		return s != null && s.optInt("room_id") == room.optInt("id") ? s : null;
	}

	static JSONArray songs(JSONObject room) {
		JSONArray ids = room.optJSONArray("playlist"), out = new JSONArray();
		for (int i = 0; ids != null && i < ids.length(); i++) {
			JSONObject s = get("room_song", ids.optInt(i));
			out.put(obj("id", s.optInt("id"), "name", s.optString("name"), "artist", s.optString("artist"), "cover",
					s.optString("cover"), "xiami_id", s.optString("xiami_id"), "duration", s.optInt("duration")));
		}
		return out;
	}
}
