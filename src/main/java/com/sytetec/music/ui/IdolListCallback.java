/*
 * Merges a fetched or cached page of anchors into the idol list's shared anchors array, using the
 * same rule for both. It then ends the loading state, refreshes the adapter and scrolls the list
 * view by a scaled distance.
 */
package com.sytetec.music.ui;

import com.sytetec.music.api.ScreenAdapter;
import com.sytetec.music.callback.ListPageCallback;

import org.json.JSONArray;
import org.json.JSONException;

class IdolListCallback extends ListPageCallback{

    final IdolList list;
    private final int loadType;

    IdolListCallback(IdolList list, PullListSource source, int page, int size, int loadType) {
        super(source, page, size);
        this.list = list;
        this.loadType = loadType;
    }

    @Override
    public void handleFetched(JSONArray response) {
        super.handleFetched(response);
        list.finishLoading();
        // A load type of 1, or a null or empty array, replaces the anchors with the page.
        // Otherwise each element is appended in order, so two pages of 20 give 40 anchors.
        if (list.anchors == null || list.anchors.length() == 0 || loadType == 1) {
            list.anchors = response;
        } else {
            for (int i = 0; i < response.length(); i++) {
                try {
                    list.anchors.put(response.get(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // When no adapter exists, a fetched page still updates the anchors and scrolls, and only
        // the adapter refresh is skipped.
        if (list.adapter != null) {
            list.adapter.setData(list.anchors);
            list.adapter.notifyDataSetChanged();
        }
        scrollListBy(list.listView, ScreenAdapter.getInstance().getScaledBase200());
    }

    @Override
    public void handleCached(JSONArray cached) {
        super.handleCached(cached);
        list.finishLoading();
        if (list.anchors == null || list.anchors.length() == 0 || loadType == 1) {
            list.anchors = cached;
        } else {
            for (int i = 0; i < cached.length(); i++) {
                try {
                    list.anchors.put(cached.get(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        list.adapter.setData(list.anchors);
        list.adapter.notifyDataSetChanged();
        scrollListBy(list.listView, ScreenAdapter.getInstance().getScaledBase200());
    }

    @Override
    public void onError(String error) {
        super.onError(error);
    }
}
