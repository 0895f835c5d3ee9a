/*
 * Receives an asynchronously loaded avatar bitmap for a RoomUserSectionAdapter row and puts it
 * into that holder's avatar view; a load error leaves the view unchanged.
 */
package com.sytetec.music.adapter;

import android.graphics.Bitmap;

import com.android.volley.VolleyError;
import com.sytetec.utils.image.ImageUtil;

class RoomUserAvatarListener implements ImageUtil.CustomImageListener {
	
	final RoomUserSectionAdapter.RoomUserViewHolder holder;
	
	RoomUserAvatarListener(RoomUserSectionAdapter.RoomUserViewHolder viewHolder) {
		holder = viewHolder;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		
	}

	@Override
	public void onResponse(Bitmap bm) {
		holder.avatarView.setImageBitmap(bm);
	}
}
