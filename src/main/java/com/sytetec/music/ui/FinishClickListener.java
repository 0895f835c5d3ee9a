/*
 * Closes the room editing screen when the dialog button it is attached to is clicked, whichever
 * button it is.
 */
package com.sytetec.music.ui;

import android.content.DialogInterface;

class FinishClickListener implements DialogInterface.OnClickListener {
    final RoomEdit edit;

    FinishClickListener(RoomEdit edit) {
        this.edit = edit;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        edit.finish();
    }
}
