/*
 * A Runnable that calls chatFragment.broadcasterView.showAt with the view given at construction,
 * deferring that call until the task is run.
 */
package com.sytetec.music.ui.room;

import android.view.View;

/******************************************************
 * 将视图绑定到主播布局
 *******************************************************/
class ShowViewTask implements Runnable {

    private final View view;
    final RoomChatFragment chatFragment;

    ShowViewTask(RoomChatFragment roomChatFragment, View view) {
        this.chatFragment = roomChatFragment;
        this.view = view;
    }

    @Override
    public void run() {
        chatFragment.broadcasterView.showAt(view);
    }
}
