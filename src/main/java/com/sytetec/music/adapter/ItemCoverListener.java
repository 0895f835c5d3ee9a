/*
 * Volley callback that shows a fetched bitmap in a given ImageView of an AlbumAdapter row. It
 * applies the bitmap only while the view's tag_image_loader tag still equals the requested URL, so
 * a recycled view keeps its current image. The 500 ms fade runs only when tag_image_url differs;
 * the URL is then recorded there, so later loads of the same image appear without animation.
 */
package com.sytetec.music.adapter;

import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.sytetec.music.R;
import com.sytetec.music.api.AnimationFactory;

class ItemCoverListener implements ImageListener {

	final AlbumAdapter.AlbumHolder holder;

	private final String url;

	private final ImageView imageView;

	ItemCoverListener(AlbumAdapter.AlbumHolder holder, String url, ImageView imageView) {
		this.holder = holder;
		this.url = url;
		this.imageView = imageView;
	}

	@Override
	public void onErrorResponse(VolleyError error) {

	}

	@Override
	public void onResponse(ImageContainer container, boolean immediate) {
		if (container.getBitmap() != null
				&& url.equals(imageView.getTag(R.id.tag_image_loader))) {
			imageView.setImageBitmap(container.getBitmap());
			if (!url.equals(imageView.getTag(R.id.tag_image_url))) {
				imageView
						.setAnimation(AnimationFactory.getInstance()
								.createFadeAnimation(500));
				imageView.setTag(R.id.tag_image_url, url);
			}
		}
	}
}
