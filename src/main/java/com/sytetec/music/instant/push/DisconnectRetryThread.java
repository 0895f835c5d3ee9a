/*
 * Waits 500 ms after the socket disconnects, then reconnects the owning PushManager only if it
 * still has a client and is active; an interrupt skips the reconnect.
 */
package com.sytetec.music.instant.push;

class DisconnectRetryThread extends Thread {
	final PushListener listener;

	DisconnectRetryThread(final PushListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		try {
			Thread.sleep(500);
			if (listener.owner.client != null && listener.owner.active) {
				listener.owner.connect();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
