/*
 * Handler that forwards events to MessageAdapter on its looper's thread: what 1 is a countdown
 * tick (tag in obj, seconds in arg1), what 2 a status change (message in obj, status in arg1).
 */
package com.sytetec.music.adapter;

import android.os.Handler;
import android.os.Message;

import com.sytetec.music.model.MMessage;

class MessageHandler extends Handler {
    final MessageAdapter adapter;

    MessageHandler(MessageAdapter messageAdapter) {
        adapter = messageAdapter;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 1) {//countdown
            adapter.setCountdownByTag((String) msg.obj, msg.arg1);
        } else if (msg.what == 2) {//message status
            adapter.onMessageStatus((MMessage) msg.obj, msg.arg1);
        }
    }
}
