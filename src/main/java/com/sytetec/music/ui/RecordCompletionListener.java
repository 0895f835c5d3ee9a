/*
 * When the MediaPlayer reaches the end of the recording, calls the owner's stopPlayback.
 */
package com.sytetec.music.ui;

import android.media.MediaPlayer;

class RecordCompletionListener implements MediaPlayer.OnCompletionListener {

	final Record owner;

	RecordCompletionListener(Record owner) {
		this.owner = owner;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		owner.stopPlayback();
	}

}
