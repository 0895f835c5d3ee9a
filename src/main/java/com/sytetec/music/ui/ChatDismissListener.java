/*
 * Clears the chat's expired-dialog flag and closes the chat screen whenever the dialog is
 * dismissed, by any means.
 */
package com.sytetec.music.ui;

import android.content.DialogInterface;

class ChatDismissListener implements DialogInterface.OnDismissListener {

	final InstantChat chat;

	ChatDismissListener(InstantChat chat) {
		this.chat = chat;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		chat.expiredDialogShown = false;
		chat.finish();
	}

}
