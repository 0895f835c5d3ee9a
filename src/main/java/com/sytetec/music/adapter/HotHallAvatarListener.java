/*
 * Receives the image result for one avatar cell. A result without a bitmap asks the owning adapter
 * to redraw. A bitmap is applied only while the ImageView's loader tag still equals this URL, so a
 * recycled cell never shows another anchor's avatar.
 */
package com.sytetec.music.adapter;

import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.sytetec.music.R;
import com.sytetec.music.api.AnimationFactory;

class HotHallAvatarListener implements ImageLoader.ImageListener {
	
	final HotHallAdapter.PageHolder holder;
	
	private final ImageView avatarView;
	private final String avatarUrl;
	
	HotHallAvatarListener(HotHallAdapter.PageHolder holder, String url, ImageView avatarView) {
		this.holder = holder;
		this.avatarUrl = url;
		this.avatarView = avatarView;
	}
	
	@Override
	public void onErrorResponse(VolleyError error) {
		error.printStackTrace();
	}

	@Override
	public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
		if (response.getBitmap() == null) {
			holder.getAdapter().notifyDataSetChanged();
		} else {
			if (response.getBitmap() != null && (avatarUrl.equals(avatarView.getTag(R.id.tag_image_loader)))) {
				avatarView.setImageBitmap(response.getBitmap());
				// tag_image_url records the URL already shown, so the fade runs only the first
				// time that image lands in this view.
				if (!avatarUrl.equals(avatarView.getTag(R.id.tag_image_url))) {
					avatarView.setAnimation(AnimationFactory.getInstance().createFadeAnimation(500L));
					avatarView.setTag(R.id.tag_image_url, avatarUrl);
				}
			}
		}
	}
}
