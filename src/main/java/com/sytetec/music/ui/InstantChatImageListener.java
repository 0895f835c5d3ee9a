/*
 * Shows a loaded image in the chat's preview. For a non-cache load it also hides the adapter's
 * countdown and starts the image countdown, while a cache load only shows the bitmap.
 */
package com.sytetec.music.ui;

import android.graphics.Bitmap;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

class InstantChatImageListener implements ImageLoader.ImageListener{

    final InstantChat chat;
    private final boolean isCache;

    InstantChatImageListener(InstantChat chat, boolean isCache) {
        this.chat = chat;
        this.isCache = isCache;
    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
        Bitmap bitmap = response.getBitmap();
        // A response without a bitmap, such as an immediate call made while the image is still
        // loading, is ignored, and errors are ignored as well.
        if(bitmap != null) {
            chat.imagePreview.setImageBitmap(null);
            chat.imagePreview.setImageBitmap(bitmap);
            if(!isCache) {
                chat.adapter.setCountdownVisible(false);
                chat.startImageCountDown();
            }
        }
    }
}
