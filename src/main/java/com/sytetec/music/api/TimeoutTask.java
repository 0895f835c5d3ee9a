/*
 * Posted by RoomManager.notifyTimeout; turns a lost connection into listener.onError with code 999
 * and "Request Timeout", skipping a null listener.
 */
package com.sytetec.music.api;

import com.sytetec.music.api.RoomManager.RoomListener;

class TimeoutTask implements Runnable {
	private final RoomListener listener;
	final RoomManager owner;

	TimeoutTask(RoomManager owner, RoomListener listener) {
		this.owner = owner;
		this.listener = listener;
	}

	@Override
	public void run() {
		if (listener != null) {
			listener.onError(999, "Request Timeout");
		}
	}
}
