/*
 * Shows the playback controls on Record2 and cancels its speech button.
 */
package com.sytetec.music.ui;

class Record2StopRunnable implements Runnable {

	final Record2 owner;

	Record2StopRunnable(Record2 owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.showPlaybackControls();
		owner.speechButton.cancel();
	}

}
