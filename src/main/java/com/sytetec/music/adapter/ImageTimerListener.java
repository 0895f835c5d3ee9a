/*
 * Relays an image countdown to the adapter's handler as messages, so view updates run on the
 * handler's thread. Each tick posts what=1 with the remaining time. On expiry a zero tick is
 * followed by a what=2 message carrying the message itself, and the cached channel is then
 * dropped.
 */
package com.sytetec.music.adapter;

import android.os.Message;

import com.sytetec.music.common.Logger;
import com.sytetec.music.instant.callback.ChannelCache;
import com.sytetec.music.instant.timer.ImageCountdown;
import com.sytetec.music.model.MMessage;

class ImageTimerListener implements ImageCountdown.ImageCountdownListener {

    final MessageAdapter adapter;
    private final MMessage message;

    ImageTimerListener(MessageAdapter adapter, MMessage message) {
        this.adapter = adapter;
        this.message = message;
    }

    @Override
    public void onTick2(long millisUntilFinished) {

        Logger.logDebug(MessageAdapter.TAG, "!!!!!!--->OnImageTimerListener onTiming:" + millisUntilFinished);
        Message msg = adapter.handler.obtainMessage();
        msg.what = 1;
        msg.obj = message.getMsgId();
        // Remaining milliseconds are cast to int, so values above Integer.MAX_VALUE (about 24.8
        // days) would wrap.
        msg.arg1 = (int) millisUntilFinished;
        adapter.handler.sendMessage(msg);

    }

    @Override
    public void onExpire(MMessage msg) {
        Logger.logDebug(MessageAdapter.TAG, "!!!!!!--->OnImageTimerListener onTimeEnd!!!!");
        // A final what=1 with arg1 0 makes the countdown display reach zero before the what=2
        // message queued after it is handled.
        Message msgSign = adapter.handler.obtainMessage();
        msgSign.what = 1;
        msgSign.obj = message.getMsgId();
        msgSign.arg1 = 0;
        adapter.handler.sendMessage(msgSign);

        Message msgEvent = adapter.handler.obtainMessage();
        msgEvent.what = 2;
        msgEvent.obj = message;
        msgEvent.arg1 = message.getIsSend();
        adapter.handler.sendMessage(msgEvent);

        // The channel is removed by the id of the MMessage passed in, not the one held in the
        // field.
        ChannelCache.getInstance().removeChannel(msg.getMsgId());
    }
}
