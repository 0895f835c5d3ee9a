/*
 * When the MediaPlayer reaches the end of the recording, calls the owner's stopPlayback.
 */
package com.sytetec.music.ui;

import android.media.MediaPlayer;

class Record2CompletionListener implements MediaPlayer.OnCompletionListener {

	final Record2 owner;

	Record2CompletionListener(Record2 owner) {
		this.owner = owner;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		owner.stopPlayback();
	}

}
