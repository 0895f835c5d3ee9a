/*
 * Sets a loaded avatar bitmap on the one seat ImageView this listener was created for. Errors and
 * null bitmaps leave that view unchanged.
 */
package com.sytetec.music.ui;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.sytetec.utils.image.ImageUtil;

class SeatAvatarImageListener implements ImageUtil.CustomImageListener {
    final Topic.SeatListHolder holder;
    private final ImageView imageView;

    SeatAvatarImageListener(Topic.SeatListHolder seatListHolder, ImageView imageView) {
        holder = seatListHolder;
        this.imageView = imageView;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }

    @Override
    public void onResponse(Bitmap response) {
        if (response != null) {
            imageView.setImageBitmap(response);
        }
    }
}
