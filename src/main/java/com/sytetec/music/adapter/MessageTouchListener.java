/*
 * On touch-down over an image message whose status is 1 or 4, forwards the message id and image
 * URL to the adapter's dispatchAction. For isSend 2 it passes false and also cancels the sending;
 * for isSend 1 it passes true.
 */
package com.sytetec.music.adapter;

import android.view.MotionEvent;
import android.view.View;

import com.sytetec.music.common.Logger;
import com.sytetec.music.instant.callback.InstantMessageManager;
import com.sytetec.music.model.MMessage;

class MessageTouchListener implements View.OnTouchListener {

    final MessageAdapter adapter;
    private final MMessage message;

    MessageTouchListener(MessageAdapter adapter, MMessage message) {
        this.adapter = adapter;
        this.message = message;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Logger.logDebug(MessageAdapter.TAG, "image preview onTouch");
            // A null image skips all handling, since the URL comes from it.
            if ((message.getStatus() == 1 || message
                    .getStatus() == 4) && message.getImage() != null) {
                if (message.getIsSend() == 2) {
                    adapter.dispatchAction(message.getMsgId(), message.getImage().getUrl(), false);
                    InstantMessageManager.getInstance().cancelSending(
                            message.getMsgId());
                } else if (message.getIsSend() == 1) {
                    adapter.dispatchAction(message.getMsgId(), message.getImage().getUrl(), true);
                }

            }
        }
        // Returning false leaves the event unconsumed, so clicks and later gestures still reach
        // the view.
        return false;
    }
}
