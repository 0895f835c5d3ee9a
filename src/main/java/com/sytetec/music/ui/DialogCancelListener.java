/*
 * Button handler that only cancels the dialog it belongs to; the stored panel is never used by the
 * click.
 */
package com.sytetec.music.ui;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener {
    DialogCancelListener(Anchor.StatSection panel) {
		this.panel = panel;
	}

	final Anchor.StatSection panel;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
