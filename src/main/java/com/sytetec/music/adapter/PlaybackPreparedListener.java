/*
 * Starts the adapter's current player once preparation completes, so play() only has to configure
 * and prepare it.
 */
package com.sytetec.music.adapter;

import android.media.MediaPlayer;

class PlaybackPreparedListener implements MediaPlayer.OnPreparedListener {

	final DraftListAdapter adapter;

	PlaybackPreparedListener(DraftListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		adapter.player.start();
	}

}
