/*
 * Lazy singleton that looks up location code and name pairs in the lbs_location table through
 * LbsDatabase. It binds to the application context on the first getInstance call and returns
 * FormattedText items in cursor order.
 */
package com.sytetec.music.database;

import android.content.Context;
import android.database.Cursor;

import com.sytetec.music.App;
import com.sytetec.music.model.FormattedText;

import java.util.ArrayList;
import java.util.List;

public class LocationCache {

	private LbsDatabase lbsDatabase;
	static LocationCache instance;

	private LocationCache() {
	}

	public static LocationCache getInstance() {
		if (instance == null) {
			instance = new LocationCache();
			instance.initialize(App.getApp());
		}
		return instance;
	}

	/**
	 * A null keyword takes the blank-keyword branch of searchLocations.
	 */
	public List<FormattedText> getAllLocations() {
		return searchLocations((String) null);
	}

	public List<FormattedText> searchLocations(String keywords) {
		List<FormattedText> list = new ArrayList<FormattedText>();
		try {
			String sql = "select code, name from lbs_location where name like ? ";
			String[] args;
			// Blank keywords list codes ending in 0000, leaving out codes that start with 65 or
			// 54. Otherwise names are prefix-matched, so "Bei" binds "Bei%".
			if (keywords == null || "".equals(keywords.trim())) {
				sql = "select code, name from lbs_location where code like '%0000' and code not like '65%' and code not like '54%' ";
				args = new String[] {};
			} else {
				args = new String[] { keywords + "%" };
			}
			Cursor cur = lbsDatabase.query(sql, args);
			try {
				while (!cur.isLast()) {
					cur.moveToNext();
					FormattedText formattedText = new FormattedText(
							cur.getString(0), cur.getString(1));
					list.add(formattedText);
				}
			} finally {
				cur.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public void initialize(Context context) {
		lbsDatabase = new LbsDatabase(context);
	}

}
