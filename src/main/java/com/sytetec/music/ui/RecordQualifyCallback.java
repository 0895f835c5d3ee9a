/*
 * Handles the check of whether the user may record a voice sign. An is_qualified of true opens the
 * Record screen. An error, a null body, or a missing or false flag shows the unsupported toast.
 * Nothing is started or shown once the anchor activity is finishing.
 */
package com.sytetec.music.ui;

import android.content.Intent;
import android.widget.Toast;

import com.sytetec.music.R;
import com.sytetec.music.api.UriRouter;
import com.sytetec.music.ui.toast.CustomToast;
import com.sytetec.tools.rest.RestCallback;

import org.json.JSONException;
import org.json.JSONObject;

class RecordQualifyCallback implements RestCallback.OnResponseCallback {
	final Anchor.ActionTabsSection anchorItem;
	RecordQualifyCallback(Anchor.ActionTabsSection anchorItem) {
		this.anchorItem = anchorItem;
	}

	@Override
	public void onCache(Object obj) {
		handleCache((JSONObject) obj);
	}

	@Override
	public void onError(String msg) {
		anchorItem.voiceSignRequested = false;
		if (!anchorItem.anchor.isFinishing()) {
			CustomToast.createToast(anchorItem.context, R.string.voice_sign_unsupport_tips, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onSuccess(Object obj) {
		handleResult((JSONObject) obj);
	}

	public void handleResult(JSONObject obj) {
		// voiceSignRequested is cleared on every outcome, including the error path.
		anchorItem.voiceSignRequested = false;
		boolean qualify = false;
		if (obj != null) {
			try {
				if (obj.has("is_qualified")) {
					qualify = obj.getBoolean("is_qualified");
				}
				if (qualify) {
					if (!anchorItem.anchor.isFinishing()) {
						Intent recordIntent = new Intent(anchorItem.context, Record.class);
						UriRouter.getInstance().startActivity(anchorItem.context, recordIntent);
					}
					// Returns even when the activity is finishing, so a qualified response never
					// falls through to the toast.
					return;
				}
			} catch (JSONException e) {
				// A malformed flag lands here and then falls through to the unsupported toast.
				e.printStackTrace();
			}
		}
		if (!anchorItem.anchor.isFinishing()) {
			CustomToast.createToast(anchorItem.context, R.string.voice_sign_unsupport_tips, Toast.LENGTH_SHORT).show();
		}
	}

	public void handleCache(JSONObject obj) {
	}
}
