/*
 * Completes a registration request. On success it records the client id in PushManager.clientId,
 * which is what lets unregister send later. Errors are only logged, and cached results are
 * ignored.
 */
package com.sytetec.music.api;

import android.util.Log;

import com.sytetec.tools.rest.RestCallback;

import org.json.JSONObject;

class RegisterCallback implements RestCallback.OnResponseCallback<JSONObject> {
	final PushManager pushManager;
	private final String clientId;

	RegisterCallback(PushManager pushManager, String clientId) {
		this.pushManager = pushManager;
		this.clientId = clientId;
	}

	@Override
	public void onCache(JSONObject result) {

	}

	@Override
	public void onError(String error) {
		Log.d("APNS", "===APNS registser error===" + error);
	}

	@Override
	public void onSuccess(JSONObject result) {
		Log.d("APNS", "===APNS registser===" + result);
		pushManager.clientId = clientId;
	}

}
