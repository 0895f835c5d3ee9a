/*
 * Dialog button listener that closes the Edit screen by finishing it when clicked.
 */
package com.sytetec.music.ui;

import android.content.DialogInterface;

class ExitDialogListener implements
		DialogInterface.OnClickListener {

	final Edit edit;

	ExitDialogListener(Edit edit) {
		this.edit = edit;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		edit.finish();
	}

}
