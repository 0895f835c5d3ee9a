/*
 * Handles the login reply. Success notifies WxLoginManager and closes Login. An error closes the
 * loading dialog and picks a message from the error's "errno". Cached replies are ignored.
 */
package com.sytetec.music.ui;

import android.annotation.TargetApi;
import android.os.Build;
import android.text.TextUtils;

import com.sytetec.music.R;
import com.sytetec.music.api.WxLoginManager;
import com.sytetec.music.ui.dialog.LoadingDialog;
import com.sytetec.music.ui.toast.CustomToast;
import com.sytetec.tools.rest.RestCallback;

import org.json.JSONException;
import org.json.JSONObject;

class LoginCallback implements RestCallback.OnResponseCallback {

	final Login login;

	/**
	 * The account and password are kept only to pass to showMobileNotExist on error 5002.
	 */
	private final String account;

	private final String password;

	LoginCallback(Login login, String account, String password) {
		this.login = login;
		this.account = account;
		this.password = password;
	}

	@Override
	public void onCache(Object cached) {
		onCacheResponse((JSONObject) cached);
	}

	@Override
	public void onSuccess(Object result) {
		onLoginSuccess((JSONObject) result);
	}

	@Override
	public void onError(String errmsg) {
		LoadingDialog.dismiss();
		// The error text is parsed as JSON. errno 5002 calls showMobileNotExist, and 5003 shows
		// the mismatch toast and clears the password field. Each of these returns early, so no
		// second toast appears.
		if (!TextUtils.isEmpty(errmsg)) {
			try {
				JSONObject err = new JSONObject(errmsg);
				if (err.has("errno")) {
					if (err.getInt("errno") == 5002) {
						login.showMobileNotExist(account, password);
						return;
					}
					if (err.getInt("errno") == 5003) {
						CustomToast.createToast(login, R.string.login_password_not_match, 0).show();
						login.pswInput.clearInput();
						return;
					}
				}
				// Any other error that parses as JSON shows the generic failure toast, as do
				// empty or unparseable messages.
				CustomToast.createToast(login, R.string.login_fail_text, 1).show();
				return;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Reached when the message is empty or fails to parse as JSON.
		CustomToast.createToast(login, R.string.login_fail_text, 1).show();
	}

	public void onCacheResponse(JSONObject json) {
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onLoginSuccess(JSONObject json) {
		WxLoginManager.getInstance().onLoginSuccess();
		login.finish();
	}
}
