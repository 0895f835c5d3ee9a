/*
 * Dialog button handler that cancels the dialog it was clicked in, whichever button was pressed.
 */
package com.sytetec.music.ui;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
	final Anchor.TopicSection anchorItem;
	CancelDialogListener(Anchor.TopicSection anchorItem) {
		this.anchorItem = anchorItem;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
