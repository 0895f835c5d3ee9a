/*
 * Sends the image path from an intent's "imgPath" extra as a chat message. A null intent does
 * nothing.
 */
package com.sytetec.music.ui;

import android.content.Intent;

class ChatImageIntentTask implements Runnable {

	final InstantChat chat;

	private final Intent intent;

	ChatImageIntentTask(InstantChat chat, Intent intent) {
		this.chat = chat;
		this.intent = intent;
	}

	@Override
	public void run() {
		// Any exception from reading the extra or sending is printed and swallowed, so run never
		// throws.
		try {
			if (intent != null) {
				String path = intent.getStringExtra("imgPath");
				chat.sendMessage(path);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
