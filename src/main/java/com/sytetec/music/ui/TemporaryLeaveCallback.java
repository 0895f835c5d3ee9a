/*
 * Receives the result of a temporary room leave. A success is only printed to standard output, and
 * errors are ignored.
 */
package com.sytetec.music.ui;

import com.sytetec.music.api.RoomManager;

import org.json.JSONObject;

class TemporaryLeaveCallback implements RoomManager.RoomListener {
    final Room room;

    TemporaryLeaveCallback(Room room) {
        this.room = room;
    }

    @Override
    public void onResult(JSONObject result) {
        System.out.println("====temporaryLeaveRoom===" + result);
    }

    @Override
    public void onError(int code, String errMsg) {

    }
}
