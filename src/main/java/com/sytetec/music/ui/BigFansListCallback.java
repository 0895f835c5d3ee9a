/*
 * Merges pages of fan data into a BigFansList after the base ListPageCallback has handled them.
 * With pageType 1 or no fans yet, the result replaces list.fans. Otherwise it is appended. The
 * adapter then gets the combined array, and the list view is scrolled by a scaled base amount.
 */
package com.sytetec.music.ui;

import com.sytetec.music.api.ScreenAdapter;
import com.sytetec.music.callback.ListPageCallback;

import org.json.JSONArray;
import org.json.JSONException;

class BigFansListCallback extends ListPageCallback {
	final BigFansList list;
	private final int pageType;
	BigFansListCallback(BigFansList list, PullListSource source, int page, int paging, int pageType) {
		super(source, page, paging);
		this.list = list;
		this.pageType = pageType;
	}

	@Override
	public void handleCached(JSONArray result) {
		super.handleCached(result);
		list.finishLoading();
		// Example: with 20 fans loaded and pageType 2, a result of 10 makes 30, while pageType 1
		// leaves just those 10.
		if (list.fans == null || list.fans.length() == 0 || pageType == 1) {
			list.fans = result;
		} else {
			for (int i = 0; i < result.length(); i++) {
				try {
					list.fans.put(result.get(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		list.adapter.setData(list.fans);
		list.adapter.notifyDataSetChanged();
		scrollListBy(list.listView, ScreenAdapter.getInstance().getScaledBase200());
	}

	@Override
	public void handleFetched(JSONArray result) {
		super.handleFetched(result);
		list.finishLoading();
		if (list.fans == null || list.fans.length() == 0 || pageType == 1) {
			list.fans = result;
		} else {
			for (int i = 0; i < result.length(); i++) {
				try {
					list.fans.put(result.get(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// Unlike the cached path, the fetched path tolerates a missing adapter and still scrolls.
		if (list.adapter != null) {
			list.adapter.setData(list.fans);
			list.adapter.notifyDataSetChanged();
		}
		scrollListBy(list.listView, ScreenAdapter.getInstance().getScaledBase200());
	}

	@Override
	public void onError(String msg) {
		super.onError(msg);
	}
}
