/*
 * Handles the reply to connecting a waiting user onto the line from a chat panel. Both outcomes
 * act only while the fragment's activity exists and is not finishing, and both clear nextPending.
 * On success the hang-up button appears, the next and put-through buttons are hidden, and the user
 * is removed from Room's member list; on failure a toast is shown.
 */
package com.sytetec.music.ui.room;

import android.view.View;

import com.sytetec.music.R;
import com.sytetec.music.api.RoomManager;
import com.sytetec.music.ui.Room;
import com.sytetec.music.ui.toast.CustomToast;

import org.json.JSONObject;

class LineConnectCallback implements RoomManager.RoomListener {
    private final String userId;
    final LiveRoomFragment.ChatPanel owner;

    LineConnectCallback(LiveRoomFragment.ChatPanel owner, String userId) {
        this.owner = owner;
        this.userId = userId;
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        if (owner.fragment.getActivity() != null && !owner.fragment.getActivity().isFinishing()) {
            owner.nextPending = false;
            // Opacity of both buttons is set back to 1 in either outcome, so a failed attempt
            // leaves them fully opaque again.
            owner.ibtnNext.setAlpha(1f);
            owner.ibtnPutThr.setAlpha(1f);
            CustomToast.createToast(owner.fragment.getActivity(), R.string.room_connect_line_error, 0).show();
        }
    }

    @Override
    public void onResult(JSONObject result) {
        if (owner.fragment.getActivity() != null && !owner.fragment.getActivity().isFinishing()) {
            owner.ibtnHangUp.setVisibility(View.VISIBLE);
            owner.ibtnNext.setAlpha(1f);
            owner.ibtnPutThr.setAlpha(1f);
            owner.ibtnNext.setVisibility(View.GONE);
            owner.ibtnPutThr.setVisibility(View.GONE);
            owner.nextPending = false;
            ((Room) owner.fragment.getActivity()).removeMember(userId);
        }
    }

}
