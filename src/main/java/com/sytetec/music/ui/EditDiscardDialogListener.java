/*
 * Dialog button listener that, when clicked, asks the Edit screen to save its profile.
 */
package com.sytetec.music.ui;

import android.content.DialogInterface;

class EditDiscardDialogListener implements
		DialogInterface.OnClickListener {

	final Edit edit;

	EditDiscardDialogListener(Edit edit) {
		this.edit = edit;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		edit.saveProfile();
	}

}
