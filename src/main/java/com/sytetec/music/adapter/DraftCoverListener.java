/*
 * Volley image callback that puts a downloaded cover into a TopicListAdapter row. The bitmap is
 * applied only while the row's cover view still carries this URL under tag_image_loader, so a
 * recycled row never shows a stale image. tag_image_url records the URL already on screen, so the
 * fade plays only the first time that image appears in the view.
 */
package com.sytetec.music.adapter;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.sytetec.music.R;
import com.sytetec.music.api.AnimationFactory;

class DraftCoverListener implements ImageListener {

	final TopicListAdapter.TopicViewHolder holder;

	private final String url;

	DraftCoverListener(TopicListAdapter.TopicViewHolder holder, String url) {
		this.holder = holder;
		this.url = url;
	}

	@Override
	public void onErrorResponse(VolleyError error) {

	}

	@Override
	public void onResponse(ImageContainer container, boolean immediate) {
		if (container.getBitmap() != null
				&& url.equals(holder.coverView
						.getTag(R.id.tag_image_loader))) {
			holder.coverView.setImageBitmap(container
					.getBitmap());
			// Reloading the same URL into the view skips the 500 ms fade.
			if (!url.equals(holder.coverView
					.getTag(R.id.tag_image_url))) {
				holder.coverView
						.setAnimation(AnimationFactory
								.getInstance()
								.createFadeAnimation(500));
				holder.coverView.setTag(R.id.tag_image_url, url);
			}
		}
	}
}
