/*
 * Completes an unregister request. On success it clears PushManager.clientId, so later unregister
 * calls send nothing. Errors are only logged.
 */
package com.sytetec.music.api;

import android.util.Log;

import com.sytetec.tools.rest.RestCallback;

import org.json.JSONObject;

class UnregisterCallback implements RestCallback.OnResponseCallback<JSONObject> {
	final PushManager pushManager;
	
	UnregisterCallback(PushManager pushManager) {
		this.pushManager = pushManager;
	}
	
	@Override
	public void onCache(JSONObject result) {
		
	}

	@Override
	public void onError(String error) {
		Log.d("APNS", "===APNS unregister error===" + error);
	}

	@Override
	public void onSuccess(JSONObject result) {
		Log.d("APNS", "===APNS unregister===" + result);
		pushManager.clientId = null;
	}

}
