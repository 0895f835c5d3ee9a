/*
 * Image-load listener that sets a fetched idol avatar on the ImageView it was built with.
 */
package com.sytetec.music.ui;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.sytetec.utils.image.ImageUtil;

class FollowerAvatarListener implements ImageUtil.CustomImageListener {
    FollowerAvatarListener(Anchor.IdolSection panel, ImageView imageView) {
		this.panel = panel;
		this.imageView = imageView;
	}

	private final ImageView imageView;
	final Anchor.IdolSection panel;

    @Override
    public void onResponse(Bitmap response) {
        //avatar
        if (response != null) {
            // A null bitmap leaves the view's current image untouched.
            imageView.setImageBitmap(response);
        }
    }

    /**
     * Load errors are ignored, so the view keeps what it already shows.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
