/*
 * Handles the reply to entering a room, forwarding every outcome to RoomManager's notify methods
 * with the caller's listener.
 */
package com.sytetec.music.api;

import com.sytetec.music.callback.ApiResponseHandler;

import org.json.JSONObject;

class RoomEnterCallback extends ApiResponseHandler {
    final RoomManager manager;
    private final RoomManager.RoomListener callback;

    RoomEnterCallback(RoomManager paramRoomManager, RoomManager.RoomListener paramRoomListener) {
        this.manager = paramRoomManager;
        this.callback = paramRoomListener;
    }

    @Override
    public void onApiError(int paramInt, String paramString) {
        manager.notifyError(paramInt, paramString, callback);
    }

    @Override
    public void onApiSuccess(JSONObject paramJSONObject) {
        // On success, the previously joined room, if any, stops auto-playing before the listener
        // learns of the new room. Errors and timeouts leave it unchanged.
        if (manager.previousRoom != null)
            manager.previousRoom.setAutoPlay(false);

        manager.notifyResult(paramJSONObject, callback);
    }

    @Override
    public void onTimeout() {
        manager.notifyTimeout(callback);
    }

}
