/*
 * Parses the raw response body into a JSONObject and passes it to the callback's onSuccess. The
 * response is logged even when there is no callback.
 */
package com.sytetec.music.api;

import com.android.volley.Response;
import com.sytetec.music.common.Logger;
import com.sytetec.tools.rest.RestCallback;

import org.json.JSONException;
import org.json.JSONObject;

class RegisterResponseListener implements Response.Listener<String> {
	final PushManager pushManager;
	private final RestCallback.OnResponseCallback callback;

	RegisterResponseListener(PushManager pushManager,
			RestCallback.OnResponseCallback callback) {
		this.pushManager = pushManager;

		this.callback = callback;
	}

	public void handleResponse(String response) {
		Logger.logDebug("PushRegister", response);
		if (callback != null) {
			JSONObject result = null;
			// A body that is not valid JSON is only printed, and onSuccess is still called with
			// null.
			try {
				result = new JSONObject(response);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			callback.onSuccess(result);
		}

	}
	
	@Override
	public void onResponse(String response) {
		handleResponse(response);
	}
}
