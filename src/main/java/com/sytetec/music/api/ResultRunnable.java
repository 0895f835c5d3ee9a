/*
 * Defers delivery of a JSON response to a RoomDataListener until run is called. A null listener
 * makes run a no-op.
 */
package com.sytetec.music.api;

import org.json.JSONObject;

class ResultRunnable implements Runnable {
    final RoomManager manager;

    private final RoomManager.RoomDataListener callback;

    private final JSONObject response;

    ResultRunnable(RoomManager paramRoomManager, RoomManager.RoomDataListener paramRoomDataListener, JSONObject paramJSONObject) {
        this.manager = paramRoomManager;
        this.callback = paramRoomDataListener;
        this.response = paramJSONObject;
    }

    @Override
    public void run() {
        if (this.callback != null)
            this.callback.onData(this.response);
    }

}
