/*
 * Relays the reply to RoomMusicManager.updatePlaylist's playlist upload straight to an optional
 * listener without touching room state. Errors pass through with their code and message, and a
 * timeout is reported as error 999.
 */
package com.sytetec.music.api;

import com.sytetec.music.callback.ApiResponseHandler;

import org.json.JSONObject;

class PlaylistFetchCallback extends ApiResponseHandler {
    final RoomMusicManager owner;
    private final RoomManager.RoomListener callback;

    PlaylistFetchCallback(RoomMusicManager paramRoomMusicManager, RoomManager.RoomListener paramRoomListener) {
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
        if (callback != null) {
            callback.onResult(paramJSONObject);
        }
    }

    @Override
    public void onTimeout() {
        // 999 is a fixed local code, shared with PlaylistLoadCallback, for a request with no
        // server answer.
        if (callback != null) {
            callback.onError(999, "Request Timeout");
        }
    }

}
