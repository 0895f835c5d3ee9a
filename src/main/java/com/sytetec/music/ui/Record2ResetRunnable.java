/*
 * Resets the Record2 recording and then shows its permission dialog.
 */
package com.sytetec.music.ui;

class Record2ResetRunnable implements Runnable {

	final Record2 owner;

	Record2ResetRunnable(Record2 owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.resetRecording();
		owner.showPermissionDialog();
	}

}
