/*
 * Dialog button listener whose click only dismisses the dialog it belongs to; LocationActivity
 * uses it for the change-location cancel button.
 */
package com.sytetec.music.ui;

import android.content.DialogInterface;

class DismissDialogListener implements
		android.content.DialogInterface.OnClickListener {

	final LocationActivity activity;

	DismissDialogListener(LocationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
