/*
 * Handles the server reply to a room notice update. Success closes the loading dialog and passes
 * the notice text to RoomNotice.returnNotice. Errors close the dialog and show a toast. Cached
 * replies do nothing.
 */
package com.sytetec.music.ui;

import android.widget.Toast;

import com.sytetec.music.R;
import com.sytetec.music.ui.dialog.LoadingDialog;
import com.sytetec.music.ui.toast.CustomToast;
import com.sytetec.tools.rest.RestCallback;

import org.json.JSONObject;

class RoomNoticeCallback implements RestCallback.OnResponseCallback {

	final RoomNotice roomNotice;
	/**
	 * Holds the text sent to the server, so that success can return it without reading the reply.
	 */
	private final String noticeText;

	RoomNoticeCallback(RoomNotice roomNotice, String noticeText) {
		this.roomNotice = roomNotice;
		this.noticeText = noticeText;
	}

	@Override
	public void onSuccess(Object rep) {
		JSONObject data = (JSONObject) rep;
		onNoticeSuccess(data);
	}

	@Override
	public void onError(String msg) {
		LoadingDialog.dismiss();
		CustomToast.createToast(this.roomNotice, R.string.room_edit_notice_error,
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onCache(Object cache) {
		JSONObject data = (JSONObject) cache;
		onNoticeCache(data);
	}

	public void onNoticeSuccess(JSONObject rep) {
		LoadingDialog.dismiss();
		this.roomNotice.returnNotice(noticeText);
	}

	public void onNoticeCache(JSONObject rep) {
	}

}
