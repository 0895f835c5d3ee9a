/*
 * REST callback for the WeChat login request that makes the same error check as the bind callback
 * but reports success to its WxLoginManager through onLoginSuccess. Failures show a toast and
 * close the loading dialog, and cached results are ignored.
 */
package com.sytetec.music.api;

import com.sytetec.music.App;
import com.sytetec.music.R;
import com.sytetec.music.ui.dialog.LoadingDialog;
import com.sytetec.music.ui.toast.CustomToast;
import com.sytetec.tools.rest.RestCallback;

import org.json.JSONException;
import org.json.JSONObject;

class WxLoginCallback implements RestCallback.OnResponseCallback {
	final WxLoginManager owner;
	
	WxLoginCallback(WxLoginManager owner) {
		this.owner = owner;
	}
	
	public void handleLoginResult(JSONObject result) {
    	// A reply with only "detail" is an error; the detail text reaches onError but is not
    	// shown.
    	if (result.length() == 1 && result.has("detail")) {
            try {
                onError(result.getString("detail"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            owner.onLoginSuccess();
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
		handleLoginResult((JSONObject)object);
	}

	public void handleCacheResult(JSONObject obj) {
	}
}
