/*
 * Confirm-button handler that puts up a loading dialog and starts deleting the voice sign through
 * the stat panel.
 */
package com.sytetec.music.ui;

import android.content.DialogInterface;

import com.sytetec.music.R;
import com.sytetec.music.ui.dialog.LoadingDialog;

class DeleteTaskConfirmListener implements DialogInterface.OnClickListener {
    DeleteTaskConfirmListener(Anchor.StatSection panel) {
		this.panel = panel;
	}

	final Anchor.StatSection panel;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The loading dialog is shown before the delete call starts, so it covers the whole
        // request.
        LoadingDialog.show(panel.anchor, R.string.delete_task);
        panel.deleteVoiceSign();
    }
}
