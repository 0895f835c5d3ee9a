/*
 * Handles the reply to RoomMusicManager.playSong's play report. Success and timeout are ignored,
 * and an API error goes to the optional listener with its code and message.
 */
package com.sytetec.music.api;

import com.sytetec.music.callback.ApiResponseHandler;

import org.json.JSONObject;

class SeekCallback extends ApiResponseHandler {
    final RoomMusicManager owner;
    private final RoomManager.RoomListener callback;

    SeekCallback(RoomMusicManager parent, RoomManager.RoomListener paramRoomListener) {
        this.owner = parent;
        this.callback = paramRoomListener;
    }

    @Override
    public void onApiError(int paramInt, String paramString) {
        if (callback != null)
            callback.onError(paramInt, paramString);
    }

    @Override
    public void onApiSuccess(JSONObject paramJSONObject) {
    }

    /**
     * A timeout is not reported to the listener.
     */
    @Override
    public void onTimeout() {
    }

}
