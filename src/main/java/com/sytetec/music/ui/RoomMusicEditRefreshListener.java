/*
 * Second step after a room edit. Whether fetching admins succeeds or fails, it closes the loading
 * dialog and finishes the RoomMusicListEdit screen reached through the chat listener.
 */
package com.sytetec.music.ui;

import com.sytetec.music.api.RoomManager;
import com.sytetec.music.ui.dialog.LoadingDialog;

import org.json.JSONObject;

class RoomMusicEditRefreshListener implements RoomManager.RoomListener {

	final RoomMusicEditChatListener chatListener;

	RoomMusicEditRefreshListener(RoomMusicEditChatListener chatListener) {
		this.chatListener = chatListener;
	}

	@Override
	public void onError(int code, String msg) {
		LoadingDialog.dismiss();
		this.chatListener.edit.finish();
	}

	@Override
	public void onResult(JSONObject data) {
		LoadingDialog.dismiss();
		this.chatListener.edit.finish();
	}

}
