/*
 * Selects the last chat message before showing the list, so the list appears already at the newest
 * entry.
 */
package com.sytetec.music.ui;

import android.view.View;

class ScrollToLatestRunnable implements Runnable {

	final InstantChat chat;

	ScrollToLatestRunnable(InstantChat chat) {
		this.chat = chat;
	}

	@Override
	public void run() {
		chat.messageList.setSelection(chat.messages.size() - 1);
		chat.messageList.setVisibility(View.VISIBLE);
	}

}
