/*
 * Shows a loaded bitmap in the room info screen's icon view. Null bitmaps and load errors leave
 * the icon unchanged.
 */
package com.sytetec.music.ui;

import android.graphics.Bitmap;

import com.android.volley.VolleyError;
import com.sytetec.utils.image.ImageUtil;

class RoomInfoBitmapListener implements ImageUtil.CustomImageListener {
    final RoomInfo info;

    RoomInfoBitmapListener(RoomInfo info) {
        this.info = info;
    }

    @Override
    public void onErrorResponse(VolleyError arg0) {

    }

    @Override
    public void onResponse(Bitmap bitmap) {
        if (bitmap != null) {
            info.iconView.setImageBitmap(bitmap);
        }
    }
}
