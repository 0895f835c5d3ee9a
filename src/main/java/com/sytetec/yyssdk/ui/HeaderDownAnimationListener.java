package com.sytetec.yyssdk.ui;

import android.view.View;
import android.view.animation.Animation;

/**
 * The header slides in when recording over music starts; the wave moves once it is down.
 */
class HeaderDownAnimationListener implements Animation.AnimationListener {
	private final YYSSDKRecord owner;

	HeaderDownAnimationListener(YYSSDKRecord owner) {
		this.owner = owner;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		owner.layout_header.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		owner.view_wave.startAnimation(owner.anim_wave);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
