package com.sytetec.music.ui;

import android.content.DialogInterface;

import com.sytetec.music.api.RoomManager;

class RoomExitClickListener implements DialogInterface.OnClickListener {
    final Room room;

    RoomExitClickListener(Room room) {
        this.room = room;
    }

    /**
     * promptOnExit is cleared and sound muted before finish(), so anything finish triggers sees
     * both.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        RoomManager.getInstance().setMuted(true);
        room.promptOnExit = false;
        room.finish();
    }
}
