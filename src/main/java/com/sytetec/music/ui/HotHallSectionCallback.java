/*
 * Fills the header's two room slots from a fetched array. The first entry goes to the left room
 * and the second to the right room. The room list layout shows only when the array has entries.
 * Cache and error results are ignored.
 */
package com.sytetec.music.ui;

import android.view.View;

import com.sytetec.tools.rest.RestCallback;

import org.json.JSONArray;
import org.json.JSONException;

class HotHallSectionCallback implements RestCallback.OnResponseCallback{

    final HotHall.HeaderView section;

    HotHallSectionCallback(HotHall.HeaderView section) {
        this.section = section;
    }

    public void handleCache(JSONArray cache) {

    }

    public void handleResponse(JSONArray response) {
        if(response != null && response.length() > 0) {
            if(response.length() > 0) {
                try {
                    // An entry that cannot be read as an object is logged, and that slot keeps its
                    // earlier content and visibility.
                    section.leftRoom.fillRoom(response.getJSONObject(0));
                    section.leftRoom.show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                section.leftRoom.hide();
            }
            // With exactly one entry the right room is hidden. With two or more, only index 1 is
            // used and any further entries are ignored.
            if(response.length() > 1) {
                try {
                    section.rightRoom.fillRoom(response.getJSONObject(1));
                    section.rightRoom.show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                section.rightRoom.hide();
            }
            section.roomListLayout.setVisibility(View.VISIBLE);
        } else {
            section.roomListLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCache(Object data) {
        handleCache((JSONArray) data);
    }

    @Override
    public void onError(String error) {

    }

    @Override
    public void onSuccess(Object data) {
        handleResponse((JSONArray) data);
    }
}
