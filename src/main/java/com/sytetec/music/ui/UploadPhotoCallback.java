/*
 * Credits coins after a photo upload. When the reply's "valid" is true, its "cost" is added to the
 * stored score, a money-change broadcast goes out, and a TaskDoneDialog shows the amount. Errors
 * and cached replies are ignored.
 */
package com.sytetec.music.ui;

import android.content.Intent;

import com.sytetec.music.R;
import com.sytetec.music.api.UserManager;
import com.sytetec.music.ui.popup2.TaskDoneDialog;
import com.sytetec.tools.rest.RestCallback;

import org.json.JSONException;
import org.json.JSONObject;

class UploadPhotoCallback implements RestCallback.OnResponseCallback {

	final Album album;

	UploadPhotoCallback(Album album) {
		this.album = album;
	}

	@Override
	public void onCache(Object cache) {
		onCacheResponse((JSONObject) cache);
	}

	@Override
	public void onSuccess(Object result) {
		onUploadRewarded((JSONObject) result);
	}

	@Override
	public void onError(String errmsg) {
	}

	public void onCacheResponse(JSONObject json) {
	}

	public void onUploadRewarded(JSONObject json) {
		try {
			if (json.has("valid") && json.getBoolean("valid")) {
				int cost = json.getInt("cost");
				// The score is stored as a string, so it is parsed, summed and written back.
				// Example: "120" with cost 10 stores "130".
				int score = Integer.parseInt(UserManager.getInstance().getScore());
				score = score + cost;
				UserManager.getInstance().setScore(score + "");
				Intent intent = new Intent();
				intent.setAction("com.sytetec.music.action.moneychange");
				album.sendBroadcast(intent);
				// No dialog is shown over an Album that is finishing, though the score and
				// broadcast still apply.
				if (!album.isFinishing()) {
					TaskDoneDialog dialog = new TaskDoneDialog(album);
					dialog.setTitleRes(R.string.task_upload_photo_done);
					dialog.setCoins(cost);
					dialog.show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
