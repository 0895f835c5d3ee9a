/*
 * Handles a reply that may carry a qj_roomid. When present, the id is stored as the current room's
 * artist name, voice is started through RoomManager.startVoice, and the room is marked as playing.
 */
package com.sytetec.music.api;

import com.sytetec.music.callback.ApiResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

class RoomIdCallback extends ApiResponseHandler {
    final RoomManager manager;
    private final RoomManager.RoomListener callback;

    RoomIdCallback(RoomManager paramRoomManager, RoomManager.RoomListener paramRoomListener) {
        this.manager = paramRoomManager;
        this.callback = paramRoomListener;
    }

    @Override
    public void onApiError(int paramInt, String paramString) {
        manager.notifyError(paramInt, paramString, callback);
    }

    @Override
    public void onApiSuccess(JSONObject paramJSONObject) {
        try {
            // The has check comes before getString because getString throws for a missing key.
            if ((paramJSONObject != null) && (paramJSONObject.has("qj_roomid")) && (paramJSONObject.getString("qj_roomid") != null)) {
                manager.getRoom().setArtistName(paramJSONObject.getString("qj_roomid"));
                manager.startVoice();
                manager.getRoom().setPlaying(true);
            }
        } catch (JSONException localJSONException) {
            localJSONException.printStackTrace();
        }

        // The listener is notified even when the id is absent or parsing failed, so it cannot tell
        // from this call whether voice was started.
        manager.notifyResult(paramJSONObject, callback);
    }

    @Override
    public void onTimeout() {
        manager.notifyTimeout(callback);
    }

}
