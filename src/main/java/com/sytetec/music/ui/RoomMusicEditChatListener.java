package com.sytetec.music.ui;

import android.util.Log;

import com.sytetec.music.api.RoomManager;
import com.sytetec.music.ui.dialog.LoadingDialog;

import org.json.JSONObject;

/**
 * After the room call succeeds, admins are fetched again and the refresh listener then closes the
 * editor. Errors close the loading dialog and are logged; the editor stays open.
 */
class RoomMusicEditChatListener implements RoomManager.RoomListener {

	final RoomMusicListEdit edit;

	RoomMusicEditChatListener(RoomMusicListEdit edit) {
		this.edit = edit;
	}

	@Override
	public void onError(int code, String msg) {
		LoadingDialog.dismiss();
		Log.e(RoomMusicListEdit.logTag, code + " - " + msg);
	}

	@Override
	public void onResult(JSONObject data) {
		RoomManager.getInstance().fetchAdmins(new RoomMusicEditRefreshListener(this));
	}

}
