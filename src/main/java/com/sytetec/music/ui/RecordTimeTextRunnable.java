/*
 * Sets the time text from whole seconds, dropping the leftover milliseconds. For example, 65999 ms
 * becomes 65 before TimeUtil formats it.
 */
package com.sytetec.music.ui;

import com.sytetec.utils.format.TimeUtil;

class RecordTimeTextRunnable implements Runnable {

	private final long millis;

	final Record owner;

	RecordTimeTextRunnable(Record owner, long millis) {
		this.owner = owner;
		this.millis = millis;
	}

	@Override
	public void run() {
		owner.timeText.setText(TimeUtil.parseSec2Min((int) (millis / 1000)));
	}
}
