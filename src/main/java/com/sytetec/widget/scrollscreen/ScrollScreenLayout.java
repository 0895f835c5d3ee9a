package com.sytetec.widget.scrollscreen;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Tags that float across an area from right to left over and over, one row each in turn, each
 * on a coloured background. Backgrounds are taken in order from the first list, then from the
 * second, and so on alternately, so that no two tags of the first rounds share a drawable.
 */
public class ScrollScreenLayout extends FrameLayout {
	int areaWidth, areaHeight;

	public ScrollScreenLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollLayoutParams(int width, int height) {
		areaWidth = width;
		areaHeight = height;
	}

	public void setTags(List<String> tags, List<Drawable> backgroundsA, List<Drawable> backgroundsB) {
		float density = getResources().getDisplayMetrics().density;
		int rowHeight = (int) (40 * density);
		int rows = Math.max(1, areaHeight / rowHeight);
		for (int i = 0; i < tags.size(); i++) {
			TextView tag = new TextView(getContext());
			tag.setText(tags.get(i));
			tag.setTextColor(Color.WHITE);
			tag.setSingleLine();
			tag.setGravity(Gravity.CENTER);
			tag.setPadding((int) (10 * density), (int) (4 * density), (int) (10 * density), (int) (4 * density));
			List<Drawable> backgrounds = (i / backgroundsA.size()) % 2 == 0 ? backgroundsA : backgroundsB;
			tag.setBackgroundDrawable(backgrounds.get(i % backgrounds.size()));
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.topMargin = (i % rows) * rowHeight + rowHeight / 8;
			addView(tag, params);
			// From the right edge until wholly past the left one; tags wait off screen in turn.
			Animation move = new TranslateAnimation(Animation.ABSOLUTE, areaWidth,
					Animation.RELATIVE_TO_SELF, -1f, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
			move.setDuration(6000L + (i % 3) * 1000L);
			move.setStartOffset(i * 1500L);
			move.setInterpolator(new LinearInterpolator());
			move.setRepeatCount(Animation.INFINITE);
			tag.startAnimation(move);
		}
	}

	public void reset() {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).clearAnimation();
		}
		removeAllViews();
	}
}
