/*
 * Volley error callback for the parameter sync; it only logs the failure and leaves the stored
 * parameters and last-modify time unchanged.
 */
package com.sytetec.music.api;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class ParamSyncErrorListener implements Response.ErrorListener {
	final OnlineParamsManager manager;
	
	ParamSyncErrorListener(OnlineParamsManager manager) {
		this.manager = manager;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		Log.e("OnlineParamsManager", "===Online Param sync error===" + error.getMessage(), error);
	}
}
