/*
 * An Android CountDownTimer that runs one ConversationTimer countdown and reads its conversation,
 * listener and finished flag directly. Ticks report the remaining whole seconds and formatted text
 * only while the session status is 1. When the countdown finishes, it marks the timer finished,
 * resets the session in InstantDatabase and broadcasts conversationchange.
 */
package com.sytetec.music.instant.timer;

import android.os.CountDownTimer;

import com.sytetec.music.database.InstantDatabase;
import com.sytetec.music.instant.callback.InstantBroadcastUtil;

class CountdownTicker extends CountDownTimer {

    final ConversationTimer manager;

    CountdownTicker(ConversationTimer manager, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.manager = manager;
    }

    @Override
    public void onFinish() {
        // finished and resetSession happen whatever the status is. Only the onExpired
        // callback depends on status 1.
        manager.finished = true;
        if (manager.conversation != null) {
            // The database reset comes before the listener call and the broadcast, so both see the
            // session already reset.
            InstantDatabase.getInstance().resetSession(manager.conversation.getOpposite());
        }
        if (manager.listener != null) {
            if (manager.conversation != null) {
                if (manager.conversation.getSessionStatus() == 1) {
                    manager.listener.onExpired(manager.conversation);
                }
            }
        }
        InstantBroadcastUtil.sendBroadcast2("com.sytetec.music.instant.br.conversationchange", null);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (manager.listener != null) {
            if (manager.conversation != null) {
                if (manager.conversation.getSessionStatus() == 1) {
                    // Integer division truncates: 239500 ms left is reported as 239 and 03:59.
                    manager.listener.onTick3((int) (millisUntilFinished / 1000), ConversationTimer.formatTime((int) (millisUntilFinished / 1000)));
                }
            }
        }
    }

}
