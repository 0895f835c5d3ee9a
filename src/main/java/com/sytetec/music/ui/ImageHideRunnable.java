/*
 * Ends a shown gift image: it hides the view, clears the queue's busy flag, then lets the queue
 * process its next item.
 */
package com.sytetec.music.ui;

import android.view.View;

class ImageHideRunnable implements Runnable {
    final ImageLoadListener listener;

    ImageHideRunnable(ImageLoadListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.owner.giftAnimView.setVisibility(View.GONE);
        listener.owner.busy = false;
        listener.owner.processNext();
    }
}
