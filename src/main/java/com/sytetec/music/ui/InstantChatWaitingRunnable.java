/*
 * Resets the chat's waiting UI to its idle form: the waiting string in the secondary black color
 * and the time progress at 0.
 */
package com.sytetec.music.ui;

import com.sytetec.music.R;

class InstantChatWaitingRunnable implements Runnable{

    final InstantChat chat;

    InstantChatWaitingRunnable(InstantChat chat) {
        this.chat = chat;
    }

    @Override
    public void run() {
        chat.waitingText.setText(chat.getString(R.string.instant_waitting));
        chat.waitingText.setTextColor(chat.getResources().getColor(R.color.text_black_second));
        chat.timeProgress.setProgress(0);
    }
}
