/*
 * Restarts the recording animation each time it ends, as long as the owner's playing flag is set.
 * This makes a loop that stops on the first end after the flag is cleared.
 */
package com.sytetec.music.ui;

import android.view.animation.Animation;

class Record2AnimationListener implements Animation.AnimationListener {

	final Record2 owner;

	Record2AnimationListener(Record2 owner) {
		this.owner = owner;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (owner.playing) {
			owner.recordingAnimView.startAnimation(owner.animation);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

}
