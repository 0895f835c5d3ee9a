/*
 * Runnable that RoomManager.notifyError posts to the main-looper handler; running it passes the
 * code and message to the listener's onError and does nothing when the listener is null.
 */
package com.sytetec.music.api;

import com.sytetec.music.api.RoomManager.RoomListener;

class ErrorNotifier implements Runnable {
	final RoomManager owner;
	private final int errorCode;
	private final RoomListener listener;
	private final String errorMessage;

	ErrorNotifier(RoomManager owner, RoomListener listener, int code,
			String message) {
		this.owner = owner;
		this.listener = listener;
		this.errorCode = code;
		this.errorMessage = message;
	}

	@Override
	public void run() {
		if (listener != null) {
			listener.onError(errorCode, errorMessage);
		}
	}
}
