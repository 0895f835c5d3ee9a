/*
 * SMS SDK callback for BaseVerifyActivity. For event 2, result -1 opens the Verify screen with the
 * activity's mobile, password and action. Result 0 reads "detail" from the JSON message of the
 * thrown error and shows it as a toast on the UI thread.
 */
package com.sytetec.music.ui;

import android.content.Intent;
import android.text.TextUtils;

import cn.smssdk.EventHandler;

import com.sytetec.music.api.UriRouter;
import com.sytetec.music.ui.dialog.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

class VerifyEventHandler extends EventHandler {

	final BaseVerifyActivity activity;

	VerifyEventHandler(BaseVerifyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void afterEvent(int event, int result, Object data) {
		// The loading dialog is closed for every event and result, before any branch runs.
		LoadingDialog.dismiss();
		if (event == 2) {
			if (result == -1) {
				LoadingDialog.dismiss();
				Intent intent = new Intent(this.activity, Verify.class);
				intent.putExtra("mobile", activity.getMobile());
				intent.putExtra("pwd",
								activity.getPassword());
				intent.setAction(activity.getAction2());
				UriRouter.getInstance().startActivity(this.activity, intent);
			} else if (result == 0) {
				((Throwable) data).printStackTrace();
				try {
					String errorMsg = new JSONObject(((Throwable) data)
							.getMessage()).optString("detail");
					if (!TextUtils.isEmpty(errorMsg)) {
						// An empty detail shows no toast, and a message that is not JSON is only
						// logged.
						activity.runOnUiThread(new VerifyErrorToast(this,
								errorMsg));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
