/*
 * REST callback for binding a WeChat account: a reply whose only key is "detail" is treated as an
 * error, and any other reply broadcasts the bind-finished action. Errors show the WeChat login
 * failure toast and close the loading dialog, and cached replies are accepted but ignored.
 */
package com.sytetec.music.api;

import com.sytetec.music.App;
import com.sytetec.music.R;
import com.sytetec.music.instant.callback.InstantBroadcastUtil;
import com.sytetec.music.ui.dialog.LoadingDialog;
import com.sytetec.music.ui.toast.CustomToast;
import com.sytetec.tools.rest.RestCallback;

import org.json.JSONException;
import org.json.JSONObject;

class WxBindCallback implements RestCallback.OnResponseCallback {
	final WxLoginManager owner;
	
	WxBindCallback(WxLoginManager owner) {
		this.owner = owner;
	}

	public void handleBindResult(JSONObject result) {
		// A lone "detail" key is the error shape; its text is handed to onError, which does not
		// display it.
		if (result.length() == 1 && result.has("detail")) {
            try {
                onError(result.getString("detail"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            InstantBroadcastUtil.sendBroadcast2("com.sytetec.music.action.wechat_bind_finish", null);
        }
	}
	
	@Override
	public void onCache(Object object) {
		handleCacheResult((JSONObject)object);
	}

	@Override
	public void onError(String error) {
		CustomToast.createToast(App.getApp(), R.string.wechat_login_fail, 1).show();
        LoadingDialog.dismiss();
	}

	@Override
	public void onSuccess(Object object) {
		handleBindResult((JSONObject)object);
		
	}

	public void handleCacheResult(JSONObject obj) {
	}
}
