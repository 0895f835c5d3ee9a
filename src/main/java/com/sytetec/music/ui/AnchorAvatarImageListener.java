/*
 * Image listener that puts a loaded bitmap into the ImageView given at construction; load errors
 * are ignored and the view keeps its current image.
 */
package com.sytetec.music.ui;

import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

class AnchorAvatarImageListener implements ImageLoader.ImageListener {
    final Anchor.AlbumSection albumSection;
    private final ImageView imageView;

    AnchorAvatarImageListener(Anchor.AlbumSection albumSection, ImageView imageView) {
        this.albumSection = albumSection;
        this.imageView = imageView;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }

    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
        // Volley's ImageLoader can call back immediately with a container whose bitmap is still
        // null before the download finishes, so the view is set only once a bitmap exists.
        if(response!= null && response.getBitmap() != null){
            imageView.setImageBitmap(response.getBitmap());
        }
    }
}
