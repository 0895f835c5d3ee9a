/*
 * Merges pages of user ids into a BigFansSeatList after the base ListPageCallback has handled
 * them. With pageType 1 or no ids yet, the result replaces list.userIds. Otherwise it is appended
 * in order. The adapter then gets the combined array, and the list view is scrolled by a scaled
 * base amount.
 */
package com.sytetec.music.ui;

import com.sytetec.music.api.ScreenAdapter;
import com.sytetec.music.callback.ListPageCallback;

import org.json.JSONArray;
import org.json.JSONException;

class BigFansSeatListCallback extends ListPageCallback {
	final BigFansSeatList list;
	private final int pageType;
	BigFansSeatListCallback(BigFansSeatList list, PullListSource source, int page, int paging, int pageType) {
		super(source, page, paging);
		this.list = list;
		this.pageType = pageType;
	}

	@Override
	public void handleCached(JSONArray result) {
		super.handleCached(result);
		list.finishLoading();
		// Example: with 15 ids loaded and pageType 2, a result of 5 makes 20, while pageType 1
		// leaves just those 5.
		if (list.userIds == null || list.userIds.length() == 0 || pageType == 1) {
			list.userIds = result;
		} else {
			for (int i = 0; i < result.length(); i++) {
				try {
					list.userIds.put(result.get(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		list.adapter.setData(list.userIds);
		list.adapter.notifyDataSetChanged();
		scrollListBy(list.listView, ScreenAdapter.getInstance().getScaledBase200());
	}

	@Override
	public void handleFetched(JSONArray result) {
		super.handleFetched(result);
		list.finishLoading();
		if (list.userIds == null || list.userIds.length() == 0 || pageType == 1) {
			list.userIds = result;
		} else {
			for (int i = 0; i < result.length(); i++) {
				try {
					list.userIds.put(result.get(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// Unlike the cached path, the fetched path tolerates a missing adapter and still scrolls.
		if (list.adapter != null) {
			list.adapter.setData(list.userIds);
			list.adapter.notifyDataSetChanged();
		}
		scrollListBy(list.listView, ScreenAdapter.getInstance().getScaledBase200());
	}

	@Override
	public void onError(String msg) {
		super.onError(msg);
	}

}
