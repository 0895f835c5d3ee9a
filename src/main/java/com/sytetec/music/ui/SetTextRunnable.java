/*
 * Runnable that fills the Verify screen's code input with a given code, so the update can be run
 * later, such as on the UI thread.
 */
package com.sytetec.music.ui;

class SetTextRunnable implements Runnable {
    private final String verifyCode;
    final Verify verify;

    SetTextRunnable(Verify verify, String verifyCode) {
        this.verify = verify;
        this.verifyCode = verifyCode;
    }

    public void run() {
        verify.codeInput.setText(verifyCode);
    }
}
