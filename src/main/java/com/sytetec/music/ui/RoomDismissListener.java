/*
 * Closes the room screen whenever the dialog it is attached to is dismissed.
 */
package com.sytetec.music.ui;

import android.content.DialogInterface;

class RoomDismissListener implements DialogInterface.OnDismissListener {
    final Room room;

    RoomDismissListener(Room room) {
        this.room = room;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        room.finish();
    }
}
