/*
 * Fills the room list from paged fetches, showing cached rows first and replacing them when fresh
 * rows arrive. Load type 1 clears the list before adding rows; other types append. After each
 * non-empty batch the adapter is notified and the list is scrolled by a scaled amount. Empty or
 * null batches change nothing here beyond the base class handling.
 */
package com.sytetec.music.ui;

import com.sytetec.music.api.ScreenAdapter;
import com.sytetec.music.callback.ListPageCallback;
import com.sytetec.music.common.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class RoomListLoader extends ListPageCallback {
    private final int loadType;
    /**
     * Holds the rows this loader added from the cache, so handleFetched can remove exactly those
     * rows before adding fresh ones.
     */
    private final List<JSONObject> cachedRows = new ArrayList<>();
    final RoomList list;

    RoomListLoader(RoomList list, PullListSource listSource, int currentPage, int pageSize, int loadType) {
        super(listSource, currentPage, pageSize);
        this.list = list;
        this.loadType = loadType;
    }

    @Override
    public void handleFetched(JSONArray data) {
        super.handleFetched(data);
        if (data != null && data.length() > 0) {
            Logger.logDebug(RoomList.className, "getRoomList onSuccess:" + data.toString());
            // For example, two cached rows followed by three fetched rows leave three rows when
            // appending, not five.
            for (JSONObject cached : cachedRows) {
                list.rooms.remove(cached);
            }
            cachedRows.clear();
            if (loadType == 1) {
                list.rooms.clear();
            }
            for (int i = 0; i < data.length(); i++) {
                JSONObject jsonObject;
                // A bad element is skipped, and the rest of the page is still added.
                try {
                    jsonObject = data.getJSONObject(i);
                    list.rooms.add(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            list.adapter.notifyDataSetChanged();
            scrollListBy(list.listView, ScreenAdapter.getInstance().getScaledBase200());
        }
    }

    @Override
    public void handleCached(JSONArray data) {
        super.handleCached(data);
        if (data != null && data.length() > 0) {
            Logger.logDebug(RoomList.className, "getRoomList cache onSuccess:" + data.toString());
            if (loadType == 1) {
                list.rooms.clear();
            }
            for (int i = 0; i < data.length(); i++) {
                JSONObject jsonObject;
                try {
                    jsonObject = data.getJSONObject(i);
                    list.rooms.add(jsonObject);
                    cachedRows.add(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            list.adapter.notifyDataSetChanged();
            scrollListBy(list.listView, ScreenAdapter.getInstance().getScaledBase200());
        }
    }

    @Override
    public void onError(String msg) {
        super.onError(msg);
        Logger.logDebug(RoomList.className, "getRoomList onError:" + msg);
    }
}
