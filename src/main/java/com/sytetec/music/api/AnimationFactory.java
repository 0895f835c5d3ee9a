/*
 * Builds view animations: a self-relative translate, a fade-in from invisible to opaque, and two
 * AnimationSet sequences whose parts are loaded from animation resources. In each set the parts
 * are given start offsets so they play one after another. blinkView does not return an animation;
 * it chains three separate AlphaAnimations through BlinkOutListener, BlinkInListener and
 * BlinkHoldListener, and each listener starts the next stage when the previous one ends. The cycle
 * therefore loops for as long as the view stays visible. getInstance creates one shared instance
 * on first use, and the factory holds no other state.
 */
package com.sytetec.music.api;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;

import com.sytetec.music.R;

public class AnimationFactory {
    /**
     * Set by the first getInstance call and then reused.
     */
    static AnimationFactory instance;

    public static AnimationFactory getInstance() {
        if (instance == null) {
            instance = new AnimationFactory();
        }
        return instance;
    }

    /**
     * 创建从指定坐标移动的translate动画（坐标相对于自身大小）
     * 
     * @param startX
     * @param startY
     * @param endX
     * @param endY
     * @param duration 毫秒
     */
    public Animation createTranslateAnimation(float startX, float startY,
            float endX, float endY, long duration) {
        // All four values are fractions of the view's own size because each one uses
        // RELATIVE_TO_SELF, so startX 0 and endX 1 slide the view right by its full width. The
        // constructor takes the X pair before the Y pair, which is why endX comes before startY in
        // the arguments.
        Animation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, startX, Animation.RELATIVE_TO_SELF,
                endX, Animation.RELATIVE_TO_SELF, startY,
                Animation.RELATIVE_TO_SELF, endY);
        translateAnimation.setDuration(duration);
        return translateAnimation;
    }

    /**
     * 创建从淡入的Fade动画
     * 
     * @param duration 毫秒
     */
    public Animation createFadeAnimation(long duration) {
        // No fill-after is set, so when the animation ends the view goes back to its own alpha.
        AlphaAnimation aa = new AlphaAnimation(0, 1);
        aa.setDuration(duration);
        return aa;
    }

    /**
     * 创建呼吸性的Fade动画，两段动画依次播放
     */
    public Animation createBreathAnimation(Context context,
            Animation.AnimationListener listener) {
        // Passing true makes the two halves share the set's interpolator.
        AnimationSet as = new AnimationSet(true);
        Animation fade_in = AnimationUtils.loadAnimation(context,
                R.anim.anim_breath_first);
        Animation fade_out = AnimationUtils.loadAnimation(context,
                R.anim.anim_breath_second);
        as.addAnimation(fade_in);
        as.addAnimation(fade_out);
        // A set starts all its children together, so the second half is delayed by the first
        // half's duration. For example, an 800 ms first half makes fade_out begin at 800 ms.
        fade_out.setStartOffset(fade_in.getDuration());
        // The listener is on the set, so it reports the start and end of the whole breath, not of
        // each half.
        as.setAnimationListener(listener);
        return as;
    }

    public void blinkView(View view) {
        // The view fades out over 120 ms, fades back in over 120 ms, then holds at full opacity
        // for 500 ms, so one cycle lasts 740 ms.
        Animation stage1 = new AlphaAnimation(1.0f, 0.0f);
        stage1.setDuration(120);
        stage1.setFillAfter(true);
        Animation stage2 = new AlphaAnimation(0.0f, 1.0f);
        stage2.setDuration(120);
        stage1.setFillAfter(true);
        Animation stage3 = new AlphaAnimation(1.0f, 1.0f);
        stage3.setDuration(500);
        stage1.setFillAfter(true);
        view.startAnimation(stage1);
        // Stage 3's listener starts stage 1 again, which closes the loop. Each listener first
        // checks that the view is VISIBLE, so hiding the view stops the cycle after the current
        // stage.
        stage1.setAnimationListener(new BlinkOutListener(this, view, stage2));
        stage2.setAnimationListener(new BlinkInListener(this, view, stage3));
        stage3.setAnimationListener(new BlinkHoldListener(this, view, stage1));
    }

    /**
     * 创建气泡呼吸动画，六段动画依次播放
     */
    public Animation createBubbleBreathAnimation(Context context,
            Animation.AnimationListener listener) {
        // Passing true makes all six stages share the set's interpolator, and the listener passed
        // in is attached to the whole set.
        AnimationSet as = new AnimationSet(true);
        Animation trans1 = AnimationUtils.loadAnimation(context,
                R.anim.anim_bubble_breath_first);
        Animation trans2 = AnimationUtils.loadAnimation(context,
                R.anim.anim_bubble_breath_second);
        Animation trans3 = AnimationUtils.loadAnimation(context,
                R.anim.anim_bubble_breath_third);
        Animation trans4 = AnimationUtils.loadAnimation(context,
                R.anim.anim_bubble_breath_fourth);
        Animation trans5 = AnimationUtils.loadAnimation(context,
                R.anim.anim_bubble_breath_fifth);
        Animation trans6 = AnimationUtils.loadAnimation(context,
                R.anim.anim_bubble_breath_sixth);
        as.addAnimation(trans1);
        as.addAnimation(trans2);
        as.addAnimation(trans3);
        as.addAnimation(trans4);
        as.addAnimation(trans5);
        as.addAnimation(trans6);
        // Each offset is the running sum of the durations before it, so each stage starts when the
        // previous one ends. For example, durations 300, 200 and 400 give trans2 an offset of 300
        // and trans3 an offset of 500. trans1 keeps its own offset from the resource.
        long o1 = trans1.getDuration();
        long o2 = o1 + trans2.getDuration();
        long o3 = o2 + trans3.getDuration();
        long o4 = o3 + trans4.getDuration();
        long o5 = o4 + trans5.getDuration();
        trans2.setStartOffset(o1);
        trans3.setStartOffset(o2);
        trans4.setStartOffset(o3);
        trans5.setStartOffset(o4);
        trans6.setStartOffset(o5);
        as.setAnimationListener(listener);
        return as;
    }

}
