/*
 * Volley callback that shows a slide's bitmap and makes its image view visible. Responses without
 * a bitmap, which Volley can deliver immediately while a request is still pending, are ignored.
 * Failed loads leave the slide as it was inflated.
 */
package com.sytetec.music.adapter;

import android.view.View;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;

class SlideImageListener implements ImageListener {

	final AlbumPagerAdapter pager;

	private final ImageView imageView;

	SlideImageListener(AlbumPagerAdapter pager, ImageView imageView) {
		this.pager = pager;
		this.imageView = imageView;
	}

	@Override
	public void onErrorResponse(VolleyError error) {

	}

	@Override
	public void onResponse(ImageContainer container, boolean immediate) {
		if (container != null && container.getBitmap() != null) {
			imageView.setImageBitmap(container.getBitmap());
			imageView.setVisibility(View.VISIBLE);
		}
	}
}
