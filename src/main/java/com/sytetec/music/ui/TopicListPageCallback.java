/*
 * Merges pages of topics into a TopicList, using the ListPageCallback base for paging. A cached
 * page is shown at once, and a fetched page then takes its place. Mode 1 always replaces the whole
 * list. After each change the adapter is refreshed and the list view is scrolled by a scaled
 * amount.
 */
package com.sytetec.music.ui;

import com.sytetec.music.api.ScreenAdapter;
import com.sytetec.music.callback.ListPageCallback;

import org.json.JSONArray;
import org.json.JSONException;

class TopicListPageCallback extends ListPageCallback {
    final TopicList list;
    private final int loadMode;
    /**
     * -1 means no cached rows are pending, 0 means the cached page replaced the whole list, and a
     * value above 0 is the list length before the cached rows were appended.
     */
    private int cachedStart = -1;

    TopicListPageCallback(TopicList topicList, PullListSource pullListSource, int page, int pageSize, int mode) {
        super(pullListSource, page, pageSize);
        list = topicList;
        loadMode = mode;
    }

    @Override
    public void handleFetched(JSONArray topics) {
        super.handleFetched(topics);
        list.finishLoading();
        if (list.topics == null || list.topics.length() == 0 || loadMode == 1 || cachedStart == 0) {
            list.topics = topics;
        } else {
            // Example: a list of 20 rows gets a cached page of 10, giving cachedStart 20 and 30
            // rows. The fetched page then trims back to 20 and appends its own 10. Without a
            // cached page the loop is skipped and rows are simply appended.
            while (cachedStart > 0 && list.topics.length() > cachedStart) {
                list.topics.remove(list.topics.length() - 1);
            }
            for (int i = 0; i < topics.length(); i++) {
                try {
                    list.topics.put(topics.get(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reset so that the next cached page starts a fresh record.
        cachedStart = -1;
        if (list.adapter != null) {
            list.adapter.setItems(list.topics);
            list.adapter.notifyDataSetChanged();
        }
        scrollListBy(list.listView, ScreenAdapter.getInstance().getScaledBase200());
    }

    @Override
    public void handleCached(JSONArray topics) {
        super.handleCached(topics);
        list.finishLoading();
        // The same rules apply to cached pages, and a fetched page later takes the place of the
        // cached one.
        if (list.topics == null || list.topics.length() == 0 || loadMode == 1) {
            list.topics = topics;
            cachedStart = 0;
        } else {
            cachedStart = list.topics.length();
            for (int i = 0; i < topics.length(); i++) {
                try {
                    list.topics.put(topics.get(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if (list.adapter != null) {
            list.adapter.setItems(list.topics);
            list.adapter.notifyDataSetChanged();
        }
        scrollListBy(list.listView, ScreenAdapter.getInstance().getScaledBase200());
    }

    @Override
    public void onError(String result) {
        super.onError(result);
    }
}
