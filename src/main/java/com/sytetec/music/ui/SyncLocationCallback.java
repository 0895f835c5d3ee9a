package com.sytetec.music.ui;

import android.util.Log;

import com.sytetec.tools.rest.RestCallback;

import org.json.JSONObject;

/**
 * REST callback for the location sync started by LocationActivity.syncUserLocation. It only logs:
 * a non-null success body goes to info and non-null error text to error, both under the
 * syncUserLocation tag. Cached responses are ignored.
 */
class SyncLocationCallback implements
		RestCallback.OnResponseCallback {

	final LocationActivity activity;

	SyncLocationCallback(LocationActivity activity) {
		this.activity = activity;
	}

	public void handleCache(JSONObject data) {

	}

	public void handleSuccess(JSONObject data) {
		if (data != null)
			Log.i("syncUserLocation", data.toString());
	}

	@Override
	public void onCache(Object response) {
		handleCache((JSONObject) response);
	}

	@Override
	public void onError(String error) {
		if (error != null)
			Log.e("syncUserLocation", error);
	}

	@Override
	public void onSuccess(Object response) {
		handleSuccess((JSONObject) response);
	}

}
