/*
 * Runs when a message's dismiss animation ends: it removes that message from the adapter's list
 * and refreshes the list view.
 */
package com.sytetec.music.adapter;

import android.view.animation.Animation;

import com.sytetec.music.model.MMessage;

class DismissAnimListener implements Animation.AnimationListener {

    final MessageAdapter adapter;
    private final MMessage message;

    DismissAnimListener(MessageAdapter adapter, MMessage message) {
        this.adapter = adapter;
        this.message = message;
    }

    @Override
    public void onAnimationEnd(Animation arg0) {
        // 完成动画后处理数据
        for (int i = 0; i < adapter.messages.size(); i++) {
            // Matching is by message id, not by object identity. The loop breaks right after the
            // removal, so only the first match goes and the index never walks past a shifted
            // element.
            MMessage mMessage = (MMessage) adapter.messages.get(i);
            if (mMessage.getMsgId().equals(message.getMsgId())) {
                adapter.messages.remove(mMessage);
                break;
            }
        }
        // Called even when no id matched, so the list is redrawn in any case.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

}
