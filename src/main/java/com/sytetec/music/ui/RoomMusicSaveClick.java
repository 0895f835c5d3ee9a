/*
 * Dialog button handler that asks RoomMusicListEdit to save its songs.
 */
package com.sytetec.music.ui;

import android.content.DialogInterface;

class RoomMusicSaveClick implements DialogInterface.OnClickListener {

	final RoomMusicListEdit edit;

	RoomMusicSaveClick(RoomMusicListEdit edit) {
		this.edit = edit;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.edit.saveSongs();
	}

}
