/*
 * Runnable that dismisses the loading dialog and shows the given error detail as a toast on the
 * Verify screen, so SmsEventListener can move that work onto the UI thread.
 */
package com.sytetec.music.ui;

import android.widget.Toast;

import com.sytetec.music.ui.dialog.LoadingDialog;
import com.sytetec.music.ui.toast.CustomToast;

class ShowErrorRunnable implements Runnable {
    final SmsEventListener smsEventListener;
    private final String detail;

    ShowErrorRunnable(SmsEventListener smsEventListener, String detail) {
        this.smsEventListener = smsEventListener;
        this.detail = detail;
    }

    public void run() {
        LoadingDialog.dismiss();
        CustomToast.createToast(smsEventListener.verify, detail, Toast.LENGTH_SHORT, true).show();
    }
}
