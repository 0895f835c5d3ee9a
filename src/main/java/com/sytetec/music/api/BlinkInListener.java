/*
 * Ends the fade-in stage of a blink cycle from AnimationFactory.blinkView by starting the
 * animation it was given, which blinkView sets to the 500 ms hold stage.
 */
package com.sytetec.music.api;

import android.view.View;
import android.view.animation.Animation;

class BlinkInListener implements Animation.AnimationListener {
    final AnimationFactory owner;

    private final Animation nextAnimation;
    private final View view;

    BlinkInListener(AnimationFactory animationFactory, View view,
            Animation animation) {
        owner = animationFactory;
        this.view = view;
        this.nextAnimation = animation;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The hold starts only while the view is VISIBLE; any other visibility breaks the blink
        // loop at this point.
        if (view.getVisibility() == View.VISIBLE) {
            view.startAnimation(nextAnimation);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }
}
