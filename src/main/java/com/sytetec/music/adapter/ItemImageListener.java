/*
 * Volley image callback for ImageItemAdapter rows. It applies the bitmap only while the holder's
 * image view still carries this URL under tag_image_loader, so a late response for a recycled row
 * is dropped. tag_image_url records the URL last shown, so the 500 ms fade plays once per new URL.
 */
package com.sytetec.music.adapter;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.sytetec.music.R;
import com.sytetec.music.api.AnimationFactory;

class ItemImageListener implements ImageLoader.ImageListener {
	final ImageItemAdapter.ItemHolder holder;
	private final String url;
	
	ItemImageListener(ImageItemAdapter.ItemHolder holder, String url) {
		this.holder = holder;
		this.url = url;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		
	}

	@Override
	public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
		if (response.getBitmap() != null) {
			if (url.equals(holder.imageView.getTag(R.id.tag_image_loader))) {
				holder.imageView.setImageBitmap(response.getBitmap());
				if (!url.equals(holder.imageView.getTag(R.id.tag_image_url))) {
					holder.imageView.setAnimation(AnimationFactory.getInstance()
							.createFadeAnimation(500));
					holder.imageView.setTag(R.id.tag_image_url, url);
				}
			}
		}
	}
}
