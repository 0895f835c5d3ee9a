/*
 * Page-load callback for the follow list, run on top of ListPageCallback. Cached and fetched pages
 * are handled the same way. Each page first ends the list's loading state. It then either appends
 * to or replaces the follows array, shows or hides the empty view, refreshes the adapter if one
 * exists, and scrolls the list.
 */
package com.sytetec.music.ui;

import com.sytetec.music.api.ScreenAdapter;
import com.sytetec.music.callback.ListPageCallback;

import org.json.JSONArray;
import org.json.JSONException;

class FollowListLoadCallback extends
		ListPageCallback {

	final FollowList followList;
	/**
	 * Load mode passed in by the caller; only the value 1 changes how pages merge and when the
	 * empty view shows.
	 */
	private final int loadType;

	FollowListLoadCallback(FollowList list, PullListSource pullListsource,
			int i, int j, int k) {
		super(pullListsource, i, j);
		followList = list;
		loadType = k;
	}

	@Override
	public void handleCached(JSONArray data) {
		super.handleCached(data);
		followList.finishLoading();
		// Appends only when follows already has entries and loadType is not 1. Example: with 15
		// follows and a 5-item page, follows grows to 20, but with loadType 1 follows becomes just
		// those 5.
		if (followList.follows != null && followList.follows.length() != 0
				&& loadType != 1)
			for (int i = 0; i < data.length(); i++)
				try {
					followList.follows.put(data
							.get(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
		else
			followList.follows = data;
		// 8 is View.GONE and 0 is View.VISIBLE. The empty view appears only for loadType 1 with a
		// null or empty follows array; for any other loadType it stays hidden.
		if (followList.follows != null
				&& followList.follows.length() != 0
				|| loadType != 1)
			followList.emptyView.setVisibility(8);
		else
			followList.emptyView.setVisibility(0);
		if (followList.adapter != null) {
			followList.adapter
					.setData(followList.follows);
			followList.adapter.notifyDataSetChanged();
		}
		// Scrolls by a screen-scaled amount from ScreenAdapter once the new data is in place.
		scrollListBy(followList.listView, ScreenAdapter
				.getInstance().getScaledBase200());
	}

	@Override
	public void handleFetched(JSONArray data) {
		super.handleFetched(data);
		followList.finishLoading();
		if (followList.follows != null && followList.follows.length() != 0
				&& loadType != 1)
			for (int i = 0; i < data.length(); i++)
				try {
					followList.follows.put(data
							.get(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
		else
			followList.follows = data;
		if (followList.follows != null
				&& followList.follows.length() != 0
				|| loadType != 1)
			followList.emptyView.setVisibility(8);
		else
			followList.emptyView.setVisibility(0);
		if (followList.adapter != null) {
			followList.adapter
					.setData(followList.follows);
			followList.adapter.notifyDataSetChanged();
		}
		scrollListBy(followList.listView, ScreenAdapter
				.getInstance().getScaledBase200());
	}

	@Override
	public void onError(String error) {
		super.onError(error);
	}
}
