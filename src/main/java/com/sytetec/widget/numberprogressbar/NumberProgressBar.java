/*
 * Draws a horizontal progress bar in three pieces, left to right: the reached part in the accent
 * colour, the whole percentage as text, then the rest of the line in grey. The view's height is
 * one line of text plus vertical padding.
 */
package com.sytetec.widget.numberprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.sytetec.music.R;

/**
 * A horizontal progress line with the percentage written where the reached part ends.
 * setProgress may be called from any thread (ProgressBar redraws on the UI thread).
 */
public class NumberProgressBar extends ProgressBar {
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public NumberProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				(int) (paint.descent() - paint.ascent()) + getPaddingTop() + getPaddingBottom());
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		// Integer percentage, rounded down: progress 37 of max 200 gives 3700 / 200 = "18%".
		String text = getProgress() * 100 / getMax() + "%";
		float textWidth = paint.measureText(text), gap = paint.getTextSize() / 3;
		// Space for the line once the text and a gap on each side are reserved, so the text still
		// fits at 100%.
		float width = getWidth() - getPaddingLeft() - getPaddingRight() - textWidth - 2 * gap;
		float reached = getPaddingLeft() + width * getProgress() / getMax();
		float y = getHeight() / 2f, line = paint.getTextSize() / 6;
		paint.setColor(getResources().getColor(R.color.widget_accent));
		canvas.drawRect(getPaddingLeft(), y - line / 2, reached, y + line / 2, paint);
		// Shifting by half of descent plus ascent centres the text's glyphs on the line.
		canvas.drawText(text, reached + gap, y - (paint.descent() + paint.ascent()) / 2, paint);
		paint.setColor(getResources().getColor(R.color.widget_grey));
		canvas.drawRect(reached + textWidth + 2 * gap, y - line / 2, getWidth() - getPaddingRight(),
				y + line / 2, paint);
	}
}
