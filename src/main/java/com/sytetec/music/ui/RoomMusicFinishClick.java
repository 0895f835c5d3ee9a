/*
 * Dialog button handler that closes the RoomMusicListEdit screen; it does no saving itself.
 */
package com.sytetec.music.ui;

import android.content.DialogInterface;

class RoomMusicFinishClick implements DialogInterface.OnClickListener {

	final RoomMusicListEdit edit;

	RoomMusicFinishClick(RoomMusicListEdit edit) {
		this.edit = edit;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.edit.finish();
	}

}
