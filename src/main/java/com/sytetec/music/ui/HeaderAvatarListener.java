/*
 * Image-load listener that sets the room section's cover image from the fetched bitmap; a null
 * bitmap or a load error keeps the current image.
 */
package com.sytetec.music.ui;

import android.graphics.Bitmap;

import com.android.volley.VolleyError;
import com.sytetec.utils.image.ImageUtil;

class HeaderAvatarListener implements ImageUtil.CustomImageListener {
    HeaderAvatarListener(Anchor.RoomSection panel) {
		this.panel = panel;
	}

	final Anchor.RoomSection panel;

    @Override
    public void onResponse(Bitmap response) {
        //avatar
        if (response != null) {
            panel.coverImage.setImageBitmap(response);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
