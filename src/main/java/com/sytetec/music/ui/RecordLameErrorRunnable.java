/*
 * Runs after the MP3 encoder fails. It shows a recording error toast on the Record screen, reached
 * through the listener, and resets the recording.
 */
package com.sytetec.music.ui;

import com.sytetec.music.R;
import com.sytetec.music.ui.toast.CustomToast;

class RecordLameErrorRunnable implements Runnable {

	final RecordLameListener owner;

	RecordLameErrorRunnable(RecordLameListener owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		CustomToast.createToast(owner.owner, R.string.record_audio_error,
				0).show();
		owner.owner.resetRecording();
	}
}
