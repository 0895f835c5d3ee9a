/*
 * Runnable run after a verification code is requested: it dismisses the loading dialog and starts
 * the Verify screen's countdown timer, skipping the timer when it is null.
 */
package com.sytetec.music.ui;

import com.sytetec.music.ui.dialog.LoadingDialog;

class VerifyStartRunnable implements Runnable {
    final SmsEventListener smsEventListener;

    VerifyStartRunnable(SmsEventListener smsEventListener) {
        this.smsEventListener = smsEventListener;
    }

    public void run() {
        LoadingDialog.dismiss();
        if (smsEventListener.verify.countDownTimer != null) {
            smsEventListener.verify.countDownTimer.start();
        }
    }
}
