/*
 * Volley callback that fills a TopicListAdapter row's cover once its image arrives. It ignores
 * null bitmaps and any response whose URL no longer matches the view's tag_image_loader tag,
 * because the row may have been rebound. It fades the image in over 500 ms only when tag_image_url
 * shows a different URL, then stores this URL there.
 */
package com.sytetec.music.adapter;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.sytetec.music.R;
import com.sytetec.music.api.AnimationFactory;

class FeedCoverListener implements ImageListener {

	final TopicListAdapter.TopicViewHolder holder;

	private final String url;

	FeedCoverListener(TopicListAdapter.TopicViewHolder holder, String url) {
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
