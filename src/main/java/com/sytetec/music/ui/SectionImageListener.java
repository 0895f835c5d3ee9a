/*
 * Puts a loaded non-null bitmap into the cover image of a room item in the hot hall header. Failed
 * loads leave the cover unchanged.
 */
package com.sytetec.music.ui;

import android.graphics.Bitmap;

import com.android.volley.VolleyError;
import com.sytetec.utils.image.ImageUtil;

class SectionImageListener implements ImageUtil.CustomImageListener{

    final HotHall.HeaderView.RoomItem item;

    SectionImageListener(HotHall.HeaderView.RoomItem item) {
        this.item = item;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }

    @Override
    public void onResponse(Bitmap response) {
        if(response != null) {
            item.coverImage.setImageBitmap(response);
        }
    }
}
