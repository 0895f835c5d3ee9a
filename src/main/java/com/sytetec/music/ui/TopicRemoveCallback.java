/*
 * Handles the response to removing a topic. Both outcomes dismiss the loading dialog and show a
 * toast. Success also reloads the section's topics using the id from the anchor's anchorInfo.
 */
package com.sytetec.music.ui;

import android.widget.Toast;

import com.sytetec.music.R;
import com.sytetec.music.ui.dialog.LoadingDialog;
import com.sytetec.music.ui.toast.CustomToast;
import com.sytetec.tools.rest.RestCallback;

import org.json.JSONException;
import org.json.JSONObject;

class TopicRemoveCallback implements RestCallback.OnResponseCallback {
	final Anchor.TopicSection anchorItem;
	TopicRemoveCallback(Anchor.TopicSection anchorItem) {
		this.anchorItem = anchorItem;
	}

	@Override
	public void onCache(Object list) {
	}

	@Override
	public void onError(String msg) {
		LoadingDialog.dismiss();
		// The literal 1 is the value of Toast.LENGTH_LONG.
		CustomToast.createToast(anchorItem.anchor, R.string.topic_remove_fail, 1).show();
	}

	@Override
	public void onSuccess(Object obj) {
		LoadingDialog.dismiss();
		CustomToast.createToast(anchorItem.anchor, R.string.topic_remove_success, Toast.LENGTH_SHORT).show();
		try {
			// If anchorInfo has no string id, the reload is skipped after the success toast.
			anchorItem.loadTopics(anchorItem.anchor.anchorInfo.getString("id"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
