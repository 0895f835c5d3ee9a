/*
 * Handles the server's reply to the login-occupied check that PushManager makes after each
 * connect. On success, an is_occupied value of 1 closes both the push and Rainbow connections and
 * broadcasts occupylogin with no data. Any other value, or a missing key, does nothing. Cached
 * replies and errors are ignored.
 */
package com.sytetec.music.instant.push;

import com.sytetec.music.instant.callback.InstantBroadcastUtil;
import com.sytetec.music.instant.callback.RainbowManager;
import com.sytetec.tools.rest.RestCallback;

import org.json.JSONException;
import org.json.JSONObject;

class LoginCallback implements RestCallback.OnResponseCallback {

	final PushManager owner;

	LoginCallback(PushManager owner) {
		this.owner = owner;
	}

	@Override
	public void onCache(Object response) {
		handleCache((JSONObject) response);
	}

	@Override
	public void onSuccess(Object response) {
		handleOccupied((JSONObject) response);
	}

	public void handleOccupied(JSONObject jo) {
		try {
			if (jo.has("is_occupied")) {
				if (jo.getInt("is_occupied") == 1) {
					PushManager.getInstance().disconnect();
					RainbowManager.getInstance().disconnect();
					InstantBroadcastUtil.sendBroadcast2(
							"com.sytetec.music.instant.br.wspush.occupylogin",
							null);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void handleCache(JSONObject jo) {
	}

	@Override
	public void onError(String error) {
	}
}
