/*
 * Volley image callback for album covers. It puts a loaded bitmap into the given ImageView and
 * plays a 500 ms fade only when this URL differs from the one recorded under tag_image_url, which
 * it then updates. Errors are ignored and leave the current image.
 */
package com.sytetec.music.adapter;

import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.sytetec.music.R;
import com.sytetec.music.api.AnimationFactory;

class CoverImageListener implements ImageLoader.ImageListener {
	final AlbumAdapter.AlbumHolder holder;
	private final ImageView imageView;
	private final String url;
	
	CoverImageListener(AlbumAdapter.AlbumHolder holder, ImageView imageView, String url) {
		this.holder = holder;
		this.imageView = imageView;
		this.url = url;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
	}

	@Override
	public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
		if(response!=null && response.getBitmap()!=null){
			imageView.setImageBitmap(response.getBitmap());
			// A matching tag means this view already showed this URL, so repeat loads skip the
			// fade.
			if (!url.equals(imageView.getTag(R.id.tag_image_url))) {
				imageView.setAnimation(AnimationFactory.getInstance()
						.createFadeAnimation(500));
				imageView.setTag(R.id.tag_image_url, url);
			}
		}
	}

}
