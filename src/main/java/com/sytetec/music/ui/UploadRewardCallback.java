/*
 * Applies the reward reported after a photo upload. When the reply has valid set to true, the cost
 * is added to the cached score, a broadcast signals the money change, and a task-done dialog shows
 * the amount. Cached replies and errors are ignored.
 */
package com.sytetec.music.ui;

import android.content.Intent;

import com.sytetec.music.R;
import com.sytetec.music.api.UserManager;
import com.sytetec.music.ui.popup2.TaskDoneDialog;
import com.sytetec.tools.rest.RestCallback;

import org.json.JSONException;
import org.json.JSONObject;

class UploadRewardCallback implements RestCallback.OnResponseCallback {

    UploadRewardCallback(Anchor.AlbumSection panel) {
		this.panel = panel;
	}

	final Anchor.AlbumSection panel;

	public void onCache(Object result) {
        onCacheResult((JSONObject) result);
    }

    public void onCacheResult(JSONObject result) {
    }

    public void handleReward(JSONObject hint) {
        try {
            // A missing or false valid flag means no reward, so nothing changes.
            if (!hint.has("valid") || !hint.getBoolean("valid")) return;
            //add reward for uploading photos
            final int cost = hint.getInt("cost");

            //1. update local score
            final int scoreInCache = Integer.parseInt(UserManager.getInstance().getScore());
            // The score is stored as text; for example, a cached "120" plus cost 30 is saved as
            // "150".
            UserManager.getInstance().setScore(String.valueOf(scoreInCache + cost));

            //2. send intent to update top bar
            final Intent coinChangeIntent = new Intent();
            coinChangeIntent.setAction("com.sytetec.music.action.moneychange");
            // The broadcast lets other screens refresh their coin display without polling.
            panel.anchor.sendBroadcast(coinChangeIntent);

            //3. show dialog
            if (!panel.anchor.isFinishing()) {
                // The dialog is only created while the activity is not finishing, since showing it
                // on a closing window can throw.
                final TaskDoneDialog reward = new TaskDoneDialog(panel.context);
                reward.setTitleRes(R.string.task_upload_photo_done);
                reward.setCoins(cost);
                reward.show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onError(String error) {
    }

    public void onSuccess(Object result) {
        handleReward((JSONObject) result);
    }
}
