/*
 * Shows the chat's session helper anchored at the message list.
 */
package com.sytetec.music.ui;

class InstantChatRefreshRunnable implements Runnable{

    final InstantChat chat;

    InstantChatRefreshRunnable(InstantChat chat) {
        this.chat = chat;
    }

    @Override
    public void run() {
        chat.sessionHelper.showAt(chat.messageList);
    }
}
