/*
 * Fills the Interest screen's list from the server reply. The loading view is hidden first, then
 * the screen's action string picks which array key to read. Cached replies and errors are ignored.
 */
package com.sytetec.music.ui;

import android.view.View;

import com.sytetec.tools.rest.RestCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class InterestListCallback implements RestCallback.OnResponseCallback {

	final Interest interest;

	InterestListCallback(Interest interest) {
		this.interest = interest;
	}

	@Override
	public void onCache(Object cache) {
		onCacheResponse((JSONObject) cache);
	}

	@Override
	public void onSuccess(Object result) {
		onInterestsLoaded((JSONObject) result);
	}

	@Override
	public void onError(String errmsg) {
	}

	public void onCacheResponse(JSONObject json) {
	}

	/**
	 * Example: the interestbook action reads "books". An action matching none of the three leaves
	 * array null, so the list is unchanged. A missing key throws JSONException, which is printed.
	 */
	public void onInterestsLoaded(JSONObject json) {
		interest.layoutLoading.setVisibility(View.GONE);
		try {
			if (json != null) {
				JSONArray array = null;
				if ("com.sytetec.music.action.interestfilm".equals(interest.action)) {
					array = json.getJSONArray("subjects");
				} else if ("com.sytetec.music.action.interestbook".equals(interest.action)) {
					array = json.getJSONArray("books");
				} else if ("com.sytetec.music.action.interestmusic".equals(interest.action)) {
					array = json.getJSONArray("musics");
				}
				if (array != null) {
					// The adapter and interest.items get the same array instance.
					interest.adapter.setData(array);
					interest.items = array;
					interest.adapter.notifyDataSetChanged();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
