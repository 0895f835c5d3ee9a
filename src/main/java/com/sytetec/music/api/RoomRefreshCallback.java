/*
 * Handles the reply to a room refresh. On success, RoomManager.stopMedia runs before the listener
 * is told. Errors and timeouts reach the listener through RoomManager's notify methods without
 * stopping anything.
 */
package com.sytetec.music.api;

import com.sytetec.music.callback.ApiResponseHandler;

import org.json.JSONObject;

class RoomRefreshCallback extends ApiResponseHandler {
    final RoomManager manager;

    private final RoomManager.RoomListener callback;

    RoomRefreshCallback(RoomManager paramRoomManager, RoomManager.RoomListener paramRoomListener) {
        this.manager = paramRoomManager;
        this.callback = paramRoomListener;
    }

    @Override
    public void onApiError(int paramInt, String paramString) {
        manager.notifyError(paramInt, paramString, callback);
    }

    @Override
    public void onApiSuccess(JSONObject paramJSONObject) {
        // Stopping first means the listener never sees the old media still running when it handles
        // the refreshed room.
        manager.stopMedia();
        manager.notifyResult(paramJSONObject, callback);
    }

    @Override
    public void onTimeout() {
        manager.notifyTimeout(callback);
    }

}
