/*
 * Turns the response of an SMS verification request into events on the owning SmsManager's
 * handler, sending each event only when that handler is set. A response with is_valid true raises
 * a verified event. A false or missing flag, a JSON error or a null response raises a failure
 * event, and a request error raises another one. Cached responses are ignored.
 */
package com.sytetec.music.api;

import com.sytetec.tools.rest.RestCallback;

import org.json.JSONException;
import org.json.JSONObject;

class VerifyCallback implements RestCallback.OnResponseCallback<JSONObject> {

	final SmsManager owner;
	
	VerifyCallback(SmsManager owner) {
		this.owner = owner;
	}

	@Override
	public void onCache(JSONObject response) {
		handleCache(response);
	}

	@Override
	public void onSuccess(JSONObject response) {
		handleResult(response);
	}

	@Override
	public void onError(String msg) {
		if (owner.handler != null) {
			owner.handler.afterEvent(2, 0, owner.new SmsException("出错了..."));
		}
	}

	public void handleCache(JSONObject cache) {
	}

	/**
	 * isValid stays false unless is_valid is read as true, so exactly one of the two events is
	 * sent. For example, {"is_valid": false} skips the first branch and reaches the failure event.
	 */
	public void handleResult(JSONObject response) {
		boolean isValid = false;
		try {
			if (response != null && response.has("is_valid")) {
				isValid = response.getBoolean("is_valid");
				if (isValid) {
					// 验证通过
					if (owner.handler != null) {
						owner.handler.afterEvent(3, -1, owner.new SmsException("验证通过"));
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// 验证失败
		if (!isValid) {
			if (owner.handler != null) {
				owner.handler.afterEvent(3, 0, owner.new SmsException("出错了..."));
			}
		}
	}

}
