/*
 * Receives Volley failures for push requests. It logs the error and hands its message to the
 * callback's onError when a callback is present.
 */
package com.sytetec.music.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sytetec.music.common.Logger;
import com.sytetec.tools.rest.RestCallback;

class RegisterErrorListener implements Response.ErrorListener {
	final PushManager pushManager;
	private final RestCallback.OnResponseCallback callback;
	
	
	RegisterErrorListener(PushManager pushManager,
			RestCallback.OnResponseCallback callback) {
		this.pushManager = pushManager;
		this.callback = callback;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		Logger.logException("onErrorResponse", error.getMessage(), error);
		if (callback != null) {
			callback.onError(error.getMessage());
		}
	}

}
