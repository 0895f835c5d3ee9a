/*
 * Shows the playback controls on Record and cancels its speech button.
 */
package com.sytetec.music.ui;

class RecordStopRunnable implements Runnable {

	final Record owner;

	RecordStopRunnable(Record owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.showPlaybackControls();
		owner.speechButton.cancel();
	}

}
