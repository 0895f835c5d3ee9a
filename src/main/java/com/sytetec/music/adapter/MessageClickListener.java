/*
 * Click handler that, for a message not in MessageCache, finds its row, shows the adapter's hold
 * view, notifies holdCallback and resends the message through InstantMessageManager.
 */
package com.sytetec.music.adapter;

import android.view.View;

import com.sytetec.music.instant.callback.InstantMessageManager;
import com.sytetec.music.instant.callback.MessageCache;
import com.sytetec.music.model.MMessage;

class MessageClickListener implements View.OnClickListener {

    final MessageAdapter adapter;
    private final MMessage message;

    MessageClickListener(MessageAdapter adapter, MMessage message) {
        this.adapter = adapter;
        this.message = message;
    }

    @Override
    public void onClick(View v) {
        // Nothing happens if the cache already holds this message id.
        if (!MessageCache.getInstance().containsMessage(message.getMsgId())) {
            // The row is found through the message-id tag set on a child view, so its parent is
            // the view handed to showHoldView.
            View view = adapter.listView.findViewWithTag(message.getMsgId());
            if (view != null && view.getParent() != null) {
                adapter.showHoldView(((View) view.getParent()));
            }
            if (adapter.holdCallback != null) {
                adapter.holdCallback.onComplete();
            }
            // Type 2 goes through sendImageMessage and type 0 through sendMessage; every other
            // type sends nothing.
            if (message.getType() == 2) {
                InstantMessageManager.getInstance().sendImageMessage(message);
            } else if (message.getType() == 0) {
                InstantMessageManager.getInstance().sendMessage(message);
            } else {
                message.getType();
            }
        }

    }
}
