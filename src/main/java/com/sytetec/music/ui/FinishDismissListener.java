/*
 * Closes the room editing screen whenever the dialog it is attached to is dismissed, by any means.
 */
package com.sytetec.music.ui;

import android.content.DialogInterface;

class FinishDismissListener implements DialogInterface.OnDismissListener {
    final RoomEdit edit;

    FinishDismissListener(RoomEdit edit) {
        this.edit = edit;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        edit.finish();
    }
}
