/*
 * Shows the bitmap from a Volley image load in the player holder's album image. Errors are
 * ignored, so the view keeps whatever it showed before.
 */
package com.sytetec.music.ui;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

class AlbumImageListener implements ImageLoader.ImageListener {
    final Topic.TopicPlayerHolder viewHolder;

    AlbumImageListener(Topic.TopicPlayerHolder holder) {
        viewHolder = holder;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }

    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
        // Skips containers that have no bitmap, such as Volley's immediate call before the image
        // has loaded.
        if (response == null || response.getBitmap() == null) return;
        viewHolder.albumImage.setImageBitmap(response.getBitmap());
    }
}
