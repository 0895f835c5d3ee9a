package com.sytetec.yyssdk.ui;

import android.view.View;
import android.view.animation.Animation;

/**
 * The header slides out when the recording over music pauses, and is hidden once it is up.
 */
class HeaderTopAnimationListener implements Animation.AnimationListener {
	private final YYSSDKRecord owner;

	HeaderTopAnimationListener(YYSSDKRecord owner) {
		this.owner = owner;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		owner.layout_header.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
