/*
 * REST callback for the profile update sent from the Edit screen. On success it shows a short
 * toast, finishes the screen, and broadcasts the profileedit action. Cached responses are ignored.
 * On error, onError treats the error text as JSON to choose between two long toasts.
 */
package com.sytetec.music.ui;

import android.content.Intent;
import android.text.TextUtils;

import com.sytetec.music.R;
import com.sytetec.music.ui.toast.CustomToast;
import com.sytetec.tools.rest.RestCallback;

import org.json.JSONException;
import org.json.JSONObject;

class ProfileUpdateCallback implements
		RestCallback.OnResponseCallback {

	final Edit edit;

	ProfileUpdateCallback(Edit edit) {
		this.edit = edit;
	}

	public void handleCache(JSONObject data) {

	}

	public void handleSuccess(JSONObject data) {
		CustomToast.createToast(edit, R.string.update_profile_success, 0)
				.show();
		edit.finish();
		// finish only schedules the screen to close, so the broadcast below is still sent from
		// this method.
		Intent intent = new Intent();
		intent.setAction("com.sytetec.music.action.profileedit");
		edit.sendBroadcast(intent);
	}

	@Override
	public void onCache(Object response) {
		handleCache((JSONObject) response);
	}

	@Override
	public void onError(String error) {
		// Errno 5110 shows prohibit_word; any other error, including other codes, unparsable,
		// null or empty text, shows the generic failure toast.
		if (!TextUtils.isEmpty(error)) {
			try {
				// Example: {"errno":5110} shows prohibit_word, {"errno":400} shows
				// update_profile_fail, and plain text fails to parse and also shows
				// update_profile_fail.
				JSONObject json = new JSONObject(error);
				if (json.has("errno") && json.getInt("errno") == 5110) {
					CustomToast.createToast(edit, R.string.prohibit_word, 1)
							.show();
				} else {
					CustomToast.createToast(edit, R.string.update_profile_fail, 1)
							.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				CustomToast.createToast(edit, R.string.update_profile_fail, 1)
						.show();
			}
		} else {
			CustomToast.createToast(edit, R.string.update_profile_fail, 1)
					.show();
		}
	}

	@Override
	public void onSuccess(Object response) {
		handleSuccess((JSONObject) response);
	}

}
