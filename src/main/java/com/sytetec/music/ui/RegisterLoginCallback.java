package com.sytetec.music.ui;

import com.sytetec.music.R;
import com.sytetec.music.api.WxLoginManager;
import com.sytetec.music.ui.dialog.LoadingDialog;

import org.json.JSONObject;

class RegisterLoginCallback implements WxLoginManager.WxLoginListener {

	final Register owner;

	RegisterLoginCallback(Register owner) {
		this.owner = owner;
	}
	@Override
	public void onAccessTokenReceived() {
		// The loading dialog opens once the access token arrives; a user-info error closes it.
		LoadingDialog.show(owner, R.string.login_task);
	}

	@Override
	public void onUserInfoError(JSONObject data, Throwable err) {
		LoadingDialog.dismiss();
	}

}
