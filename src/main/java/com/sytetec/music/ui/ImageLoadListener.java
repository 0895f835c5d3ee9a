/*
 * Shows one gift image effect for the gift effect queue and releases the queue when it is done. A
 * loaded bitmap is shown with the fade-in-scale animation and hidden after 1000 ms by
 * ImageHideRunnable; a load error releases the queue at once.
 */
package com.sytetec.music.ui;

import android.view.View;
import android.view.animation.AnimationUtils;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.sytetec.music.R;

class ImageLoadListener implements ImageLoader.ImageListener {
    final Room.GiftEffectQueue owner;

    ImageLoadListener(Room.GiftEffectQueue owner) {
        this.owner = owner;
    }

    @Override
    public void onErrorResponse(VolleyError arg0) {
        // Releases the queue the same way as the hide path: busy is cleared first, then
        // processNext is called.
        owner.busy = false;
        owner.processNext();
    }

    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
        // A null response or bitmap on a non-immediate call releases the queue as well.
        if (response != null && response.getBitmap() != null) {
            owner.giftAnimView.setImageBitmap(response.getBitmap());
            owner.giftAnimView.setVisibility(View.VISIBLE);
            // The queue's context is cast to Room to reach its handler, so that context must be a
            // Room.
            owner.giftAnimView.startAnimation(AnimationUtils.loadAnimation(owner.context, R.anim.fade_in_scale));
            ((Room) owner.context).handler.postDelayed(new ImageHideRunnable(this), 1000);
        } else if (!isImmediate) {
            owner.busy = false;
            owner.processNext();
        }
    }
}
