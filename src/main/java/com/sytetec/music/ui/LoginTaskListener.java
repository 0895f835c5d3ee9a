package com.sytetec.music.ui;

import com.sytetec.music.R;
import com.sytetec.music.api.WxLoginManager;
import com.sytetec.music.ui.dialog.LoadingDialog;

import org.json.JSONObject;

class LoginTaskListener implements WxLoginManager.WxLoginListener {

	final Login login;

	LoginTaskListener(Login login) {
		this.login = login;
	}

	@Override
	public void onAccessTokenReceived() {
		// The loading dialog appears once the access token arrives. A user info error closes it.
		LoadingDialog.show(login, R.string.login_task);
	}

	@Override
	public void onUserInfoError(JSONObject result, Throwable error) {
		LoadingDialog.dismiss();
	}

}
