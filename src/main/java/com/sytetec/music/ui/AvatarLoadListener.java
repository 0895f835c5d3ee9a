/*
 * Puts a loaded avatar bitmap into the player holder's cover image. Failed loads and null bitmaps
 * leave the image as it was.
 */
package com.sytetec.music.ui;

import android.graphics.Bitmap;

import com.android.volley.VolleyError;
import com.sytetec.utils.image.ImageUtil;

class AvatarLoadListener implements ImageUtil.CustomImageListener {
    final Topic.TopicPlayerHolder viewHolder;

    AvatarLoadListener(Topic.TopicPlayerHolder holder) {
        viewHolder = holder;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }

    @Override
    public void onResponse(Bitmap bitmap) {
        if (bitmap != null) {
            viewHolder.coverImage.setImageBitmap(bitmap);
        }
    }
}
