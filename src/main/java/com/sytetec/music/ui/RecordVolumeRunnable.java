/*
 * Holds one volume reading so that running it later passes that value to the owner's
 * updateMicIcon.
 */
package com.sytetec.music.ui;

class RecordVolumeRunnable implements Runnable {

	private final float volume;

	final Record owner;

	RecordVolumeRunnable(Record owner, float volume) {
		this.owner = owner;
		this.volume = volume;
	}

	@Override
	public void run() {
		owner.updateMicIcon(volume);
	}
}
