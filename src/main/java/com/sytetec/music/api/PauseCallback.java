/*
 * Handles the reply to the pause report sent by RoomMusicManager.pausePlayback, which clears
 * canControl before sending. Every outcome sets canControl back to true so play and pause are
 * accepted again; only errors reach the listener.
 */
package com.sytetec.music.api;

import com.sytetec.music.callback.ApiResponseHandler;

import org.json.JSONObject;

class PauseCallback extends ApiResponseHandler {
    final RoomMusicManager owner;
    private final RoomManager.RoomListener callback;

    PauseCallback(RoomMusicManager parent, RoomManager.RoomListener paramRoomListener) {
        this.owner = parent;
        this.callback = paramRoomListener;
    }

    @Override
    public void onApiError(int paramInt, String paramString) {
        this.owner.canControl = true;
        if (callback != null)
            callback.onError(paramInt, paramString);
    }

    @Override
    public void onApiSuccess(JSONObject paramJSONObject) {
        this.owner.canControl = true;
    }

    @Override
    public void onTimeout() {
        // A timeout also re-enables control, but the listener is not told.
        this.owner.canControl = true;
    }

}
