/*
 * Runnable that RoomManager.notifyResult posts to its main-looper handler; running it hands the
 * JSON response to the listener's onResult and skips a null listener.
 */
package com.sytetec.music.api;

import com.sytetec.music.api.RoomManager.RoomListener;

import org.json.JSONObject;

class DataNotifier implements Runnable {
	private final JSONObject data;
	final RoomManager owner;
	private final RoomListener listener;

	DataNotifier(RoomManager owner, RoomListener listener, JSONObject data) {
		this.owner = owner;
		this.listener = listener;
		this.data = data;
	}

	@Override
	public void run() {
		if (this.listener != null) {
			listener.onResult(data);
		}
	}
}
