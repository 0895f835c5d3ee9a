/*
 * Repeating task that updates the voice icon from the player's position every 500 ms while
 * playback continues; it stops rescheduling once the player is null or not playing.
 */
package com.sytetec.music.ui;

import org.json.JSONException;
import org.json.JSONObject;

class VoiceProgressTask implements Runnable {
    VoiceProgressTask(Anchor.StatSection panel) {
		this.panel = panel;
	}

	final Anchor.StatSection panel;

    @Override
    public void run() {
        if (panel.player == null || !panel.player.isPlaying()) return;
        final long millis = panel.player.getCurrentPosition();

        try {
            // Milliseconds are truncated to whole seconds, e.g. 12750 ms gives 12.
            final int seconds = (int) (millis / 1000);
            // voice_sign holds JSON as a string, so it is parsed again to read duration.
            final JSONObject voice = new JSONObject(panel.info.getString("voice_sign"));
            panel.updateVoiceIcon(seconds, voice.getInt("duration"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A JSON failure is logged but still reschedules, so the loop keeps running.
        panel.anchor.handler.postDelayed(this, 500);
    }
}
