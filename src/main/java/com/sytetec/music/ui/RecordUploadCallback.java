/*
 * Handles the server reply to saving an uploaded voice sign for Record. Failure closes the loading
 * dialog and shows a failure toast. Success closes the dialog, logs a tracking event and shows a
 * toast. It then finishes the screen and broadcasts the profile-edit action so that receivers can
 * refresh. Cached replies do nothing.
 */
package com.sytetec.music.ui;

import android.content.Intent;

import com.sytetec.music.R;
import com.sytetec.music.api.EventTracker;
import com.sytetec.music.ui.dialog.LoadingDialog;
import com.sytetec.music.ui.toast.CustomToast;
import com.sytetec.tools.rest.RestCallback;

import org.json.JSONObject;

class RecordUploadCallback implements RestCallback.OnResponseCallback {

	final RecordUploadListener owner;

	RecordUploadCallback(RecordUploadListener owner) {
		this.owner = owner;
	}

	@Override
	public void onError(String msg) {
		LoadingDialog.dismiss();
		CustomToast.createToast(owner.owner, R.string.update_profile_fail,
				1).show();
	}


	@Override
	public void onCache(Object data) {
		onCacheLoaded((JSONObject) data);
	}

	@Override
	public void onSuccess(Object data) {
		onSignSaved((JSONObject) data);
	}

	public void onCacheLoaded(JSONObject data) {
	}

	public void onSignSaved(JSONObject profile) {
		LoadingDialog.dismiss();
		EventTracker.getInstance().trackEventInApp("VoiceSignSaveSuccess");

		CustomToast.createToast(owner.owner, R.string.update_profile_success,
				0).show();

		// finish only schedules teardown, so the activity can still send the broadcast afterwards.
		owner.owner.finish();
		Intent intent = new Intent();
		intent.setAction("com.sytetec.music.action.profileedit");
		owner.owner.sendBroadcast(intent);
	}

}
