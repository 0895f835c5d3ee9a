/*
 * When a sent message's dismiss animation ends, removes the message from the adapter and deletes
 * it through InstantMessageManager. It then redraws the list and broadcasts a conversation-change
 * event.
 */
package com.sytetec.music.adapter;

import android.view.animation.Animation;

import com.sytetec.music.common.Logger;
import com.sytetec.music.instant.callback.InstantBroadcastUtil;
import com.sytetec.music.instant.callback.InstantMessageManager;
import com.sytetec.music.model.MMessage;

class SenderDismissAnimListener implements Animation.AnimationListener {

    final MessageAdapter adapter;
    private final MMessage message;

    SenderDismissAnimListener(MessageAdapter adapter, MMessage message) {
        this.adapter = adapter;
        this.message = message;
    }

    @Override
    public void onAnimationEnd(Animation arg0) {
        // 完成动画后处理数据
        Logger.logDebug(MessageAdapter.TAG, "showSenderDismissAnim onAnimationEnd");
        for (int i = 0; i < adapter.messages.size(); i++) {
            MMessage mMessage = (MMessage) adapter.messages.get(i);
            // Only the first message with the same id is removed and deleted; the break avoids
            // stepping over the shifted list.
            if (mMessage.getMsgId().equals(message.getMsgId())) {
                adapter.messages.remove(mMessage);
                InstantMessageManager.getInstance().deleteMessage(mMessage);
                break;
            }
        }
        // The redraw and the broadcast run even if no message matched.
        adapter.notifyDataSetChanged();
        InstantBroadcastUtil.sendBroadcast2("com.sytetec.music.instant.br.conversationchange", null);

    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
        Logger.logDebug(MessageAdapter.TAG, "showSenderDismissAnim onAnimationStart");
    }

}
