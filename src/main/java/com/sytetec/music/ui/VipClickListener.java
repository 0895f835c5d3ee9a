/*
 * Opens the VIP screen from the room editing screen when the dialog button it is attached to is
 * clicked, whichever button it is.
 */
package com.sytetec.music.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.sytetec.music.api.UriRouter;

class VipClickListener implements DialogInterface.OnClickListener {
    final RoomEdit edit;

    VipClickListener(RoomEdit edit) {
        this.edit = edit;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        UriRouter.getInstance().startActivity(
                edit, new Intent(edit, Vip.class));
    }
}
