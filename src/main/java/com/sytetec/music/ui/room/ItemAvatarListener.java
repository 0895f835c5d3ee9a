/*
 * Receives a room item's cover bitmap from ImageUtil and puts it into that item's coverImage view.
 * Load errors are ignored, so the view keeps whatever image it already had.
 */
package com.sytetec.music.ui.room;

import android.graphics.Bitmap;

import com.android.volley.VolleyError;
import com.sytetec.utils.image.ImageUtil;

class ItemAvatarListener implements ImageUtil.CustomImageListener {
	final HotHallFragment.OnAirFragment.RoomItem owner;

	ItemAvatarListener(HotHallFragment.OnAirFragment.RoomItem roomItem) {
		owner = roomItem;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
	}

	/** loaded bimap into UI */
	@Override
	public void onResponse(Bitmap bitmap) {
		// A null bitmap leaves the previous cover in place rather than clearing it.
		if (bitmap != null) {
			owner.coverImage.setImageBitmap(bitmap);
		}
	}
}
