/*
 * Applies one page of newcomer rank results to NewcomerRankFragment by writing into its
 * package-private data, adapter and views. Both handlers hide the loading view, replace or append
 * to data, and switch between the empty view and the pull view. Fresh results are scrolled by a
 * scaled offset through the inherited scrollListBy, while cached results are not scrolled. The
 * cached path stops after hiding the loading view until the adapter exists.
 */
package com.sytetec.music.ui.room;

import android.view.View;

import com.sytetec.music.api.ScreenAdapter;
import com.sytetec.music.callback.ListPageCallback;
import com.sytetec.music.ui.PullListSource;

import org.json.JSONArray;
import org.json.JSONException;

class NewcomerRankCallback extends ListPageCallback {
	
	final NewcomerRankFragment fragment;
	// page this request loads; 1 means the list starts over
	private final int page3;

	NewcomerRankCallback(NewcomerRankFragment fragment,PullListSource src, int page, int pageSize, int page3) {
		super(src, page, pageSize);
		this.fragment = fragment;
		this.page3 = page3;
	}

	@Override
	public void handleFetched(JSONArray array) {
		super.handleFetched(array);
		if (fragment.loadingView != null) {
			fragment.loadingView.setVisibility(View.GONE);
		}
		// Replace on page 1 or when nothing is held; otherwise append in place, so 20 rows plus a
		// 20-row page 2 give 40.
		if (fragment.data == null || fragment.data.length() == 0
				|| page3 == 1) {
			fragment.data = array;
		} else {
			for (int i = 0; i < array.length(); i++) {
				try {
					fragment.data.put(array.get(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		if ((fragment.data == null || fragment.data.length() == 0)
				&& page3 == 1) {
			fragment.emptyView.setVisibility(View.VISIBLE);
			fragment.pullView.setVisibility(View.GONE);
		} else {
			fragment.emptyView.setVisibility(View.GONE);
			fragment.pullView.setVisibility(View.VISIBLE);
		}
		if(fragment.adapter != null){
			fragment.adapter.setData(fragment.data);
			fragment.adapter.notifyDataSetChanged();
		}
		scrollListBy(fragment.listView, ScreenAdapter.getInstance()
				.getScaledBase200());
	}

	@Override
	public void handleCached(JSONArray array) {
		super.handleCached(array);
		if (fragment.loadingView != null) {
			fragment.loadingView.setVisibility(View.GONE);
		}
		if (fragment.adapter != null) {
			if (fragment.data == null || fragment.data.length() == 0
					|| page3 == 1) {
				fragment.data = array;
				// The adapter gets data here, before the view switch, since the later notify is
				// the only call shared by both branches.
				fragment.adapter.setData(fragment.data);
			} else {
				try {
					JSONArray old = new JSONArray(fragment.data.toString());
					for (int i = 0; i < array.length(); i++) {
						try {
							old.put(array.get(i));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// fragment.data is not reassigned in this branch; only the adapter receives
					// the merged copy, and a parse failure leaves the adapter as it was.
					fragment.adapter.setData(old);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Empty view only for an empty page-1 result; later pages keep the list visible.
			if ((fragment.data == null || fragment.data.length() == 0)
					&& page3 == 1) {
				fragment.emptyView.setVisibility(View.VISIBLE);
				fragment.pullView.setVisibility(View.GONE);
			} else {
				fragment.emptyView.setVisibility(View.GONE);
				fragment.pullView.setVisibility(View.VISIBLE);
			}
			fragment.adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onError(String output) {
		super.onError(output);
	}
}
