/*
 * Cancels the dialog whichever button was pressed, and changes nothing else.
 */
package com.sytetec.music.ui;

import android.content.DialogInterface;

class DraftDeleteCancelListener implements DialogInterface.OnClickListener {

	final LocalRecord record;

	DraftDeleteCancelListener(LocalRecord record) {
		this.record = record;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}

}
