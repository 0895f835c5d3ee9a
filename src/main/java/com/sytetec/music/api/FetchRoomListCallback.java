/*
 * Carries the reply to fetchRoomList's sendRoomStart request back to the caller: the JSON body
 * goes to onResult, server errors keep their code and text, and an unreachable server becomes
 * onError(999, "Request Timeout"), all on the main thread.
 */
package com.sytetec.music.api;

import com.sytetec.music.api.RoomManager.RoomListener;
import com.sytetec.music.callback.ApiResponseHandler;

import org.json.JSONObject;

class FetchRoomListCallback extends ApiResponseHandler {
	final RoomManager manager;
	private final RoomListener listener;

	FetchRoomListCallback(RoomManager manager, RoomListener listener) {
		this.manager = manager;
		this.listener = listener;
	}

	@Override
	public void onApiError(int error_code, String error) {
		this.manager.notifyError(error_code, error, this.listener);
	}

	@Override
	public void onNotConnected() {
		this.manager.notifyTimeout(this.listener);
	}

	@Override
	public void onApiSuccess(JSONObject response) {
		this.manager.notifyResult(response, this.listener);
	}
}
