/*
 * Fills a seat row from a list of recent users. Fresh and cached replies run the same steps: store
 * the list, clear the container, add one seat per entry, then fill the rest of pageSize with sofa
 * seats. Errors leave the row as it is, and a null list changes nothing.
 */
package com.sytetec.music.ui;

import com.sytetec.tools.rest.RestCallback;

import org.json.JSONArray;
import org.json.JSONException;

class RecentListCallback implements RestCallback.OnResponseCallback {
    final Topic.SeatListHolder holder;

    RecentListCallback(Topic.SeatListHolder seatListHolder) {
        holder = seatListHolder;
    }

    public void handleList(JSONArray list) {
        if (list != null) {
            holder.seatList = list;
            int restSeatCount = holder.pageSize;
            // An empty list also clears the existing views; all pageSize sofa seats are then added.
            holder.seatContainer.removeAllViews();
            if (holder.seatList.length() > 0) {
                // Example: with pageSize 8 and 3 users, the row gets 3 seats and 5 sofa seats. If
                // the list is longer than pageSize, the count turns negative and is passed on as
                // it is.
                restSeatCount -= holder.seatList.length();
                for (int i = 0; i < holder.seatList.length(); i++) {
                    try {
                        // A bad entry is logged and skipped, but it still lowers restSeatCount.
                        holder.addSeat(holder.seatList.getJSONObject(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            holder.addSofaSeats(restSeatCount);
        }
    }

    public void handleCachedList(JSONArray cacheList) {
        if (cacheList != null) {
            holder.seatList = cacheList;
            int restSeatCount = holder.pageSize;
            // Runs the same steps as handleList, so a later fresh reply replaces the cached seats
            // instead of adding to them.
            holder.seatContainer.removeAllViews();
            if (holder.seatList.length() > 0) {
                restSeatCount -= holder.seatList.length();
                for (int i = 0; i < holder.seatList.length(); i++) {
                    try {
                        holder.addSeat(holder.seatList.getJSONObject(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            holder.addSofaSeats(restSeatCount);
        }
    }

    @Override
    public void onCache(Object cache) {
        handleCachedList((JSONArray) cache);
    }

    @Override
    public void onError(String error) {
    }

    @Override
    public void onSuccess(Object response) {
        handleList((JSONArray) response);
    }
}
