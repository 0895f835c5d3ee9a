/*
 * Shows the player position every 500 ms while audio is playing. It stops rescheduling itself once
 * the player is null or has stopped.
 */
package com.sytetec.music.ui;

class RecordProgressRunnable implements Runnable {

	final Record owner;

	RecordProgressRunnable(Record owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (owner.player != null && owner.player.isPlaying()) {
			long time = owner.player.getCurrentPosition();
			owner.updateTime(time);
			owner.handler.postDelayed(this, 500L);
		}
	}
}
