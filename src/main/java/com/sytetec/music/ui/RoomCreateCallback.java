/*
 * Handles the server reply to a room-creation request made from RoomList. Success and error
 * replies both clear creatingRoom and close the loading dialog. A saved reply with an id opens
 * RoomEdit. An errno 5001 error shows the no-permission dialog, and any other failure shows a
 * toast.
 */
package com.sytetec.music.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.sytetec.music.R;
import com.sytetec.music.api.UriRouter;
import com.sytetec.music.api.UserManager;
import com.sytetec.music.ui.dialog.LoadingDialog;
import com.sytetec.music.ui.toast.CustomToast;
import com.sytetec.tools.rest.RestCallback;

import org.json.JSONException;
import org.json.JSONObject;

class RoomCreateCallback implements RestCallback.OnResponseCallback {

	final RoomList roomList;

	RoomCreateCallback(RoomList roomList) {
		this.roomList = roomList;
	}

	@Override
	public void onSuccess(Object rep) {
		JSONObject data = (JSONObject) rep;
		onCreateSuccess(data);
	}

	@Override
	public void onError(String msg) {
		this.roomList.creatingRoom = false;
		LoadingDialog.dismiss();
		if (!TextUtils.isEmpty(msg)) {
			try {
				JSONObject error = new JSONObject(msg);
				// Only a JSON error body whose errno is 5001 counts as a permission problem. A msg
				// that is not JSON is logged and falls through to the toast.
				if (error.has("errno") && error.getInt("errno") == 5001) {
					this.roomList.showNoPermissionDialog();
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		CustomToast.createToast(this.roomList, R.string.create_room_error,
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onCache(Object cache) {
		JSONObject data = (JSONObject) cache;
		onCreateCache(data);
	}

	public void onCreateSuccess(JSONObject rep) {
		this.roomList.creatingRoom = false;
		LoadingDialog.dismiss();
		if (rep.has("id") && UserManager.getInstance().saveRoom(rep)) {
			// The activity may already be closing when the reply arrives; in that case RoomEdit is
			// not started.
			if (!this.roomList.isFinishing()) {
				UriRouter.getInstance().startActivity(
						this.roomList,
						new Intent(this.roomList, RoomEdit.class));
			}
		} else {
			CustomToast.createToast(this.roomList, R.string.create_room_error,
					Toast.LENGTH_SHORT).show();
		}
	}

	public void onCreateCache(JSONObject rep) {
	}

}
