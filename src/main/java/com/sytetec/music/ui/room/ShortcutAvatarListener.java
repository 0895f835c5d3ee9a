/*
 * Receives the on-air shortcut avatar bitmap from ImageUtil. It puts the bitmap into the header's
 * avatar view and then starts the shortcut avatar animation on that view. Load errors are ignored.
 */
package com.sytetec.music.ui.room;

import android.graphics.Bitmap;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

import com.android.volley.VolleyError;
import com.sytetec.music.R;
import com.sytetec.utils.image.ImageUtil;

class ShortcutAvatarListener implements ImageUtil.CustomImageListener {
	final HotHallFragment.OnAirFragment owner;

	ShortcutAvatarListener(HotHallFragment.OnAirFragment roomHeader) {
		owner = roomHeader;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
	}

	/** loaded bimap into UI */
	@Override
	public void onResponse(Bitmap bitmap) {
		// The bitmap is set as received, and the animation starts in either case.
		owner.avatarImage.setImageBitmap(bitmap);
		Animation anim = AnimationUtils.loadAnimation(owner.context,
				R.anim.anim_onair_shortcut_avatar);
		// Setting the interpolator after loading replaces whatever interpolator the animation
		// resource declares, so the animation runs at a constant rate.
		anim.setInterpolator(new LinearInterpolator());
		owner.avatarImage.startAnimation(anim);
	}
}
