/*
 * Each host is answered from catalogues fixed once in the static block: eight songs, four genre
 * tags plus a hot tag, three books and three films. Douban's real search ranges over its whole
 * catalogue, but here a query only substring-matches these few entries (title, name, author or
 * artist), so totals never exceed three books, three films or eight songs.
 */
package com.sytetec.stub.server;

import static com.sytetec.stub.server.Api.num;
import static com.sytetec.stub.server.Api.obj;
import static com.sytetec.stub.server.StubServer.IMG;
import static com.sytetec.stub.server.StubServer.json;
import static com.sytetec.stub.server.StubServer.text;

import com.sytetec.stub.server.StubServer.Req;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Response;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.Function;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The music APIs in the stand-in server, answered from a small catalogue of songs (silent MP3s on
 * the image host): YysSDK's tag and song API (api.musicapi.example, debug apidev.songs.example)
 * and its KTV statistics, Xiami's API and song widget, and Douban's v2 music, book and movie
 * search (HTTPS).
 */
final class Music {

	static final int HOT_TAG = 567, SONG_SECONDS = 20;
	static final JSONArray SONGS = new JSONArray(), TAGS = new JSONArray(), BOOKS = new JSONArray(), FILMS = new JSONArray();

	static {
		String[] tags = { "流行", "民谣", "摇滚", "轻音乐" };
		TAGS.put(obj("id", HOT_TAG, "name", "热门", "type", String.valueOf(HOT_TAG), "image", ""));
		for (int i = 0; i < tags.length; i++) {
			StubServer.files.put("tag/" + (501 + i) + ".png", StubServer.png(0x009688 + i * 0x200000));
			TAGS.put(obj("id", 501 + i, "name", tags[i], "type", "5", "image", IMG + "tag/" + (501 + i) + ".png"));
		}
		String[] songs = { "海边的晚风", "林小北", "夏日序曲", "林小北", "山谷回声", "陈远", "旧城故事", "陈远", "夜行列车", "周末乐队",
				"燃烧的心", "周末乐队", "月光小调", "苏晴", "雨后花园", "苏晴" };
		for (int i = 0; i < songs.length / 2; i++) {
			String key = "song/" + (i + 1);
			StubServer.files.put(key + ".mp3", mp3(SONG_SECONDS));
			StubServer.files.put(key + ".png", StubServer.png(0x2196F3 + i * 0x101000));
			SONGS.put(obj("id", i + 1, "song_id", i + 1, "xiami_id", i + 1, "name", songs[2 * i], "artist_name",
					songs[2 * i + 1], "album_name", songs[2 * i + 1] + "同名专辑", "tag", 501 + i / 2, "duration", SONG_SECONDS,
					"url", IMG + key + ".mp3", "cover", IMG + key + ".png", "cover_s", IMG + key + ".png"));
		}
		String[] books = { "远方来信", "何明", "北方的河流", "赵一舟", "灯下读书记", "孙静" };
		String[] films = { "星河旅人", "2012", "午夜电台", "2014", "逆风少年", "2015" };
		for (int i = 0; i < 3; i++) {
			BOOKS.put(obj("id", "b" + (i + 1), "title", books[2 * i], "author", new JSONArray().put(books[2 * i + 1]),
					"image", IMG + "song/" + (i + 1) + ".png", "alt", "http://book.douban.com/subject/b" + (i + 1) + "/"));
			String poster = IMG + "song/" + (i + 4) + ".png";
			FILMS.put(obj("id", "f" + (i + 1), "title", films[2 * i], "year", films[2 * i + 1], "images",
					obj("small", poster, "medium", poster, "large", poster), "alt", "http://movie.douban.com/subject/f" + (i + 1) + "/"));
		}
	}

	static Response serve(Req r) throws Exception {
		switch (r.host) {
		case "api.musicapi.example":
		case "apidev.songs.example":
			Object found = musicApi(r);
			return found == null ? json(404, obj("detail", "Not found.")) : json(200, found);
		case "ktvapi.karaoke.example":
		case "ktv-dev.music.example":
			if (r.path.endsWith("stat/")) {
				StubServer.add("stat", obj("event", r.bodies.getOrDefault("postData", "")));
				return text(200, NanoHTTPD.MIME_PLAINTEXT, "SUCCESS");
			}
			return json(404, obj("detail", "Not found."));
		case "api.xiami.com":
			return xiami(r);
		case "www.xiami.com":
			JSONObject song = song(r.path.replaceFirst("^widget/json-single/uid/0/sid/", ""));
			return song == null ? json(404, obj("status", "failed"))
					: json(200, obj("title", song.optString("name"), "artist", song.optString("artist_name"), "location",
							location(song.optString("url"))));
		case "api.douban.com":
			return douban(r);
		default:
			return text(404, NanoHTTPD.MIME_PLAINTEXT, "no such host");
		}
	}

	/** YysSDK: tag/?type=, tag/<id>/?api.page=, song/search/?key=, song/searchdetail/?song_id=. */
	private static Object musicApi(Req r) {
		if (r.path.equals("tag/")) {
			return select(TAGS, t -> t.optString("type").equals(r.p("type")), 0, TAGS.length());
		} else if (r.path.matches("tag/\\d+/")) {
			int tag = num(r.path.split("/")[1], 0), page = Math.max(1, num(r.p("api.page"), 1));
			return select(SONGS, s -> tag == HOT_TAG || s.optInt("tag") == tag, (page - 1) * 20, 20);
		} else if (r.path.equals("song/search/")) {
			return select(SONGS, s -> matches(s, r.p("key")), 0, SONGS.length());
		} else if (r.path.equals("song/searchdetail/")) {
			return song(r.p("song_id"));
		}
		return null;
	}

	/** Xiami's API: Search.songs (key, page, limit) and Songs.getTrackDetail (id). */
	private static Response xiami(Req r) {
		if (r.p("method").equals("Search.songs")) {
			int limit = Math.max(1, num(r.p("limit"), 10)), page = Math.max(1, num(r.p("page"), 1));
			JSONArray all = select(SONGS, s -> matches(s, r.p("key")), 0, SONGS.length()), songs = new JSONArray();
			for (int i = (page - 1) * limit; i < all.length() && i < page * limit; i++) {
				songs.put(xiamiSong(all.optJSONObject(i)));
			}
			return json(200, obj("status", "ok", "data", obj("songs", songs, "total", all.length(), "more",
					page * limit < all.length())));
		} else if (r.p("method").equals("Songs.getTrackDetail")) {
			JSONObject song = song(r.p("id"));
			return song == null ? json(404, obj("status", "failed", "message", "no such song"))
					: json(200, obj("status", "ok", "data", xiamiSong(song)));
		}
		return json(400, obj("status", "failed", "message", "no such method"));
	}

	private static JSONObject xiamiSong(JSONObject s) {
		return obj("song_id", s.optInt("id"), "song_name", s.optString("name"), "artist_name", s.optString("artist_name"),
				"album_name", s.optString("album_name"), "album_logo", s.optString("cover"), "logo", s.optString("cover"),
				"listen_file", s.optString("url"), "length", s.optInt("duration"));
	}

	/**
	 * The widget's "location": the row count, then the URL-encoded address written in columns of
	 * that many rows and read row by row.
	 */
	static String location(String url) {
		String plain = URLEncoder.encode(url, StandardCharsets.UTF_8);
		int rows = 3;
		StringBuilder out = new StringBuilder().append(rows);
		for (int row = 0; row < rows; row++) {
			for (int i = row; i < plain.length(); i += rows) {
				out.append(plain.charAt(i));
			}
		}
		return out.toString();
	}

	/** Douban v2: music/search, book/search, movie/search (q, start, count). */
	private static Response douban(Req r) {
		String[] kinds = { "v2/music/search", "musics", "v2/book/search", "books", "v2/movie/search", "subjects" };
		for (int k = 0; k < kinds.length; k += 2) {
			if (r.path.equals(kinds[k])) {
				JSONArray catalogue = k == 0 ? SONGS : k == 2 ? BOOKS : FILMS;
				Function<JSONObject, JSONObject> view = k == 0 ? s -> obj("id", s.optString("id"), "title", s.optString("name"),
						"image", s.optString("cover"), "author", new JSONArray().put(obj("name", s.optString("artist_name"))), "alt",
						"http://music.douban.com/subject/" + s.optString("id") + "/")
						: s -> s;
				JSONArray all = select(catalogue, s -> (s.optString("title") + s.optString("name") + s.optString("author")
						+ s.optString("artist_name")).contains(r.p("q")), 0, catalogue.length()), items = new JSONArray();
				int start = Math.max(0, num(r.p("start"), 0)), count = Math.max(0, num(r.p("count"), 20));
				for (int i = start; i < all.length() && i < start + count; i++) {
					items.put(view.apply(all.optJSONObject(i)));
				}
				return json(200, obj("start", start, "count", items.length(), "total", all.length(), kinds[k + 1], items));
			}
		}
		return json(404, obj("msg", "uri_not_found", "code", 1001, "request", r.path));
	}

	static JSONObject song(String id) {
		JSONArray found = select(SONGS, s -> s.optString("id").equals(id), 0, 1);
		return found.length() == 0 ? null : found.optJSONObject(0);
	}

	private static boolean matches(JSONObject song, String key) {
		return !key.isEmpty() && (song.optString("name").contains(key) || song.optString("artist_name").contains(key));
	}

	private static JSONArray select(JSONArray from, Predicate<JSONObject> where, int skip, int count) {
		JSONArray out = new JSONArray();
		for (int i = 0; i < from.length() && out.length() < count; i++) {
			if (where.test(from.optJSONObject(i)) && skip-- <= 0) {
				out.put(from.optJSONObject(i));
			}
		}
		return out;
	}

	/** Silent MPEG-1 Layer III, 128 kbit/s, 44.1 kHz mono: frames of zeroed side info and data. */
	static byte[] mp3(int seconds) {
		int frames = seconds * 44100 / 1152, size = 144 * 128000 / 44100;
		byte[] out = new byte[frames * size];
		for (int f = 0; f < frames; f++) {
			out[f * size] = (byte) 0xFF;
			out[f * size + 1] = (byte) 0xFB;
			out[f * size + 2] = (byte) 0x90;
			out[f * size + 3] = (byte) 0xC4;
		}
		return out;
	}
}
