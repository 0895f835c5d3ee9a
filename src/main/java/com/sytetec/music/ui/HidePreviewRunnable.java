/*
 * Ends a slideshow fade one second after SlideshowFadeListener starts it. It hides the animated
 * overlay and shows the same bitmap in the album image underneath, so the new picture stays in
 * place.
 */
package com.sytetec.music.ui;

import android.view.View;

import com.android.volley.toolbox.ImageLoader;

class HidePreviewRunnable implements Runnable {
    final SlideshowFadeListener listener;
    private final ImageLoader.ImageContainer imageContainer;

    HidePreviewRunnable(SlideshowFadeListener fadeListener, ImageLoader.ImageContainer imageContainer) {
        listener = fadeListener;
        this.imageContainer = imageContainer;
    }

    @Override
    public void run() {
        listener.viewHolder.animImage.setVisibility(View.GONE);
        listener.viewHolder.albumImage.setImageBitmap(imageContainer.getBitmap());
    }
}
