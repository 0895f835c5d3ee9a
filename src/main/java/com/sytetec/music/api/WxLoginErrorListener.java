/*
 * Volley error callback in the WeChat login flow that logs the error and passes it to the owner's
 * login listener, if one is set.
 */
package com.sytetec.music.api;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class WxLoginErrorListener implements Response.ErrorListener {
	final WxLoginManager owner;
	
	WxLoginErrorListener(WxLoginManager owner) {
		this.owner = owner;
	}
	
	@Override
	public void onErrorResponse(VolleyError error) {
		Log.e("WXLogin", "===Error===" + error.getMessage(), error);
		if (owner.loginListener != null) {
			owner.loginListener.onUserInfoError(null, error);
		}
	}

}
