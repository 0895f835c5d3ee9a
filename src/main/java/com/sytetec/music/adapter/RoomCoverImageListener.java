/*
 * Callback for ImageUtil's room-cover loads in RoomListAdapter. The bitmap goes into the holder's
 * cover view only if that view still carries this URL under tag_image_loader, which
 * RoomViewHolder.bind sets before each request, so stale responses for recycled rows are dropped.
 * The 500 ms fade plays only when the URL differs from the one last shown under tag_image_url.
 */
package com.sytetec.music.adapter;

import android.graphics.Bitmap;

import com.android.volley.VolleyError;
import com.sytetec.music.R;
import com.sytetec.music.api.AnimationFactory;
import com.sytetec.utils.image.ImageUtil;

class RoomCoverImageListener implements ImageUtil.CustomImageListener {
	final RoomListAdapter.RoomViewHolder holder;
	private final String url;
	
	RoomCoverImageListener(RoomListAdapter.RoomViewHolder holder, String url) {
		this.holder = holder;
		this.url = url;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
	}

	@Override
	public void onResponse(Bitmap bitmap) {
		if (bitmap != null) {
			if (url.equals(holder.coverView.getTag(R.id.tag_image_loader))) {
				holder.coverView.setImageBitmap(bitmap);
				if (!url.equals(holder.coverView.getTag(R.id.tag_image_url))) {
					holder.coverView.setAnimation(AnimationFactory.getInstance()
							.createFadeAnimation(500));
					holder.coverView.setTag(R.id.tag_image_url, url);
				}
			}
		}
		
	}
	
}
