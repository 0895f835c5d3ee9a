/*
 * Image listener for the Vip header that sets a loaded bitmap on headerView.avatarView, skipping
 * null bitmaps and ignoring errors so the current avatar stays.
 */
package com.sytetec.music.ui;

import android.graphics.Bitmap;

import com.android.volley.VolleyError;
import com.sytetec.utils.image.ImageUtil;

class AvatarLoadCallback implements ImageUtil.CustomImageListener {
    final Vip.HeaderView headerView;

    AvatarLoadCallback(Vip.HeaderView headerView) {
        this.headerView = headerView;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }

    @Override
    public void onResponse(Bitmap bitmap) {
        if(bitmap != null){
            headerView.avatarView.setImageBitmap(bitmap);
        }
    }
}
