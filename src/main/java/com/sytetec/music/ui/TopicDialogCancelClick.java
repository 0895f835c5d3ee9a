/*
 * Cancel button handler for dialogs shown by Topic; it only cancels the dialog.
 */
package com.sytetec.music.ui;

import android.content.DialogInterface;

class TopicDialogCancelClick implements DialogInterface.OnClickListener {

	final Topic topic;

	TopicDialogCancelClick(Topic topic) {
		this.topic = topic;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}

}
