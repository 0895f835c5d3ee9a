/*
 * Handles the server reply to a room rename. Success closes the loading dialog and returns the
 * requested title to RoomRename. An error whose JSON body has errno 5004 opens the rename tips
 * dialog instead of the error toast.
 */
package com.sytetec.music.ui;

import android.text.TextUtils;
import android.widget.Toast;

import com.sytetec.music.R;
import com.sytetec.music.ui.dialog.LoadingDialog;
import com.sytetec.music.ui.toast.CustomToast;
import com.sytetec.tools.rest.RestCallback;

import org.json.JSONException;
import org.json.JSONObject;

class RoomRenameCallback implements RestCallback.OnResponseCallback {

	final RoomRename roomRename;
	private final String title;

	RoomRenameCallback(RoomRename roomRename, String title) {
		this.roomRename = roomRename;
		this.title = title;
	}

	@Override
	public void onSuccess(Object rep) {
		JSONObject data = (JSONObject) rep;
		onRenameSuccess(data);
	}

	@Override
	public void onError(String msg) {
		LoadingDialog.dismiss();
		if (!TextUtils.isEmpty(msg)) {
			try {
				JSONObject error = new JSONObject(msg);
				// A msg that is not JSON is logged and falls through to the generic rename-error
				// toast.
				if (error.has("errno") && error.getInt("errno") == 5004) {
					this.roomRename.showRenameTipsDialog();
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		CustomToast.createToast(this.roomRename, R.string.room_edit_rename_error,
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onCache(Object cache) {
		JSONObject data = (JSONObject) cache;
		onRenameCache(data);
	}

	public void onRenameSuccess(JSONObject rep) {
		LoadingDialog.dismiss();
		// The title comes from the request; the reply is not read.
		this.roomRename.returnRename(this.title);
	}

	public void onRenameCache(JSONObject rep) {
	}

}
