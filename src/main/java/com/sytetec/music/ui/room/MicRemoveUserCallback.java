/*
 * Handles the answer to removing one entry from the fragment's mic list. An error shows a toast. A
 * result drops that entry's JSON from mics, redraws the adapter and shows or hides the empty view.
 * Both paths first check that the fragment still has an activity that is not finishing, so a
 * closed screen is left alone.
 */
package com.sytetec.music.ui.room;

import android.view.View;

import com.sytetec.music.R;
import com.sytetec.music.api.RoomManager;
import com.sytetec.music.ui.toast.CustomToast;

import org.json.JSONObject;

class MicRemoveUserCallback implements RoomManager.RoomListener {
    private final JSONObject room;
    final MicListFragment owner;

    MicRemoveUserCallback(MicListFragment owner, JSONObject room) {
        this.owner = owner;
        this.room = room;
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        // The error code and message are not shown; one fixed string is used for every failure.
        if (owner.getActivity() != null && !owner.getActivity().isFinishing()) {
            CustomToast.createToast(owner.getActivity(),
                    R.string.room_remove_user_error, 0)
                    .show();
        }
    }

    @Override
    public void onResult(JSONObject result) {
        if (owner.getActivity() != null && !owner.getActivity().isFinishing()) {
            // Removes by identity. After a reload this instance is no longer in mics and nothing
            // is removed, but the empty view is still recomputed.
            owner.mics.remove(room);
            owner.adapter.notifyDataSetChanged();
            // Removing the only entry leaves size 0, so emptyView appears.
            if (owner.mics.size() == 0) {
                owner.emptyView.setVisibility(View.VISIBLE);
            } else {
                owner.emptyView.setVisibility(View.GONE);
            }
        }
    }

}
