/*
 * Receives pages of room search results for Search. It appends each room object to Search.roomList
 * and refreshes roomAdapter; a page action of 1 clears the list first.
 */
package com.sytetec.music.ui;

import android.view.View;

import com.sytetec.music.api.ScreenAdapter;
import com.sytetec.music.callback.ListPageCallback;
import com.sytetec.music.common.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SearchRoomListCallback extends ListPageCallback {

	final Search search;
	private final int pageAction;

	SearchRoomListCallback(Search search, PullListSource source, int pageIndex,
			int pageSize, int pageAction) {
		super(source, pageIndex, pageSize);
		this.search = search;
		this.pageAction = pageAction;
	}

	@Override
	public void handleFetched(JSONArray data) {
		super.handleFetched(data);
		this.search.loadingLayout.setVisibility(View.GONE);
		// page action 1 starts a new result list
		if (this.pageAction == 1) {
			this.search.roomList.clear();
		}
		// Null or empty pages stop here, after roomList is cleared, and show no nothing-found
		// toast.
		if (data == null || data.length() <= 0) {
			this.search.roomAdapter.notifyDataSetChanged();
			return;
		}
		Logger.logDebug("Search", "getRoomList onSuccess:"
				+ data.toString());
		for (int i = 0; i < data.length(); i++) {
			try {
				// getJSONObject throws for an element that is not an object. That element is
				// logged and skipped, and the rest are still added.
				JSONObject room = data.getJSONObject(i);
				this.search.roomList.add(room);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		this.search.roomAdapter.notifyDataSetChanged();
		// Scrolling happens only when the page held rooms, because empty pages return before this
		// point.
		scrollListBy(this.search.listView,
				ScreenAdapter.getInstance().getScaledBase200());
	}

	@Override
	public void handleCached(JSONArray data) {
		super.handleCached(data);
	}

	@Override
	public void onError(String msg) {
		super.onError(msg);
		// The error message is logged after the base class has handled it.
		Logger.logDebug("Search", "getRoomList onError:" + msg);
	}

}
