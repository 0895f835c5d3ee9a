/*
 * Started when the socket reports an error: after 500 ms it reconnects the PushManager only while
 * that manager has a client and is active, and an interrupt cancels the attempt.
 */
package com.sytetec.music.instant.push;

class ErrorRetryThread extends Thread {

	final PushListener listener;

	ErrorRetryThread(final PushListener listener) {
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
