/*
 * Volley image listener that sets a downloaded avatar on its ImageView, but only while that view
 * still asks for the same URL.
 */
package com.sytetec.music.adapter;

import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.sytetec.music.R;

class AvatarImageListener implements ImageLoader.ImageListener {

    private final String url;
    private final ImageView view;

    AvatarImageListener(String url, ImageView view) {
        this.url = url;
        this.view = view;
    }

    /**
     * Errors are ignored, so the view keeps whatever image it already had.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
    }

    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
        // Volley can call back at once with a null bitmap before the download ends, and a recycled
        // view may by then carry a different loader tag; both cases are skipped.
        if (response.getBitmap() != null
                && url.equals(view.getTag(R.id.tag_image_loader))) {
            view.setImageBitmap(response.getBitmap());
            // tag_image_url records which URL is now shown on the view.
            if (!url.equals(view.getTag(R.id.tag_image_url))) {
                view.setTag(R.id.tag_image_url, url);
            }
        }

    }
}
