/*
 * Stops voice playback through the panel when the media player reports an error.
 */
package com.sytetec.music.ui;

import android.media.MediaPlayer;

class VoiceErrorListener implements MediaPlayer.OnErrorListener {
    VoiceErrorListener(Anchor.StatSection panel) {
		this.panel = panel;
	}

	final Anchor.StatSection panel;

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        panel.stopVoice();
        // Returning false reports the error as unhandled, so MediaPlayer also calls its completion
        // listener.
        return false;
    }
}
