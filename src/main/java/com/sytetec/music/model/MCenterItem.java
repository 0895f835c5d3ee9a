package com.sytetec.music.model;

import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One item of the message centre's comment or notice list (mycomment/, mynotice/): user, line and
 * topic are kept as the JSON text the server sent, time as sent (epoch seconds or an ISO date).
 */
abstract class MCenterItem {

	private int id;
	private String user;
	private String line;
	private String topic;
	private String verb;
	private String time;
	private String data;

	MCenterItem(Cursor cursor) {
		id = cursor.getInt(cursor.getColumnIndex("id"));
		user = cursor.getString(cursor.getColumnIndex("user"));
		line = cursor.getString(cursor.getColumnIndex("line"));
		topic = cursor.getString(cursor.getColumnIndex("topic"));
		verb = cursor.getString(cursor.getColumnIndex("verb"));
		time = cursor.getString(cursor.getColumnIndex("time"));
		data = cursor.getString(cursor.getColumnIndex("data"));
	}

	/**
	 * "id" is required; the other keys may be missing and then read as "".
	 */
	MCenterItem(JSONObject obj) throws JSONException {
		id = obj.getInt("id");
		user = obj.optString("user");
		line = obj.optString("line");
		topic = obj.optString("topic");
		verb = obj.optString("verb");
		time = obj.optString("time");
		data = obj.optString("data");
	}

	public int getId() {
		return id;
	}

	public String getUser() {
		return user;
	}

	public String getLine() {
		return line;
	}

	public String getTopic() {
		return topic;
	}

	public String getVerb() {
		return verb;
	}

	public String getTime() {
		return time;
	}

	public String getData() {
		return data;
	}

	/**
	 * Uses the same keys as the JSON constructor, so this output can be parsed back.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put("id", id);
		obj.put("user", user);
		obj.put("line", line);
		obj.put("topic", topic);
		obj.put("verb", verb);
		obj.put("time", time);
		obj.put("data", data);
		return obj;
	}
}
