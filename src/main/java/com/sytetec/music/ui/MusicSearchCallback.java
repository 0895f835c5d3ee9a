package com.sytetec.music.ui;

import android.view.View;

import com.sytetec.yyssdk.api.XiamiApi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles one page of search results. Mode 1 replaces the results, and higher modes append and
 * scroll.
 */
class MusicSearchCallback extends XiamiApi.XiamiSearchCallback {

	final MusicSearch search;

	private final int mode;

	MusicSearchCallback(MusicSearch search, int mode) {
		super();
		this.search = search;
		this.mode = mode;
	}

	@Override
	public void onResponse(JSONArray array) {
		if (array != null) {
			if (array.length() != 0) {
				if (mode == 1) {
					search.results.clear();
				}
				for (int i = 0; i < array.length(); i++) {
					JSONObject json;
					try {
						json = array.getJSONObject(i);
						search.results.add(json);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				search.listLayout.setVisibility(View.VISIBLE);
				search.loadingView.setVisibility(View.GONE);
				search.resultAdapter.notifyDataSetChanged();
				search.pullView.setHasMore(true);
				if (mode == 1) {
					search.pullView.onRefreshComplete();
				} else {
					search.pullView.onLoadMoreComplete();
				}
			} else {
				// An empty page turns off further loading and completes the pending refresh or
				// load.
				search.loadingView.setVisibility(View.GONE);
				search.pullView.setHasMore(false);
				if (mode == 1) {
					search.pullView.onRefreshComplete();
				} else {
					search.pullView.onLoadMoreComplete();
				}
			}
			// The scroll runs for every mode above 1. Every non-null reply, including an empty one,
			// sets the page counter to the page after the one it answers.
			if (mode > 1) {
				search.listView.post(new ScrollOnResultRunnable(this));
			}
			search.page = mode + 1;
		}
	}

}
