/*
 * Closes the room screen and dismisses the loading dialog once leaving the room ends, whether the
 * leave succeeded or failed.
 */
package com.sytetec.music.ui;

import com.sytetec.music.api.RoomManager;
import com.sytetec.music.ui.dialog.LoadingDialog;

import org.json.JSONObject;

class RoomLeaveCallback implements RoomManager.RoomListener {
    final Room room;

    RoomLeaveCallback(Room room) {
        this.room = room;
    }

    @Override
    public void onResult(JSONObject result) {
        room.finish();
        LoadingDialog.dismiss();
    }

    @Override
    public void onError(int code, String errMsg) {
        room.finish();
        LoadingDialog.dismiss();

    }
}
