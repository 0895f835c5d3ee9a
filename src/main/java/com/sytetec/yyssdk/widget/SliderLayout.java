package com.sytetec.yyssdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A two-way switch: the thumb covers the left or the right half of the track and follows the
 * finger; released, it settles on the half the finger is over, and a change of side is reported.
 * Children given by the layout (e.g. the two labels) are drawn over the track.
 */
public class SliderLayout extends FrameLayout {

	public enum Slider {
		LEFT, RIGHT
	}

	public interface OnSliderChangeListener {
		void onChange(Slider slider);
	}

	static final int TRACK = 0xFFD6D6D6, THUMB = 0xFFE8466E;
	Slider slider = Slider.LEFT;
	OnSliderChangeListener listener;
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** The finger's x while touched, else -1. */
	float touchX = -1;

	public SliderLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public void setOnSliderChangeListener(OnSliderChangeListener listener) {
		this.listener = listener;
	}

	/** Back to LEFT, without a report: the caller restores its own defaults. */
	public void reset() {
		slider = Slider.LEFT;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		touchX = Math.max(0, Math.min(event.getX(), getWidth()));
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			Slider side = touchX < getWidth() / 2f ? Slider.LEFT : Slider.RIGHT;
			touchX = -1;
			if (event.getAction() == MotionEvent.ACTION_UP && side != slider) {
				slider = side;
				if (listener != null) {
					listener.onChange(side);
				}
			}
		}
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float width = getWidth(), half = width / 2, radius = getHeight() / 2f;
		paint.setColor(TRACK);
		canvas.drawRoundRect(new RectF(0, 0, width, getHeight()), radius, radius, paint);
		float left = touchX >= 0 ? Math.max(0, Math.min(touchX - half / 2, half)) : (slider == Slider.LEFT ? 0 : half);
		paint.setColor(THUMB);
		canvas.drawRoundRect(new RectF(left, 0, left + half, getHeight()), radius, radius, paint);
	}
}
