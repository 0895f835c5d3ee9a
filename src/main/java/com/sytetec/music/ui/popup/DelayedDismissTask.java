/*
 * Runnable that GiftImageCallback posts after the gift picture appears; it reports the sent gift
 * to the present popup's detail listener, if one is set, and then closes the gift dialog.
 */
package com.sytetec.music.ui.popup;

import android.app.Dialog;

import org.json.JSONObject;

class DelayedDismissTask implements Runnable {
    private final JSONObject sessionInfo;
    private final JSONObject messageInfo;
    final GiftImageCallback callback;
    private final Dialog dialog;
    private final JSONObject giftInfo;

    DelayedDismissTask(GiftImageCallback callback, JSONObject giftInfo, JSONObject messageInfo,
            JSONObject sessionInfo, Dialog dialog) {
        this.callback = callback;
        this.giftInfo = giftInfo;
        this.messageInfo = messageInfo;
        this.sessionInfo = sessionInfo;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        // The detail listener is optional, so the call is guarded, but the dialog is dismissed in
        // either case.
        if (callback.presentPopup.detailListener != null) {
            callback.presentPopup.detailListener.onGiftSentDetail(giftInfo, messageInfo, sessionInfo);
        }
        dialog.dismiss();
    }
}
