/*
 * Sends the file whose path is in chat.unusedText as a message, but only when a path is set and
 * that file exists.
 */
package com.sytetec.music.ui;

import java.io.File;

class ChatImageFileTask implements Runnable {

	final InstantChat chat;

	ChatImageFileTask(InstantChat chat) {
		this.chat = chat;
	}

	@Override
	public void run() {
		if (chat.unusedText != null) {
			File file = new File(chat.unusedText);
			if (file.exists()) {
				chat.sendMessage(chat.unusedText);
			}
		}
	}

}
