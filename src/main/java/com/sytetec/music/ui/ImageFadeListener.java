/*
 * Volley image callback that puts a loaded bitmap into the given ImageView and attaches a 500 ms
 * fade animation. Load errors are ignored.
 */
package com.sytetec.music.ui;

import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.sytetec.music.api.AnimationFactory;

class ImageFadeListener implements ImageLoader.ImageListener {
	final Anchor.TopicSection anchorItem;
	ImageFadeListener(Anchor.TopicSection anchorItem, ImageView imageView) {
		this.anchorItem = anchorItem;
		this.imageView = imageView;
	}
	private final ImageView imageView;

	@Override
	public void onErrorResponse(VolleyError error) {
	}

	@Override
	public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
		// Volley can respond with a null bitmap, such as an immediate call before the image has
		// loaded, so only a non-null bitmap is applied.
		if (response.getBitmap() != null) {
			imageView.setImageBitmap(response.getBitmap());
			imageView.setAnimation(AnimationFactory.getInstance().createFadeAnimation(500L));
		}
	}
}
