/*
 * Handles the reply to the play report that RoomMusicManager.playIndex sends. Success and timeout
 * are ignored; only an API error is forwarded to the optional listener.
 */
package com.sytetec.music.api;

import com.sytetec.music.callback.ApiResponseHandler;

import org.json.JSONObject;

class PlayCallback extends ApiResponseHandler {

    final RoomMusicManager owner;
    private final RoomManager.RoomListener callback;

    PlayCallback(RoomMusicManager paramRoomMusicManager, RoomManager.RoomListener paramRoomListener) {
        this.owner = paramRoomMusicManager;
        this.callback = paramRoomListener;
    }

    @Override
    public void onApiError(int paramInt, String paramString) {
        if (callback != null) {
            callback.onError(paramInt, paramString);
        }
    }

    @Override
    public void onApiSuccess(JSONObject paramJSONObject) {
    }

    /**
     * Unlike PlaylistFetchCallback, a timeout is not reported as error 999.
     */
    @Override
    public void onTimeout() {
    }

}
