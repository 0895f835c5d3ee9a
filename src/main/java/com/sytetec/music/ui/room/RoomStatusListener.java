package com.sytetec.music.ui.room;

import com.sytetec.music.api.RoomManager;
import com.sytetec.music.ui.Room;

import org.json.JSONObject;

class RoomStatusListener implements RoomManager.RoomListener {
    final RoomChatFragment fragment;

    RoomStatusListener(RoomChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onError(int code, String msg) {
    }

    @Override
    public void onResult(JSONObject result) {
        // After the queue refresh, the panel returns to READY. The host activity must be a Room,
        // which stops its waiting state.
        fragment.showReady();
        ((Room)fragment.getActivity()).setWaiting(false);
    }
}
