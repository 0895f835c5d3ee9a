/*
 * Runs after the MP3 encoder fails. It shows a recording error toast on the Record2 screen,
 * reached through the listener, and resets the recording.
 */
package com.sytetec.music.ui;

import com.sytetec.music.R;
import com.sytetec.music.ui.toast.CustomToast;

class Record2LameErrorRunnable implements Runnable {

	final Record2LameListener owner;

	Record2LameErrorRunnable(Record2LameListener owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		CustomToast.createToast(owner.owner, R.string.record_audio_error,
				0).show();
		owner.owner.resetRecording();
	}
}
