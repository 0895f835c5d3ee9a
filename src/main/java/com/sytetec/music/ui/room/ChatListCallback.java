/*
 * Applies each page of JSON results to a WealthRankFragment's list: network pages arrive through
 * handleFetched and cached pages through handleCached. Both paths either replace holder.data or
 * append the new page to it. They then switch between the empty view and the pull list, push
 * holder.data into the adapter and scroll the list. holder.data is the state both paths share, so
 * a fetched page appended after a cached page lands after the cached entries.
 */
package com.sytetec.music.ui.room;

import com.sytetec.music.api.ScreenAdapter;
import com.sytetec.music.callback.ListPageCallback;
import com.sytetec.music.ui.PullListSource;

import android.view.View;

import org.json.JSONArray;
import org.json.JSONException;

class ChatListCallback extends ListPageCallback {

    final WealthRankFragment holder;
    /**
     * When 1, each page replaces holder.data; any other value appends the page to it.
     */
    private final int mode;

    ChatListCallback(WealthRankFragment holder, PullListSource listSource, int page, int pageSize, int mode) {
        super(listSource, page, pageSize);
        this.holder = holder;
        this.mode = mode;
    }

    @Override
    public void handleFetched(JSONArray response) {
        super.handleFetched(response);
        if (this.holder.loadingView != null) {
            this.holder.loadingView.setVisibility(View.GONE);
        }
        // Replacement also happens whenever nothing is held yet, so the first page of any mode
        // becomes the data as it is.
        if (this.holder.data == null || this.holder.data.length() == 0 || this.mode == 1) {
            this.holder.data = response;
        } else {
            for (int i = 0; i < response.length(); ++i) {
                try {
                    this.holder.data.put(response.get(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // && binds before ||, so the list is shown for any mode other than 1 even with no rows. In
        // mode 1, an empty result such as a zero-length response shows the empty view instead.
        if (this.holder.data != null && this.holder.data.length() != 0 || this.mode != 1) {
            this.holder.emptyView.setVisibility(View.GONE);
            this.holder.pullView.setVisibility(View.VISIBLE);
        } else {
            this.holder.emptyView.setVisibility(View.VISIBLE);
            this.holder.pullView.setVisibility(View.GONE);
        }
        if (this.holder.adapter != null) {
            this.holder.adapter.setData(this.holder.data);
            this.holder.adapter.notifyDataSetChanged();
        }
        this.scrollListBy(this.holder.listView, ScreenAdapter.getInstance().getScaledBase200());
    }

    @Override
    public void handleCached(JSONArray response) {
        super.handleCached(response);
        if (this.holder.loadingView != null) {
            this.holder.loadingView.setVisibility(View.GONE);
        }
        // Unlike handleFetched, the cached page is not stored at all when no adapter exists; only
        // the loading view is hidden.
        if (this.holder.adapter != null) {
            if (this.holder.data == null || this.holder.data.length() == 0 || this.mode == 1) {
                this.holder.data = response;
            } else {
                try {
                    // The merge is built on a copy parsed from holder.data's text, and holder.data
                    // is swapped in only after all entries are added. A failure while copying
                    // leaves holder.data unchanged.
                    JSONArray merged = new JSONArray(this.holder.data.toString());

                    for (int i = 0; i < response.length(); ++i) {
                        try {
                            merged.put(response.get(i));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    this.holder.data = merged;
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            if (this.holder.data != null && this.holder.data.length() != 0 || this.mode != 1) {
                this.holder.emptyView.setVisibility(View.GONE);
                this.holder.pullView.setVisibility(View.VISIBLE);
            } else {
                this.holder.emptyView.setVisibility(View.VISIBLE);
                this.holder.pullView.setVisibility(View.GONE);
            }
            this.holder.adapter.setData(this.holder.data);
            this.holder.adapter.notifyDataSetChanged();
            this.scrollListBy(this.holder.listView, ScreenAdapter.getInstance().getScaledBase200());
        }
    }

    @Override
    public void onError(String msg) {
        super.onError(msg);
    }
}
