/*
 * Runs on the main thread after TrafficPollTask posts it, and forwards the voice channel's current
 * send traffic to QinjiaManager.updateTrafficSend.
 */
package com.sytetec.music.api;

import com.sytetec.qinjia_lib.QinjiaManager;

class TrafficUpdateRunnable implements Runnable {
    final TrafficPollTask pollTask;

    TrafficUpdateRunnable(final TrafficPollTask pollTask) {
        this.pollTask = pollTask;
    }

    @Override
    public void run() {
        QinjiaManager.getInstance().updateTrafficSend(QinjiaManager.getInstance().getVoiceChannelApi().getCurrentVoiceTrafficSend());
    }
}
