/*
 * Once the voice clip is prepared, tracks the play, starts the player and kicks off the progress
 * updater.
 */
package com.sytetec.music.ui;

import android.media.MediaPlayer;

import com.sytetec.music.api.EventTracker;

class VoicePreparedListener implements MediaPlayer.OnPreparedListener {
    VoicePreparedListener(Anchor.StatSection panel) {
		this.panel = panel;
	}

	final Anchor.StatSection panel;

    @Override
    public void onPrepared(MediaPlayer mp) {
        // A player cleared before preparation finished is never started.
        if (panel.player == null) return;

        //add to statistics
        EventTracker.getInstance().trackEventInApp("VoiceSignPlay");
        panel.player.start();
        // Removing before posting keeps only one updater loop queued.
        panel.anchor.handler.removeCallbacks(panel.progressUpdater);
        panel.anchor.handler.post(panel.progressUpdater);
    }
}
