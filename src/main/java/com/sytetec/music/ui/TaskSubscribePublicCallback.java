/*
 * Handles the server reply for the subscribe-public task on the PayMoney screen. A reply with
 * valid set to true credits its cost to the user's score, broadcasts the money-change and
 * task-done actions, and shows a reward dialog. Any other reply only closes the loading dialog,
 * and cached replies do nothing.
 */
package com.sytetec.music.ui;

import android.content.Intent;

import com.sytetec.music.R;
import com.sytetec.music.api.UserManager;
import com.sytetec.music.ui.popup2.TaskDoneDialog;
import com.sytetec.music.ui.dialog.LoadingDialog;
import com.sytetec.tools.rest.RestCallback;

import org.json.JSONException;
import org.json.JSONObject;

class TaskSubscribePublicCallback implements RestCallback.OnResponseCallback {

	final PayMoney.ShareTasks ShareTasks;

	TaskSubscribePublicCallback(PayMoney.ShareTasks ShareTasks) {
		this.ShareTasks = ShareTasks;
	}

	public void onTaskDone(JSONObject data) {
		LoadingDialog.dismiss();
		try {
			// A missing valid key counts as not valid, so nothing is credited.
			if (data.has("valid") && data.getBoolean("valid")) {
				int cost = data.getInt("cost");
				// The score is stored as a string, so it is parsed, summed and written back. For
				// example, "120" plus a cost of 30 becomes "150".
				UserManager.getInstance().setScore(
						String.valueOf(Integer.parseInt(UserManager
								.getInstance().getScore()) + cost));

				Intent intent = new Intent();
				intent.setAction("com.sytetec.music.action.moneychange");
				ShareTasks.payMoney.sendBroadcast(intent);

				intent = new Intent();
				intent.setAction("com.sytetec.music.action.tasksubscribepublicdone");
				ShareTasks.payMoney.sendBroadcast(intent);

				// A dialog needs a live activity, so it is skipped while the screen is finishing;
				// the score and the broadcasts still apply.
				if (!ShareTasks.payMoney.isFinishing()) {
					TaskDoneDialog dialog = new TaskDoneDialog(
							ShareTasks.payMoney);
					dialog.setTitleRes(R.string.task_subscribe_public_done);
					dialog.setCoins(cost);
					dialog.show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void onCacheLoaded(JSONObject data) {
	}

	@Override
	public void onError(String err) {
		LoadingDialog.dismiss();
	}

	@Override
	public void onCache(Object data) {
		onCacheLoaded((JSONObject) data);
	}

	@Override
	public void onSuccess(Object data) {
		onTaskDone((JSONObject) data);
	}
}
