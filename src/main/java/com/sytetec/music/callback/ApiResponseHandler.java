/*
 * Turns a raw API response into one of two subclass hooks. A body whose "errno" is 0 goes whole to
 * onApiSuccess; any other errno goes to onApiError with the "data" string if present, else
 * "message". Bad JSON or a missing field reports code -1 with the exception text.
 */
package com.sytetec.music.callback;

import android.util.Log;

import com.sytetec.rainbow.net.RainbowCallbackBase;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApiResponseHandler implements RainbowCallbackBase {

	static String logTag = ApiResponseHandler.class.getName();
	public static int notConnectCode = 99999;

	@Override
	public void onResponse(String s) {
		try {
			JSONObject root = new JSONObject(s);
			int errno = root.getInt("errno");
			if (errno == 0) {
				onApiSuccess(root);
			} else {
				if (root.has("data")) {
					onApiError(errno, root.getString("data"));
				} else {
					onApiError(errno, root.getString("message"));
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
			onApiError(-1, e1.getMessage());
		}
	}

	@Override
	public void onRequestError(RequestError error) {
		if (error == RequestError.NOT_CONNECT) {
			// Only a lost connection reaches onApiError, as code 99999 with an empty message;
			// other request errors are just logged.
			onApiError(notConnectCode, "");
		} else {
			Log.e(logTag, error + "");
		}
	}

	public abstract void onApiError(int code, String message);

	public abstract void onApiSuccess(JSONObject json);
}
