package com.sytetec.music.model;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One notice to the user, as listed by mynotice/ and kept in mynotice, with its type, e.g.
 * "impression_tag". The mynotice table keeps no type, so a notice read back from it has none.
 */
public class MNotice extends MCenterItem {

	private String type;

	public MNotice(Cursor cursor) {
		super(cursor);
	}

	public MNotice(JSONObject obj) throws JSONException {
		super(obj);
		type = obj.optString("type");
	}

	public static List<MNotice> listFromJson(JSONArray jsonArray) throws JSONException {
		List<MNotice> list = new ArrayList<MNotice>();
		for (int i = 0; i < jsonArray.length(); i++) {
			list.add(new MNotice(jsonArray.getJSONObject(i)));
		}
		return list;
	}

	public String getType() {
		return type;
	}

	@Override
	public JSONObject toJson() throws JSONException {
		return super.toJson().putOpt("type", type);
	}
}
