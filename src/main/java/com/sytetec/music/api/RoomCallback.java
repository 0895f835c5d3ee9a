/*
 * Generic reply handler for room requests. It forwards each outcome to RoomManager's notifyError,
 * notifyResult or notifyTimeout along with the caller's listener. It changes no room state, unlike
 * the enter, id, info and refresh variants.
 */
package com.sytetec.music.api;

import com.sytetec.music.callback.ApiResponseHandler;

import org.json.JSONObject;

class RoomCallback extends ApiResponseHandler {
    final RoomManager manager;
    private final RoomManager.RoomListener callback;

    RoomCallback(RoomManager paramRoomManager, RoomManager.RoomListener paramRoomListener) {
        this.manager = paramRoomManager;
        this.callback = paramRoomListener;
    }

    @Override
    public void onApiError(int paramInt, String paramString) {
        manager.notifyError(paramInt, paramString, callback);

    }

    @Override
    public void onApiSuccess(JSONObject paramJSONObject) {
        manager.notifyResult(paramJSONObject, callback);

    }

    @Override
    public void onTimeout() {
        manager.notifyTimeout(callback);

    }

}
