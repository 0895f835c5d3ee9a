/*
 * Animates a view in a LinearLayout by its bottom margin over 300 ms. A margin of 0 animates to
 * minus the view's current height, and any other margin animates to 0. Each frame sets the
 * interpolated margin and requests layout. The final frame calls the listener, sets the end
 * margin, and hides the view if it closed.
 */
package com.sytetec.music.hothall.collapse;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

/**
 * 模拟折叠展开的动画效果
 */
public class ExpandAnimation extends Animation {

	private View target = null;
	private LinearLayout.LayoutParams layoutParams = null;
	private int start = 0;
	private int end = 0;

	public interface Listener {
		/**
		 * 执行结束事件
		 */
		public void onExpandEnd();
	}

	Listener listener;

	public ExpandAnimation(View view, Listener lis) {
		this.listener = lis;
		init(view, 300);
	}

	/**
	 * 初始化
	 */
	private void init(View view, int durationMillis) {
		setDuration(durationMillis);
		target = view;
		{

			// 使用底部距离，当作视图大小
			layoutParams = (LinearLayout.LayoutParams) target.getLayoutParams();
			start = layoutParams.bottomMargin;
			// 如果是展开
			if (start == 0) {
				// Uses the laid-out height, so the view must already have been laid out for the
				// collapse to cover its full size.
				end = -target.getHeight();
				// 如果是折叠
			} else {
				end = 0;
			}
		}
		// Made visible first so a GONE view that is opening can be seen while its margin grows.
		target.setVisibility(View.VISIBLE);
	}

	/**
	 * 属性变化
	 */
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation transformation) {
		super.applyTransformation(interpolatedTime, transformation);
		if (interpolatedTime < 1.0f) {
			// From -200 to 0, at 0.25 the margin is -200 + 50 = -150.
			layoutParams.bottomMargin = start + (int) ((end - start) * interpolatedTime);
			target.requestLayout();
		} else {
			if (listener != null) {
				listener.onExpandEnd();
			}
			layoutParams.bottomMargin = end;
			target.requestLayout();
			if (end != 0) {
				target.setVisibility(View.GONE);
			}
		}
	}
}
