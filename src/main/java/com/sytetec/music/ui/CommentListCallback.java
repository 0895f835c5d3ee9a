/*
 * Loads pages of comments into a CommentList after the base ListPageCallback has handled them.
 * With pageType 1 or no comments yet, the result replaces list.comments, and later pages are
 * appended. The empty view or the pull view is then shown and the adapter refreshed. An error
 * whose JSON message carries errno 5001 shows an alert whose button finishes the list screen.
 */
package com.sytetec.music.ui;

import android.text.TextUtils;
import android.view.View;

import com.sytetec.music.R;
import com.sytetec.music.api.ScreenAdapter;
import com.sytetec.music.callback.ListPageCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CommentListCallback extends ListPageCallback {
	final CommentList list;
	private final int pageType;
	CommentListCallback(CommentList list, PullListSource source, int page, int paging, int pageType) {
		super(source, page, paging);
		this.list = list;
		this.pageType = pageType;
	}

	@Override
	public void handleCached(JSONArray result) {
		super.handleCached(result);
		list.finishLoading();
		// Example: with 10 comments and pageType 2, a page of 10 makes 20, while pageType 1 leaves
		// only the new page.
		if (list.comments == null || list.comments.length() == 0 || pageType == 1) {
			list.comments = result;
		} else {
			for (int i = 0; i < result.length(); i++) {
				try {
					list.comments.put(result.get(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// && binds tighter than ||, so any pageType other than 1 shows the pull view. For example,
		// pageType 1 with an empty result shows the empty view, but pageType 2 with nothing loaded
		// still shows the pull view.
		if (list.comments != null && list.comments.length() != 0 || pageType != 1) {
			list.emptyView.setVisibility(View.GONE);
			list.pullView.setVisibility(View.VISIBLE);
		} else {
			list.emptyView.setVisibility(View.VISIBLE);
			list.pullView.setVisibility(View.GONE);
		}
		list.adapter.setComments(list.comments);
		list.adapter.notifyDataSetChanged();
		scrollListBy(list.listView, ScreenAdapter.getInstance().getScaledBase200());
	}

	@Override
	public void handleFetched(JSONArray result) {
		super.handleFetched(result);
		list.finishLoading();
		if (list.comments == null || list.comments.length() == 0 || pageType == 1) {
			list.comments = result;
		} else {
			for (int i = 0; i < result.length(); i++) {
				try {
					list.comments.put(result.get(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		if (list.comments != null && list.comments.length() != 0 || pageType != 1) {
			list.emptyView.setVisibility(View.GONE);
			list.pullView.setVisibility(View.VISIBLE);
		} else {
			list.emptyView.setVisibility(View.VISIBLE);
			list.pullView.setVisibility(View.GONE);
		}
		list.adapter.setComments(list.comments);
		list.adapter.notifyDataSetChanged();
		scrollListBy(list.listView, ScreenAdapter.getInstance().getScaledBase200());
	}

	@Override
	public void onError(String msg) {
		super.onError(msg);
		// An empty message, text that is not JSON, a missing errno or any other errno adds nothing
		// beyond what the base onError does.
		if (!TextUtils.isEmpty(msg)) {
			try {
				JSONObject json = new JSONObject(msg);
				if (json.has("errno")) {
					int errno = json.getInt("errno");
					if (errno == 5001) {
						// FinishOnClickListener reaches list through this callback and calls
						// finish on it.
						list.showAlertDialog(R.string.dialog_title_default, R.string.dialog_topic_not_exists, R.string.dialog_btn_back, new FinishOnClickListener(this));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
