/*
 * Shows a loaded cover bitmap in the room editing screen's cover view. A null bitmap and load
 * errors leave the current image unchanged.
 */
package com.sytetec.music.ui;

import android.graphics.Bitmap;

import com.android.volley.VolleyError;
import com.sytetec.utils.image.ImageUtil;

class RoomEditBitmapListener implements ImageUtil.CustomImageListener {
    final RoomEdit edit;

    RoomEditBitmapListener(RoomEdit edit) {
        this.edit = edit;
    }

    @Override
    public void onErrorResponse(VolleyError arg0) {

    }

    @Override
    public void onResponse(Bitmap bitmap) {
        if (bitmap != null) {
            edit.coverView.setImageBitmap(bitmap);
        }
    }
}
