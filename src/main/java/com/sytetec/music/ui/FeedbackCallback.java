/*
 * REST callback for a feedback submission from the Feedback screen. On success it hides the
 * loading dialog, shows a short success toast and finishes the screen. On error it hides the
 * dialog, logs the error text under the Feedback tag, and shows a failure toast while the screen
 * stays open. Cached responses are ignored.
 */
package com.sytetec.music.ui;

import android.util.Log;

import com.sytetec.music.R;
import com.sytetec.music.ui.dialog.LoadingDialog;
import com.sytetec.music.ui.toast.CustomToast;
import com.sytetec.tools.rest.RestCallback;

import org.json.JSONObject;

class FeedbackCallback implements
		RestCallback.OnResponseCallback {

	final Feedback feedback;

	FeedbackCallback(Feedback feedback) {
		this.feedback = feedback;
	}

	public void handleCache(JSONObject data) {

	}

	public void handleSuccess(JSONObject data) {
		// 提交成功
		LoadingDialog.dismiss();
		CustomToast.createToast(feedback, R.string.input_feedback_success, 0)
				.show();
		feedback.finish();
	}

	@Override
	public void onCache(Object response) {
		handleCache((JSONObject) response);
	}

	@Override
	public void onError(String error) {
		// 提交失败
		LoadingDialog.dismiss();
		Log.e("Feedback", (new StringBuilder()).append("Feedback error : ")
				.append(error).toString());
		CustomToast.createToast(feedback, R.string.input_feedback_fail, 0).show();
	}

	@Override
	public void onSuccess(Object response) {
		handleSuccess((JSONObject) response);
	}

}
