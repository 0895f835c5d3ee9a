/*
 * Dialog button handler that sends the title captured at construction to the server through
 * RoomRename.renameOnServer.
 */
package com.sytetec.music.ui;

import android.content.DialogInterface;

class RoomRenameConfirmClick implements DialogInterface.OnClickListener {

	final RoomRename rename;
	private final String title;

	RoomRenameConfirmClick(RoomRename rename, String title) {
		this.rename = rename;
		this.title = title;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.rename.renameOnServer(this.title);
	}

}
