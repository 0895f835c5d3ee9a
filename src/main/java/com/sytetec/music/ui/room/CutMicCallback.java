/*
 * Handles the server's reply to ending a microphone connection from a chat panel. Both outcomes
 * act only while the panel's fragment still has an activity that is not finishing, and both clear
 * hangupPending so another hang-up can be sent. On success the fragment is marked disconnected and
 * the hang-up button is hidden.
 */
package com.sytetec.music.ui.room;

import android.view.View;

import com.sytetec.music.R;
import com.sytetec.music.api.RoomManager;
import com.sytetec.music.ui.Room;
import com.sytetec.music.ui.toast.CustomToast;

import org.json.JSONObject;

class CutMicCallback implements RoomManager.RoomListener {
    private final String userId;
    final LiveRoomFragment.ChatPanel owner;

    CutMicCallback(LiveRoomFragment.ChatPanel owner, String userId) {
        this.owner = owner;
        this.userId = userId;
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        if (owner.fragment.getActivity() != null && !owner.fragment.getActivity().isFinishing()) {
            owner.hangupPending = false;
            CustomToast.createToast(owner.fragment.getActivity(), R.string.room_cut_mic_error, 0).show();
        }
    }

    @Override
    public void onResult(JSONObject r) {
        if (owner.fragment.getActivity() != null && !owner.fragment.getActivity().isFinishing()) {
            owner.fragment.connected = false;
            owner.ibtnHangUp.setVisibility(View.GONE);
            owner.hangupPending = false;
            // Only a panel with role 3 also drops the user from Room's member list on success.
            if (owner.role == 3) {
                ((Room) owner.fragment.getActivity()).removeMember(userId);
            }
        }
    }

}
