/*
 * Stops voice playback through the panel when the media player reaches the end of the clip.
 */
package com.sytetec.music.ui;

import android.media.MediaPlayer;

class VoiceCompletionListener implements MediaPlayer.OnCompletionListener {
    VoiceCompletionListener(Anchor.StatSection panel) {
		this.panel = panel;
	}

	final Anchor.StatSection panel;

    @Override
    public void onCompletion(MediaPlayer mp) {
        panel.stopVoice();
    }
}
