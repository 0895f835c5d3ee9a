/*
 * REST callback for the Daren screen that handles cached and fresh responses alike. A non-null
 * array replaces the screen's anchors, is set on its adapter, and the adapter is told to redraw.
 * Null arrays and errors change nothing.
 */
package com.sytetec.music.ui;

import com.sytetec.tools.rest.RestCallback;

import org.json.JSONArray;

class DarenCallback implements
		RestCallback.OnResponseCallback {

	final Daren daren;

	DarenCallback(Daren daren) {
		this.daren = daren;
	}

	public void handleCache(JSONArray data) {
		if (data != null) {
			daren.anchors = data;
			daren.adapter
					.setData(daren.anchors);
			daren.adapter.notifyDataSetChanged();
		}
	}

	public void handleSuccess(JSONArray data) {
		if (data != null) {
			daren.anchors = data;
			daren.adapter
					.setData(daren.anchors);
			daren.adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onCache(Object response) {
		handleCache((JSONArray) response);
	}

	@Override
	public void onError(String error) {

	}

	@Override
	public void onSuccess(Object response) {
		handleSuccess((JSONArray) response);
	}

}
