/*
 * Shows each new slideshow image with a fade. The bitmap goes into an overlay view that is
 * animated, and a HidePreviewRunnable swaps it into the album image one second later. The next
 * slideshow step is queued three seconds out.
 */
package com.sytetec.music.ui;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

class SlideshowFadeListener implements ImageLoader.ImageListener {
    final Topic.TopicPlayerHolder viewHolder;
    private final Animation fadeAnimation;

    SlideshowFadeListener(Topic.TopicPlayerHolder holder, Animation fadeAnim) {
        viewHolder = holder;
        fadeAnimation = fadeAnim;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }

    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
        if (response == null || response.getBitmap() == null) return;
        viewHolder.animImage.setVisibility(View.VISIBLE);
        viewHolder.animImage.setImageBitmap(response.getBitmap());
        viewHolder.animImage.startAnimation(fadeAnimation);
        new Handler().postDelayed(new HidePreviewRunnable(this, response), 1000);
        // Once the activity is finishing, no further step is queued, which ends the repost chain.
        if (!viewHolder.owner.isFinishing()) {
            viewHolder.handler.postDelayed(viewHolder.slideshow, 3000);
        }
    }
}
