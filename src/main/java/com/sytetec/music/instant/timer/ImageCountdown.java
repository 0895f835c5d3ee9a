/*
 * Ten-second countdown with one-second ticks for a single image message. Each tick stores and
 * reports the remaining whole seconds. On finish the listener gets onExpire, and 350 ms later an
 * ImageCountdownRunnable deletes the message through InstantMessageManager.
 */
package com.sytetec.music.instant.timer;

import android.os.CountDownTimer;
import android.os.Handler;

import com.sytetec.music.common.Logger;
import com.sytetec.music.model.MMessage;

public class ImageCountdown extends CountDownTimer {

    private static final String TAG = ImageCountdown.class.getSimpleName();

    private static int DURATION = 10000;
    private static int INTERVAL = 1000;
    private ImageCountdownListener listener;
    /**
     * The last reported whole seconds left; it stays 0 until the first tick.
     */
    private int remaining = 0;
    MMessage message;

    public ImageCountdown(MMessage message) {
        super(DURATION, INTERVAL);
        this.message = message;
    }

    public interface ImageCountdownListener {

        void onExpire(MMessage message);

        void onTick2(long remaining);

    }

    public void setListener(ImageCountdownListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFinish() {
        Logger.logDebug(TAG, "ImageTimeCount onFinish!!!!!");
        if (listener != null && message != null) {
            listener.onExpire(message);
        }

        // The deletion is delayed 350 ms after onExpire and runs even when no listener is set.
        new Handler().postDelayed(new ImageCountdownRunnable(this), 350);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        Logger.logDebug(TAG, "ImageTimeCount onTick:" + millisUntilFinished / 1000);
        remaining = (int) (millisUntilFinished / 1000);
        if (listener != null) {
            listener.onTick2(remaining);
        }
    }

}
