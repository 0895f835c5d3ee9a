/*
 * Page callback for the hot hall room list. It stores each fetched or cached JSONArray in the
 * fragment's rooms field, chooses between the empty view and the pull list, and pushes the array
 * to the adapter. The superclass handles the page itself first. mode only changes what an empty
 * result shows.
 */
package com.sytetec.music.ui.room;

import android.util.Log;
import android.view.View;

import com.sytetec.music.api.ScreenAdapter;
import com.sytetec.music.callback.ListPageCallback;
import com.sytetec.music.ui.PullListSource;

import org.json.JSONArray;

class RoomListLoader extends ListPageCallback {
	final HotHallFragment owner;
	private final int mode;

	RoomListLoader(HotHallFragment hotHallFragment, PullListSource source,
			int pageIndex, int pageSize, int mode) {
		super(source, pageIndex, pageSize);
		owner = hotHallFragment;
		this.mode = mode;
	}

	@Override
	public void handleFetched(JSONArray arr) {
		// The superclass runs first, before this fragment's views and rooms are changed.
		super.handleFetched(arr);
		owner.rooms = arr;
		if (owner.rooms == null || owner.rooms.length() == 0) {
			// Only mode 1 shows the empty view for an empty result; in other modes the pull list
			// stays visible even with no rooms.
			if (mode == 1) {
				owner.emptyView.setVisibility(View.VISIBLE);
				owner.pullView.setVisibility(View.GONE);
			} else {
				owner.emptyView.setVisibility(View.GONE);
				owner.pullView.setVisibility(View.VISIBLE);
			}
		} else {
			owner.emptyView.setVisibility(View.GONE);
			owner.pullView.setVisibility(View.VISIBLE);
		}
		if (owner.adapter != null) {
			owner.adapter.setItems(owner.rooms);
			owner.adapter.notifyDataSetChanged();
			// Removing the pending callback before posting it again means fetches within 500 ms
			// lead to a single pendingLoad run, 500 ms after the last fetch.
			owner.handler.removeCallbacks(owner.pendingLoad);
			owner.handler.postDelayed(owner.pendingLoad, 500);
		}
		// Unlike handleCached, the scroll happens even when the adapter is null.
		scrollListBy(owner.listView, ScreenAdapter.getInstance().getScaledBase200());
	}

	@Override
	public void handleCached(JSONArray cache) {
		super.handleCached(cache);
		// Cached data is applied only when the adapter exists; otherwise rooms and the views are
		// left unchanged.
		if (owner.adapter != null) {
			owner.rooms = cache;
			if (owner.rooms == null || owner.rooms.length() == 0) {
				if (mode == 1) {
					owner.emptyView.setVisibility(View.VISIBLE);
					owner.pullView.setVisibility(View.GONE);
				} else {
					owner.emptyView.setVisibility(View.GONE);
					owner.pullView.setVisibility(View.VISIBLE);
				}
			} else {
				owner.emptyView.setVisibility(View.GONE);
				owner.pullView.setVisibility(View.VISIBLE);
			}
			owner.adapter.setItems(owner.rooms);
			owner.adapter.notifyDataSetChanged();
			owner.handler.removeCallbacks(owner.pendingLoad);
			owner.handler.postDelayed(owner.pendingLoad, 500);
			scrollListBy(owner.listView, ScreenAdapter.getInstance().getScaledBase200());
		}
	}

	@Override
	public void onError(String error) {
		super.onError(error);
		// The empty-string concatenation lets a null error be logged as "null".
		Log.e(owner.tag, "" + error);
	}
}
