package com.sytetec.music.ui.room;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/******************************************************
 * 图片加载完成后显示礼物横幅
 *******************************************************/
class AvatarLoadListener implements ImageLoader.ImageListener {

    private final String url;
    private final String userName;
    private final String userId;
    private final RoomChatFragment.DoneCallback callback;
    final RoomChatFragment.GiftBanner holder;
    private final int size;

    AvatarLoadListener(RoomChatFragment.GiftBanner giftBanner,
                       RoomChatFragment.DoneCallback callback, String url, String userName, String userId, int size) {
        this.holder = giftBanner;
        this.callback = callback;
        this.url = url;
        this.userName = userName;
        this.userId = userId;
        this.size = size;
    }

    /**
     * Every path either shows the banner or calls onDone, so the callback is not left waiting
     * after a failed load.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        if (callback != null)
            callback.onDone();
    }

    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
        // On the immediate call a null bitmap only means the image is still loading, so wait for
        // the later call. Any other null bitmap ends with onDone instead of a banner.
        if (isImmediate && response != null && response.getBitmap() == null)
            return;
        if (response == null || response.getBitmap() == null) {
            if (callback != null)
                callback.onDone();
        } else {
            holder.showGiftBanner(url, userName, userId, size, response.getBitmap(), callback);
        }
    }
}
