/*
 * Hands out one shared fade-in animation, from fully transparent to opaque, through a lazily
 * created singleton.
 */
package com.sytetec.yyssdk.common;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class AnimationLoader {
	private AlphaAnimation alphaAnimation;
	private static AnimationLoader loader;

	private AnimationLoader() {

	}

	public static AnimationLoader get() {
		if (loader == null) {
			loader = new AnimationLoader();
		}
		return loader;
	}
	
	public Animation getAlphaAnimation(long time) {
		// The animation is built on the first call, and that call's time sets the duration; later
		// calls return the same object unchanged.
		if (alphaAnimation == null) {
			alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
			alphaAnimation.setDuration(time);
		}
		return alphaAnimation;
	}
}
