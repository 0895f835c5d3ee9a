/*
 * Once the player is prepared, starts playback, sets the playing flag that keeps the animation
 * looping, and restarts the progress task. Any pending copy is removed first so only one loop
 * runs.
 */
package com.sytetec.music.ui;

import android.media.MediaPlayer;

class RecordPreparedListener implements MediaPlayer.OnPreparedListener {

	final Record owner;

	RecordPreparedListener(Record owner) {
		this.owner = owner;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		owner.player.start();
		owner.playing = true;
		owner.recordingAnimView.startAnimation(owner.animation);
		owner.handler.removeCallbacks(owner.progressTask);
		owner.handler.post(owner.progressTask);
	}

}
