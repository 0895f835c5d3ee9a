/*
 * A Runnable that hides the banner layout and then calls the optional DoneCallback.
 */
package com.sytetec.music.ui.room;

import android.view.View;

/******************************************************
 * 隐藏横幅并回调
 *******************************************************/
class HideViewTask implements Runnable {

    final RoomChatFragment.GiftBanner holder;
    private final RoomChatFragment.DoneCallback callback;

    HideViewTask(RoomChatFragment.GiftBanner giftBanner, RoomChatFragment.DoneCallback callback) {
        this.holder = giftBanner;
        this.callback = callback;
    }

    @Override
    public void run() {
        // The banner is hidden before onDone runs, so anything the callback starts finds it
        // already gone.
        holder.bannerLayout.setVisibility(View.GONE);
        if (callback != null)
            callback.onDone();
    }
}
