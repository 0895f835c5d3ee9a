/*
 * On any MediaPlayer error, stops the owner's playback.
 */
package com.sytetec.music.ui;

import android.media.MediaPlayer;

class Record2ErrorListener implements MediaPlayer.OnErrorListener {

	final Record2 owner;

	Record2ErrorListener(Record2 owner) {
		this.owner = owner;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		owner.stopPlayback();
		// Returning false marks the error unhandled, so MediaPlayer then also calls the completion
		// listener.
		return false;
	}

}
