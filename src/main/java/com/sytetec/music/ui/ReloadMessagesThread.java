/*
 * On a background thread, clears the chat's messages, lists them again from start time 0 and sends
 * the list to chat.handler as MSG_HISTORY. A null messages list does nothing.
 */
package com.sytetec.music.ui;

import android.os.Message;

import com.sytetec.music.instant.callback.InstantMessageManager;
import com.sytetec.music.model.MMessage;

import java.util.List;

class ReloadMessagesThread extends Thread {

	final InstantChat chat;

	ReloadMessagesThread(InstantChat chat) {
		this.chat = chat;
	}

	@Override
	public void run() {
		if (chat.messages != null) {
			chat.messages.clear();
			List<MMessage> messages = InstantMessageManager.getInstance().listMessages(chat.contact.getUserId(), 0);
			Message msg = chat.handler.obtainMessage();
			msg.what = chat.MSG_HISTORY;
			msg.obj = messages;
			chat.handler.sendMessage(msg);
		}
	}
}
