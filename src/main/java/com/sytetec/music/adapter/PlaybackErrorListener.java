/*
 * On a playback error, stops and releases the adapter's shared player through stopPlayback.
 */
package com.sytetec.music.adapter;

import android.media.MediaPlayer;

class PlaybackErrorListener implements MediaPlayer.OnErrorListener {

	final DraftListAdapter adapter;

	PlaybackErrorListener(DraftListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		adapter.stopPlayback();
		// Returning false tells MediaPlayer that the error was not handled here.
		return false;
	}

}
