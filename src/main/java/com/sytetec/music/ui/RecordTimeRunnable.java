/*
 * Stores the elapsed whole seconds on the owner, then refreshes the time display. For example,
 * 2750 ms stores 2.
 */
package com.sytetec.music.ui;

class RecordTimeRunnable implements Runnable {

	private final long millis;

	final Record owner;

	RecordTimeRunnable(Record owner, long millis) {
		this.owner = owner;
		this.millis = millis;
	}

	@Override
	public void run() {
		owner.elapsedSeconds = (int) (millis / 1000);
		owner.updateTime(millis);
	}
}
