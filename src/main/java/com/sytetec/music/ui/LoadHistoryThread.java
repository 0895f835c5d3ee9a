/*
 * On a background thread, lists the contact's messages from a start time and sends the list to
 * chat.handler as MSG_HISTORY.
 */
package com.sytetec.music.ui;

import android.os.Message;

import com.sytetec.music.instant.callback.InstantMessageManager;
import com.sytetec.music.model.MMessage;

import java.util.List;

class LoadHistoryThread extends Thread {

	final InstantChat chat;

	LoadHistoryThread(InstantChat chat) {
		this.chat = chat;
	}

	@Override
	public void run() {
		// The start time is the created timestamp of the first held message, or 0 when none are
		// loaded.
		long startTime = 0;
		if (chat.messages != null && chat.messages.size() > 0) {
			startTime = ((MMessage) chat.messages.get(0)).getCreatedTs();
		}
		List<MMessage> messages = InstantMessageManager.getInstance().listMessages(chat.contact.getUserId(), startTime);
		Message msg = chat.handler.obtainMessage();
		msg.what = chat.MSG_HISTORY;
		msg.obj = messages;
		chat.handler.sendMessage(msg);
	}
}
