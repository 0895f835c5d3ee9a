/*
 * Receives history batches for the chat screen. It appends them to the chat's messages, refreshes
 * the adapter, sets whether more can load and reports the contact's messages as read.
 */
package com.sytetec.music.ui;

import android.os.Handler;
import android.os.Message;

import com.sytetec.music.instant.callback.InstantMessageManager;

import java.util.Collections;
import java.util.List;

class InstantChatHandler extends Handler{

    final InstantChat chat;

    InstantChatHandler(InstantChat chat) {
        this.chat = chat;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == chat.MSG_HISTORY) {
            List messages = (List) msg.obj;
            if (messages != null && messages.size() > 0) {
                // The batch is reversed in place before appending, so it lands in the opposite
                // order from msg.obj. A null or empty batch changes nothing and reports nothing.
                Collections.reverse(messages);
                chat.messages.addAll(messages);
                chat.adapter.notifyDataSetChanged();
                // Compares the batch size, not the total count. For example, a batch of 19 messages
                // means no more; 20 means more.
                chat.loadMoreLayout.setHasMore(messages.size() >= 20);
                InstantMessageManager.getInstance().reportHadRead(chat.contact
                        .getUserId());
            }
        }
    }
}
