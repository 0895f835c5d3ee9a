/*
 * Handles the reply to moving a chat panel on to the next user. On success with data, the finished
 * user leaves Room's member list and the panel binds the returned data. On error code 5002 the
 * fragment's layout is reset and the user is removed as well; any other error shows a toast.
 */
package com.sytetec.music.ui.room;

import com.sytetec.music.R;
import com.sytetec.music.api.RoomManager;
import com.sytetec.music.ui.Room;
import com.sytetec.music.ui.toast.CustomToast;

import org.json.JSONException;
import org.json.JSONObject;

class NextMicCallback implements RoomManager.RoomListener {
    private final String userId;
    final LiveRoomFragment.ChatPanel owner;

    NextMicCallback(LiveRoomFragment.ChatPanel owner, String userId) {
        this.owner = owner;
        this.userId = userId;
    }

    @Override
    public void onResult(JSONObject result) {
        // putThroughPending is cleared before the activity check, so it resets even when the
        // screen is gone and nothing else changes; onError does the same.
        owner.putThroughPending = false;
        if (owner.fragment.getActivity() != null && !owner.fragment.getActivity().isFinishing() && result.has("data")) {
            JSONObject data;
            try {
                data = result.getJSONObject("data");
                ((Room) owner.fragment.getActivity()).removeMember(userId);
                owner.bindListener(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        owner.putThroughPending = false;
        if (owner.fragment.getActivity() != null && !owner.fragment.getActivity().isFinishing()) {
            // Only code 5002 skips the toast; it resets the layout and drops the user just as a
            // success drops them.
            if (errorCode == 5002) {
                owner.fragment.resetLayout();
                ((Room) owner.fragment.getActivity()).removeMember(userId);
            } else {
                CustomToast.createToast(owner.fragment.getActivity(), R.string.room_next_mic_error, 0).show();
            }
        }
    }

}
