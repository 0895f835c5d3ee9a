/*
 * Applies a fetched or cached list page to the hot hall. It ends the loading state and replaces
 * the hall's items with the page rather than appending. It then picks between the empty view and
 * the pull list, hands the items to the adapter and schedules the scroll-settle task. Errors are
 * only logged under the hall's tag.
 */
package com.sytetec.music.ui;

import android.util.Log;
import android.view.View;

import com.sytetec.music.api.ScreenAdapter;
import com.sytetec.music.callback.ListPageCallback;

import org.json.JSONArray;

class HotHallListCallback extends ListPageCallback{

    final HotHall hall;
    private final int loadType;

    HotHallListCallback(HotHall hall, PullListSource source, int page, int size, int type) {
        super(source, page, size);
        this.hall = hall;
        this.loadType = type;
    }

    @Override
    public void handleFetched(JSONArray response) {
        super.handleFetched(response);
        hall.finishLoading();
        hall.items = response;
        // The empty view shows only when the page is null or empty and the load type is 1. An
        // empty page with any other load type keeps the pull list visible.
        if(hall.items == null || hall.items.length() == 0) {
            if(loadType == 1) {
                hall.emptyView.setVisibility(View.VISIBLE);
                hall.pullView.setVisibility(View.GONE);
            } else {
                hall.emptyView.setVisibility(View.GONE);
                hall.pullView.setVisibility(View.VISIBLE);
            }
        }else {
            hall.emptyView.setVisibility(View.GONE);
            hall.pullView.setVisibility(View.VISIBLE);
        }
        if(hall.adapter != null) {
            hall.adapter.setItems(hall.items);
            hall.adapter.notifyDataSetChanged();
            // Removing the pending task before posting it again keeps repeated pages from queueing
            // several runs. The task fires 500 ms after the latest page.
            hall.handler.removeCallbacks(hall.scrollSettleTask);
            hall.handler.postDelayed(hall.scrollSettleTask, 500);
        }
        scrollListBy(hall.listView, ScreenAdapter.getInstance().getScaledBase200());
    }

    @Override
    public void handleCached(JSONArray cached) {
        super.handleCached(cached);
        hall.finishLoading();
        // Cached pages are applied only when the adapter exists. With no adapter the items stay
        // unchanged and no scroll happens, whereas a fetched page stores its items and scrolls
        // either way.
        if(hall.adapter != null) {
            hall.items = cached;
            if(hall.items == null || hall.items.length() == 0) {
                if(loadType == 1) {
                    hall.emptyView.setVisibility(View.VISIBLE);
                    hall.pullView.setVisibility(View.GONE);
                } else {
                    hall.emptyView.setVisibility(View.GONE);
                    hall.pullView.setVisibility(View.VISIBLE);
                }
            } else {
                hall.emptyView.setVisibility(View.GONE);
                hall.pullView.setVisibility(View.VISIBLE);
            }
            hall.adapter.setItems(hall.items);
            hall.adapter.notifyDataSetChanged();
            hall.handler.removeCallbacks(hall.scrollSettleTask);
            hall.handler.postDelayed(hall.scrollSettleTask, 500);
            scrollListBy(hall.listView, ScreenAdapter.getInstance().getScaledBase200());
        }
    }

    @Override
    public void onError(String error) {
        super.onError(error);
        Log.e(HotHall.TAG, "" + error);
    }
}
