package com.sytetec.widget.imagerotation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Shows its images in turn while started: every few seconds the next one comes in over the
 * last with the animation given by setAnimation.
 */
public class ImageRotation extends FrameLayout implements Runnable {
	static final long PERIOD = 5000L;
	ImageView back, front;
	int[] resources;
	int index;
	Animation animation;
	boolean running;

	public ImageRotation(Context context, AttributeSet attrs) {
		super(context, attrs);
		back = addImage();
		front = addImage();
	}

	ImageView addImage() {
		ImageView image = new ImageView(getContext());
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(image, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		return image;
	}

	public void setResources(int[] resources) {
		this.resources = resources;
		index = 0;
		front.setImageResource(resources[0]);
	}

	/** The animation each next image comes in with (not an animation of this view). */
	@Override
	public void setAnimation(Animation animation) {
		this.animation = animation;
	}

	public void start() {
		if (!running && resources != null && resources.length > 1) {
			running = true;
			postDelayed(this, PERIOD);
		}
	}

	public void stop() {
		running = false;
		removeCallbacks(this);
	}

	@Override
	public void run() {
		back.setImageResource(resources[index]);
		index = (index + 1) % resources.length;
		front.setImageResource(resources[index]);
		if (animation != null) {
			front.startAnimation(animation);
		}
		postDelayed(this, PERIOD);
	}

	@Override
	protected void onDetachedFromWindow() {
		stop();
		super.onDetachedFromWindow();
	}
}
