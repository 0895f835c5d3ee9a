/*
 * Page-load callback for the fans list, run on top of ListPageCallback. Cached and fetched pages
 * are handled the same way. Each page first ends the list's loading state. It then either appends
 * to or replaces the fans array, shows or hides the empty view, refreshes the adapter, and scrolls
 * the list.
 */
package com.sytetec.music.ui;

import com.sytetec.music.api.ScreenAdapter;
import com.sytetec.music.callback.ListPageCallback;

import org.json.JSONArray;
import org.json.JSONException;

class FansListLoadCallback extends
		ListPageCallback {

	final FansList fansList;
	/**
	 * Load mode passed in by the caller; only the value 1 is treated differently below.
	 */
	private final int loadType;

	FansListLoadCallback(FansList list, PullListSource pullListsource, int i,
			int j, int k) {
		super(pullListsource, i, j);
		fansList = list;
		loadType = k;
	}

	@Override
	public void handleCached(JSONArray data) {
		super.handleCached(data);
		fansList.finishLoading();
		// Appends only when fans already has entries and loadType is not 1. Example: with 20 fans
		// and a 10-item page, fans grows to 30, but with loadType 1 fans becomes just those 10.
		if (fansList.fans != null && fansList.fans.length() != 0
				&& loadType != 1)
			for (int i = 0; i < data.length(); i++)
				try {
					fansList.fans.put(data
							.get(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
		else
			fansList.fans = data;
		// 8 is View.GONE and 0 is View.VISIBLE. The empty view appears only for loadType 1 with no
		// fans; for any other loadType it stays hidden even when the list is empty.
		if (fansList.fans != null
				&& fansList.fans.length() != 0
				|| loadType != 1)
			fansList.emptyView.setVisibility(8);
		else
			fansList.emptyView.setVisibility(0);
		if (fansList.adapter != null) {
			fansList.adapter
					.setData(fansList.fans);
			fansList.adapter.notifyDataSetChanged();
		}
		// The scroll runs after the adapter has been refreshed, by a screen-scaled amount from
		// ScreenAdapter.
		scrollListBy(fansList.listView, ScreenAdapter
				.getInstance().getScaledBase200());
	}

	@Override
	public void handleFetched(JSONArray data) {
		super.handleFetched(data);
		fansList.finishLoading();
		if (fansList.fans != null && fansList.fans.length() != 0
				&& loadType != 1)
			for (int i = 0; i < data.length(); i++)
				try {
					fansList.fans.put(data
							.get(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
		else
			fansList.fans = data;
		if (fansList.fans != null
				&& fansList.fans.length() != 0
				|| loadType != 1)
			fansList.emptyView.setVisibility(8);
		else
			fansList.emptyView.setVisibility(0);
		if (fansList.adapter != null) {
			fansList.adapter
					.setData(fansList.fans);
			fansList.adapter.notifyDataSetChanged();
		}
		scrollListBy(fansList.listView, ScreenAdapter
				.getInstance().getScaledBase200());
	}

	@Override
	public void onError(String error) {
		super.onError(error);
	}
}
