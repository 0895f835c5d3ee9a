/*
 * When a draft preview ends, calls the adapter's stopPlayback, which releases the player, clears
 * the row's button and resets playingId.
 */
package com.sytetec.music.adapter;

import android.media.MediaPlayer;

class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {

	final DraftListAdapter adapter;

	PlaybackCompletionListener(DraftListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		adapter.stopPlayback();
	}

}
