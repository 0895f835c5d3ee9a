/*
 * Applies one page of charm rank results to CharmRankFragment by writing directly into its
 * package-private fields: the data array, the adapter, and the loading, empty and pull views.
 * Fresh and cached results go through the same steps. Each hides the loading view, replaces or
 * appends to data, and switches between the empty view and the pull view. It then pushes data into
 * the adapter and calls the inherited scrollListBy with a scaled offset. The cached path does
 * nothing past hiding the loading view until the fragment's adapter exists.
 */
package com.sytetec.music.ui.room;

import android.view.View;

import com.sytetec.music.api.ScreenAdapter;
import com.sytetec.music.callback.ListPageCallback;
import com.sytetec.music.ui.PullListSource;

import org.json.JSONArray;
import org.json.JSONException;

class CharmRankCallback extends ListPageCallback {
	
	final CharmRankFragment fragment;
	// page this request loads; 1 means the list starts over
	private final int page2;

	CharmRankCallback(CharmRankFragment fragment, PullListSource src, int page, int pageSize, int page2) {
		super(src, page, pageSize);
		this.fragment = fragment;
		this.page2 = page2;
	}

	@Override
	public void handleFetched(JSONArray array) {
		super.handleFetched(array);
		if (fragment.loadingView != null) {
			fragment.loadingView.setVisibility(View.GONE);
		}
		// Replace when there is nothing to extend or this is page 1. With 20 rows held and page2 =
		// 2, a 20-row array leaves 40 rows; with page2 = 1 the array becomes data even if rows
		// were held.
		if (fragment.data == null || fragment.data.length() == 0 || page2 == 1) {
			fragment.data = array;
		} else {
			// Appends in place into the same JSONArray the adapter already holds; a JSONException
			// on one element skips just that element.
			for (int i = 0; i < array.length(); i++) {
				try {
					fragment.data.put(array.get(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// The empty view shows only for a page-1 result with no rows, so an empty later page keeps
		// the existing list visible.
		if ((fragment.data == null || fragment.data.length() == 0)
				&& page2 == 1) {
			fragment.emptyView.setVisibility(View.VISIBLE);
			fragment.pullView.setVisibility(View.GONE);
		} else {
			fragment.emptyView.setVisibility(View.GONE);
			fragment.pullView.setVisibility(View.VISIBLE);
		}
		fragment.adapter.setData(fragment.data);
		fragment.adapter.notifyDataSetChanged();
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
					|| page2 == 1) {
				fragment.data = array;
			} else {
				try {
					// Merges into a copy parsed from the data's JSON text; if parsing throws,
					// fragment.data stays as it was.
					JSONArray old = new JSONArray(fragment.data.toString());
					for (int i = 0; i < array.length(); i++) {
						try {
							old.put(array.get(i));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					fragment.data = old;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if ((fragment.data == null || fragment.data.length() == 0)
					&& page2 == 1) {
				fragment.emptyView.setVisibility(View.VISIBLE);
				fragment.pullView.setVisibility(View.GONE);
			} else {
				fragment.emptyView.setVisibility(View.GONE);
				fragment.pullView.setVisibility(View.VISIBLE);
			}
			fragment.adapter.setData(fragment.data);
			fragment.adapter.notifyDataSetChanged();
			scrollListBy(fragment.listView, ScreenAdapter.getInstance()
					.getScaledBase200());
		}
	}

	@Override
	public void onError(String output) {
		super.onError(output);
	}
}
