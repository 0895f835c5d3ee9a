/*
 * Moves a queued user to the front of MicListFragment's list once the promote request succeeds, or
 * shows a toast on failure. Both act only while the activity is present and not finishing.
 */
package com.sytetec.music.ui.room;

import com.sytetec.music.R;
import com.sytetec.music.api.RoomManager;
import com.sytetec.music.ui.toast.CustomToast;

import org.json.JSONObject;

class TopMicCallback implements RoomManager.RoomListener {
    private final JSONObject room;
    final MicListFragment owner;

    TopMicCallback(MicListFragment owner, JSONObject room) {
        this.owner = owner;
        this.room = room;
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        if (owner.getActivity() != null && !owner.getActivity().isFinishing()) {
            CustomToast.createToast(owner.getActivity(), R.string.room_top_mic_error,
                    0).show();
        }
    }

    @Override
    public void onResult(JSONObject result) {
        if (owner.getActivity() != null && !owner.getActivity().isFinishing()) {
            // JSONObject keeps identity equality, so remove only finds this very object; if it is
            // not in mics, nothing is removed and add still inserts it at the front.
            owner.mics.remove(room);
            owner.mics.add(0, room);
            owner.adapter.notifyDataSetChanged();
        }
    }

}
