package com.sytetec.music.ui;

import android.content.DialogInterface;

import com.sytetec.music.api.RoomManager;

class RoomExitClickListener implements DialogInterface.OnClickListener {
    final Room room;

    RoomExitClickListener(Room room) {
        this.room = room;
    }

    /**
     * Sound is muted and exiting set before the room is left, so the onPause that follows does not
     * also close it as a temporary leave.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        RoomManager.getInstance().setMuted(true);
        room.exiting = true;
        room.exitRoom();
    }
}
