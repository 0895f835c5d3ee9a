/*
 * A Runnable that starts the given animation on the gift banner's layout when it is run, so the
 * start can be posted or delayed rather than done at once.
 */
package com.sytetec.music.ui.room;

import android.view.animation.Animation;

/******************************************************
 * 启动横幅动画
 *******************************************************/
class StartAnimationTask implements Runnable {

    final RoomChatFragment.GiftBanner holder;
    private final Animation animation;

    StartAnimationTask(RoomChatFragment.GiftBanner giftBanner, Animation animation) {
        this.holder = giftBanner;
        this.animation = animation;
    }

    @Override
    public void run() {
        holder.bannerLayout.startAnimation(animation);

    }
}
