package com.sytetec.music.model;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One comment on the user's topics or comments, as listed by mycomment/ and kept in mycomment.
 */
public class MComment extends MCenterItem {

	public MComment(Cursor cursor) {
		super(cursor);
	}

	public MComment(JSONObject obj) throws JSONException {
		super(obj);
	}

	/**
	 * One bad element throws and discards everything parsed so far.
	 */
	public static List<MComment> listFromJson(JSONArray jsonArray) throws JSONException {
		List<MComment> list = new ArrayList<MComment>();
		for (int i = 0; i < jsonArray.length(); i++) {
			list.add(new MComment(jsonArray.getJSONObject(i)));
		}
		return list;
	}
}
