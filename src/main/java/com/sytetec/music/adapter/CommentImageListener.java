/*
 * Receives avatar bitmaps for a comment row and draws one only while the row's cover view still
 * expects that URL. On an error nothing happens, so the default avatar set by bind stays.
 */
package com.sytetec.music.adapter;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.sytetec.music.R;
import com.sytetec.music.api.AnimationFactory;

class CommentImageListener implements ImageLoader.ImageListener {
    final CommentAdapter.CommentHolder holder;
    private final String url;

    CommentImageListener(CommentAdapter.CommentHolder holder, String url) {
        this.holder = holder;
        this.url = url;
    }

    @Override
    public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {
        // Volley calls back at once with no bitmap when the image is not cached, so that call is
        // skipped.
        if (container.getBitmap() != null) {
            if (url.equals(holder.coverView.getTag(R.id.tag_image_loader))) {
                holder.coverView.setImageBitmap(container.getBitmap());
                // tag_image_url records the URL already shown, so the fade runs only the first
                // time a URL appears in this view.
                if (!url.equals(holder.coverView.getTag(R.id.tag_image_url))) {
                    holder.coverView.setAnimation(
                            AnimationFactory.getInstance().createFadeAnimation(500L));
                    holder.coverView.setTag(R.id.tag_image_url, url);
                }
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }
}
