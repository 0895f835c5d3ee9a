/*
 * Adds one fetched page of album entries to the album's shared albumList, then hands the list to
 * the album's adapter, refreshes it and scrolls the list view by a scaled distance. Cached pages
 * and errors are passed to the base page callback only.
 */
package com.sytetec.music.ui;

import com.sytetec.music.api.ScreenAdapter;
import com.sytetec.music.callback.ListPageCallback;

import org.json.JSONArray;
import org.json.JSONException;

class AlbumListCallback extends ListPageCallback{

    final Album album;
    private final int loadType;
    AlbumListCallback(Album album, PullListSource source, int page, int size, int loadType) {
        super(source, page, size);
        this.album = album;
        this.loadType = loadType;
    }

    @Override
    public void handleFetched(JSONArray response) {
        super.handleFetched(response);
        // A load type of 1, or a null or empty list, replaces the list with the page. Otherwise
        // each page element is appended in order, so two pages of 20 give 40 entries.
        if (album.albumList == null || album.albumList.length() == 0 || loadType == 1) {
            album.albumList = response;
        } else {
            for (int i = 0; i < response.length(); i++) {
                try {
                    album.albumList.put(response.get(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        album.adapter.setJsonArray(album.albumList);
        album.adapter.notifyDataSetChanged();
        scrollListBy(album.listView, ScreenAdapter.getInstance().getScaledBase200());
    }

    @Override
    public void handleCached(JSONArray cached) {
        super.handleCached(cached);
    }

    @Override
    public void onError(String error) {
        super.onError(error);
    }
}
