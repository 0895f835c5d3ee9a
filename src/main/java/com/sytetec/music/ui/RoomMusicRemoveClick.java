/*
 * Dialog button handler that removes the item at the position captured when this dialog was built
 * for RoomMusicListEdit.
 */
package com.sytetec.music.ui;

import android.content.DialogInterface;

class RoomMusicRemoveClick implements DialogInterface.OnClickListener {

	final RoomMusicListEdit edit;
	private final int position;

	RoomMusicRemoveClick(RoomMusicListEdit edit, int position) {
		this.edit = edit;
		this.position = position;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.edit.remove(this.position);
	}

}
