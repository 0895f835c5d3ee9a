/*
 * Updates the chat's waiting UI by setting the time progress bar to the given value and showing
 * the given text in the red instant text color.
 */
package com.sytetec.music.ui;

import com.sytetec.music.R;

class InstantChatProgressRunnable implements Runnable{

    final InstantChat chat;
    private final int progress;
    private final String text;

    InstantChatProgressRunnable(InstantChat chat, int progress ,String text) {
        this.chat = chat;
        this.progress = progress;
        this.text = text;
    }

    @Override
    public void run() {
        chat.timeProgress.setProgress(progress);
        chat.waitingText.setTextColor(chat.getResources().getColor(R.color.instant_text_red));
        chat.waitingText.setText(text);
    }
}
