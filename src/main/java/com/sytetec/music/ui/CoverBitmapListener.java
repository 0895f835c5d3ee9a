/*
 * Puts the round cover bitmap produced after a room cover upload into the room editing screen's
 * cover view, which it reaches through the upload callback. Load errors are ignored.
 */
package com.sytetec.music.ui;

import android.graphics.Bitmap;

import com.android.volley.VolleyError;
import com.sytetec.utils.image.ImageUtil;

class CoverBitmapListener implements ImageUtil.CustomImageListener {
    final RoomCoverUploadCallback upload;

    CoverBitmapListener(RoomCoverUploadCallback upload) {
        this.upload = upload;
    }

    @Override
    public void onErrorResponse(VolleyError arg0) {
    }

    @Override
    public void onResponse(Bitmap bitmap) {
        upload.edit.coverView.setImageBitmap(bitmap);
    }
}
