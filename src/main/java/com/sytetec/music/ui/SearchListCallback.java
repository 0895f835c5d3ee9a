/*
 * Receives pages of anchor search results for Search. After the base class has handled a page, it
 * hides the loading layout, starts or extends Search.anchorIds, passes that array to the anchor
 * adapter, and scrolls the list.
 */
package com.sytetec.music.ui;

import android.view.View;
import android.widget.Toast;

import com.sytetec.music.R;
import com.sytetec.music.api.ScreenAdapter;
import com.sytetec.music.callback.ListPageCallback;
import com.sytetec.music.ui.toast.CustomToast;

import org.json.JSONArray;
import org.json.JSONException;

class SearchListCallback extends ListPageCallback {

	final Search search;
	private final int pageAction;

	SearchListCallback(Search search, PullListSource source, int pageIndex,
			int pageSize, int pageAction) {
		super(source, pageIndex, pageSize);
		this.search = search;
		this.pageAction = pageAction;
	}

	@Override
	public void handleFetched(JSONArray data) {
		super.handleFetched(data);
		this.search.loadingLayout.setVisibility(View.GONE);
		if (data != null) {
			// page action 1 starts a new result list
			if (this.search.anchorIds == null
					|| this.search.anchorIds.length() == 0
					|| this.pageAction == 1) {
				// The fetched array itself becomes the list, so later pages are appended into this
				// same object. An empty first page shows the nothing-found toast.
				this.search.anchorIds = data;
				if (this.search.anchorIds.length() == 0) {
					CustomToast
							.createToast(this.search,
									R.string.search_nothing_tips,
									Toast.LENGTH_SHORT).show();
				}
			} else {
				for (int i = 0; i < data.length(); i++) {
					try {
						// An element that fails is logged and skipped, so the rest of the page is
						// still appended.
						this.search.anchorIds.put(data.get(i));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			if (this.search.anchorAdapter != null) {
				this.search.anchorAdapter
						.setData(this.search.anchorIds);
				this.search.anchorAdapter.notifyDataSetChanged();
			}
			// Runs after every non-null page and scrolls by the screen-scaled base of 200.
			scrollListBy(
					this.search.listView,
					ScreenAdapter.getInstance().getScaledBase200());
		}
	}

	@Override
	public void handleCached(JSONArray data) {
		super.handleCached(data);
	}

	@Override
	public void onError(String msg) {
		super.onError(msg);
	}

}
