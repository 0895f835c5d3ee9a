/*
 * Holds one volume reading so that running it later passes that value to the owner's
 * updateMicIcon.
 */
package com.sytetec.music.ui;

class Record2VolumeRunnable implements Runnable {

	private final float volume;

	final Record2 owner;

	Record2VolumeRunnable(Record2 owner, float volume) {
		this.owner = owner;
		this.volume = volume;
	}

	@Override
	public void run() {
		owner.updateMicIcon(volume);
	}
}
