/*
 * Drives a five-minute countdown for one chat conversation from its session status and start time.
 * refreshState reads the status: 1 starts or restarts a CountdownTicker for the time left in the
 * 300000 ms window, 2 marks the session expired and 0 marks it closed, and each case notifies the
 * listener. Session data arrives through setDuration, which only stores the status, and
 * setStartTime, which stores the time and re-runs refreshState, so the status must be set first.
 * The ticker reads the conversation, listener and finished flag back through package access.
 */
package com.sytetec.music.instant.timer;

import android.os.CountDownTimer;

import com.sytetec.music.api.ConfigManager;
import com.sytetec.music.common.Logger;
import com.sytetec.music.model.MConversation;

public class ConversationTimer {

    private static final String TAG = ConversationTimer.class.getSimpleName();

    private static int MAXTIME = 300000;
    private static int TICKTIME = 1000;
    private CountDownTimer timerControl;
    MConversation conversation;
    /**
     * Set when the window has run out or the session has status 2; cleared when a new countdown
     * starts or the status is 0.
     */
    boolean finished = false;

    public interface TimerListener {

        void onClosed(MConversation conversation);

        void onExpired(MConversation conversation);

        void onTick3(int time, String formattedTime);

    }

    TimerListener listener = null;

    public ConversationTimer(MConversation conversation) {
        this.conversation = conversation;
        // Runs before any setListener call, so an expiry or close found here notifies nobody; a
        // countdown for status 1 still starts.
        refreshState();
    }

    private void refreshState() {
        if (conversation != null) {
            if (conversation.getSessionStatus() == 1) {
                long startTime = conversation.getStartTime() * 1000L;
                // The local clock is shifted by server_time_offset seconds to approximate server
                // time; the start time is stored in seconds, hence both multiplications by 1000.
                long current = System.currentTimeMillis() - ConfigManager.getInstance().getLong("server_time_offset") * 1000L;
                if (startTime <= 0) {
                    return;
                } else if (startTime > current) {
                    // A start time in the future is clamped to now, which gives duration 0 and a
                    // full countdown.
                    startTime = current;
                }
                // Elapsed milliseconds since the session started, in server time
                long duration = current - startTime;
                finished = false;
                if (duration >= 0 && duration <= MAXTIME) {
                    // Example: a session that started 60 s ago gives duration 60000 and a
                    // countdown of 240000 ms.
                    int leftDuration = (int) (MAXTIME - duration);
                    restartTimer(leftDuration);
                } else if (duration < 0) {
                    restartTimer(MAXTIME);
                } else if (duration > MAXTIME) {
                    finished = true;
                    if (timerControl != null) {
                        timerControl.cancel();
                    }
                    if (listener != null) {
                        listener.onExpired(conversation);
                    }
                }
            } else if (conversation.getSessionStatus() == 2) {
                finished = true;
                if (timerControl != null) {
                    timerControl.cancel();
                }
                if (listener != null) {
                    listener.onExpired(conversation);
                }
            } else if (conversation.getSessionStatus() == 0) {
                finished = false;
                if (timerControl != null) {
                    timerControl.cancel();
                }
                if (listener != null) {
                    listener.onClosed(conversation);
                }
            }
        }
    }

    private void startTimer(int duration) {
        timerControl = null;
        timerControl = new CountdownTicker(this, duration, TICKTIME);
        timerControl.start();
    }

    private void restartTimer(int duration) {
        // Cancelling first keeps at most one ticker running for each conversation.
        if (timerControl != null) {
            timerControl.cancel();
        }
        Logger.logError(TAG, "---------------->>>timerControl:" + duration);
        startTimer(duration);
    }

    /**
     * Formats whole seconds as mm:ss under an hour and as hh:mm:ss above it, capped at 99:59:59
     * from 100 hours up. Examples: 125 gives 02:05, 3725 gives 01:02:05, and zero or a negative
     * value gives 00:00.
     */
    static String formatTime(int seconds) {
        String text = "00:00";
        if (seconds <= 0) {
            return text;
        }
        int minutes = seconds / 60;
        if (minutes < 60) {
            int second = seconds % 60;
            text = padTwoDigits(minutes) + ":" + padTwoDigits(second);
        } else {
            int hour = minutes / 60;
            if (hour > 99) {
                text = "99:59:59";
            } else {
                int minute = minutes % 60;
                int second = seconds - hour * 3600 - minute * 60;
                text = padTwoDigits(hour) + ":" + padTwoDigits(minute) + ":" + padTwoDigits(second);
            }
        }
        return text;
    }

    private static String padTwoDigits(int n) {
        return (n >= 0 && n < 10) ? "0" + Integer.toString(n) : n + "";
    }

    public void setDuration(int duration) {
        if (conversation != null) {
            conversation.setSessionStatus(duration);
        }
    }

    public void setStartTime(long startTime) {
        if (conversation != null) {
            conversation.setStartTime(startTime);
            Logger.logError(TAG, "----------------------->>>setStartTime:" + startTime);
            refreshState();
        }
    }

    public void setListener(TimerListener listener) {
        this.listener = listener;
    }

}
