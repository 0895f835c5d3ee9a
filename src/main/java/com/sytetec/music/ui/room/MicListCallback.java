/*
 * Rebuilds MicListFragment's queue from a fetched list reply. The data array replaces mics entry
 * by entry, then the adapter is redrawn, Room is told the count and the empty view is toggled. A
 * reply without a data key, or an error, leaves the list as it was.
 */
package com.sytetec.music.ui.room;

import android.view.View;

import com.sytetec.music.api.UserManager;
import com.sytetec.music.api.RoomManager;
import com.sytetec.music.ui.Room;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class MicListCallback implements RoomManager.RoomListener {
    final MicListFragment owner;

    MicListCallback(MicListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
    }

    @Override
    public void onResult(JSONObject result) {
        if (result.has("data")) {
            try {
                JSONArray array = result.getJSONArray("data");
                // mics is cleared before parsing, so a JSONException on a later entry leaves a
                // partial list and skips the redraw, count and empty-view updates.
                owner.mics.clear();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject mic;
                    mic = array.getJSONObject(i);
                    owner.mics.add(mic);
                    // Every entry that matches the current user shows Room's waiting state.
                    if (UserManager.getInstance().isCurrentUser(mic.getString("id"))) {
                        ((Room) owner.getActivity()).showWaitingState();
                    }
                }
                owner.adapter.notifyDataSetChanged();
                // Only role 3 with a non-empty list passes the head entry to Room.refreshConnection.
                // The count goes to Room.updateMicCount either way.
                if (owner.mics.size() > 0 && owner.role == 3)
                    ((Room) owner.getActivity()).refreshConnection(owner.mics.get(0));
                ((Room) owner.getActivity()).updateMicCount(owner.mics.size());
                // An empty data array shows the empty view; one entry or more hides it.
                if (owner.mics.size() == 0) {
                    owner.emptyView.setVisibility(View.VISIBLE);
                } else {
                    owner.emptyView.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
