package com.sytetec.music.api;

import java.util.TimerTask;

/**
 * One tick of the traffic poll. It does no work itself, only hands off to the main thread.
 */
class TrafficPollTask extends TimerTask {
    final VoiceChannelManager manager;

    TrafficPollTask(VoiceChannelManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() { // TimerTask runs on a background thread, so post to main.
        manager.mainHandler.post(new TrafficUpdateRunnable(this));
    }
}
