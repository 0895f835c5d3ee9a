/*
 * Image-load listener that puts a fetched fan avatar into the ImageView it was built with.
 */
package com.sytetec.music.ui;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.sytetec.utils.image.ImageUtil;

class FansAvatarListener implements ImageUtil.CustomImageListener {
    FansAvatarListener(Anchor.FansSection panel, ImageView imageView) {
		this.panel = panel;
		this.imageView = imageView;
	}

	private final ImageView imageView;
	final Anchor.FansSection panel;

    @Override
    public void onResponse(Bitmap response) {
        //avatar
        if (response != null) {
            // A null bitmap leaves the view showing whatever it already had.
            imageView.setImageBitmap(response);
        }
    }

    /**
     * Load failures are ignored, so the view keeps its current image.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
