/*
 * Handles the response to reporting a comment, always dismissing the loading dialog first. A
 * result of 1 shows the done toast. An error, a null body, a missing result key or any other value
 * shows the fail toast. Cached responses are ignored.
 */
package com.sytetec.music.ui;

import android.widget.Toast;

import com.sytetec.music.R;
import com.sytetec.music.ui.dialog.LoadingDialog;
import com.sytetec.music.ui.toast.CustomToast;
import com.sytetec.tools.rest.RestCallback;

import org.json.JSONException;
import org.json.JSONObject;

class CommentReportCallback implements RestCallback.OnResponseCallback {
	final CommentList list;
	CommentReportCallback(CommentList list) {
		this.list = list;
	}

	@Override
	public void onCache(Object obj) {
		handleCache((JSONObject) obj);
	}

	@Override
	public void onError(String msg) {
		LoadingDialog.dismiss();
		CustomToast.createToast(list, R.string.do_line_report_fail, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onSuccess(Object obj) {
		onReported((JSONObject) obj);
	}

	public void onReported(JSONObject obj) {
		LoadingDialog.dismiss();
		boolean success = false;
		if (obj != null) {
			try {
				if (obj.has("result")) {
					int result = obj.getInt("result");
					// A JSON parse failure leaves success false, so it also ends in the fail
					// toast.
					if (result == 1) {
						success = true;
						CustomToast.createToast(list, R.string.do_line_report_done, Toast.LENGTH_SHORT).show();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (!success) {
			CustomToast.createToast(list, R.string.do_line_report_fail, Toast.LENGTH_SHORT).show();
		}
	}

	public void handleCache(JSONObject obj) {
	}
}
