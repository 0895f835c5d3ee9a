/*
 * Marks a queued user's JSON entry as followed once the raiseHand request succeeds and redraws the
 * list; errors are ignored and leave the entry unchanged.
 */
package com.sytetec.music.ui.room;

import com.sytetec.music.api.RoomManager;

import org.json.JSONException;
import org.json.JSONObject;

class MicFollowCallback implements RoomManager.RoomListener {
    private final JSONObject room;
    final MicListFragment owner;

    MicFollowCallback(MicListFragment owner, JSONObject room) {
        this.owner = owner;
        this.room = room;
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
    }

    @Override
    public void onResult(JSONObject result) {
        try {
            // Changes the entry object in place, so the redraw shows the flag without a refetch.
            room.put("is_followed", true);
            owner.adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
