/*
 * A delayed task posted by ImageCountdown.onFinish that deletes the countdown's message through
 * the InstantMessageManager singleton.
 */
package com.sytetec.music.instant.timer;

import com.sytetec.music.instant.callback.InstantMessageManager;

class ImageCountdownRunnable implements Runnable {

    final ImageCountdown manager;

    ImageCountdownRunnable(ImageCountdown manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        InstantMessageManager.getInstance().deleteMessage(manager.message);
    }

}
