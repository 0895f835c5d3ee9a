/*
 * A Runnable that makes the gift banner's text visible and starts a 500 ms fade animation on it.
 */
package com.sytetec.music.ui.room;

import android.view.View;
import android.view.animation.Animation;

import com.sytetec.music.api.AnimationFactory;

/******************************************************
 * 显示横幅文字并播放渐入动画
 *******************************************************/
 class FadeInTask implements Runnable {
    final RoomChatFragment.GiftBanner holder;

    FadeInTask(RoomChatFragment.GiftBanner giftBanner) {
        this.holder = giftBanner;
    }

    @Override
    public void run() {
        // Visibility is set first, since an animation on a view that is not visible would not be
        // seen.
        holder.bannerText.setVisibility(View.VISIBLE);
        Animation fadeAnim = AnimationFactory.getInstance().createFadeAnimation(500L);
        holder.bannerText.startAnimation(fadeAnim);
    }
}
