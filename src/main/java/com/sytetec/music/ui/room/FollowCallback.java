/*
 * On success, marks the given user JSON as followed in place and redraws the list adapter; a
 * failure is ignored.
 */
package com.sytetec.music.ui.room;

import com.sytetec.music.api.RoomManager;

import org.json.JSONException;
import org.json.JSONObject;

/******************************************************
 * 关注用户
 *******************************************************/
class FollowCallback implements RoomManager.RoomListener {
    private final JSONObject userInfo;
    final ListenFragment fragment;

    FollowCallback(ListenFragment listenfragment, JSONObject userInfo) {
        this.fragment = listenfragment;
        this.userInfo = userInfo;
    }

    @Override
    public void onResult(JSONObject result) {
        try {
            // Mutates userInfo itself instead of reloading the list; notifyDataSetChanged then
            // redraws rows from the adapter's data.
            userInfo.put("is_followed", true);
            fragment.adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A failure leaves userInfo and the list unchanged.
     */
    @Override
    public void onError(int errNo, String errMsg) {
    }
}
