/*
 * Saves the check-in date through UserManager each time a CheckinDialog closes, whatever the
 * outcome of the share or the check-in.
 */
package com.sytetec.music.ui.popup2;

import android.content.DialogInterface;

import com.sytetec.music.api.UserManager;

class CheckinDismissListener implements DialogInterface.OnDismissListener{
    final CheckinDialog dialog;
    CheckinDismissListener(CheckinDialog dialog) {
        this.dialog = dialog;
    }
    @Override
    public void onDismiss(DialogInterface dialog) {
        UserManager.getInstance().saveCheckinDate();
    }
}
