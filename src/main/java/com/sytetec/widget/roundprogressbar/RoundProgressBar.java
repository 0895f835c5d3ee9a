package com.sytetec.widget.roundprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.sytetec.music.R;

/**
 * A countdown ring: the arc shows progress of android:max (a full ring at max) and the centre
 * shows the progress value. setProgress may be called from any thread.
 */
public class RoundProgressBar extends ProgressBar {
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		float size = Math.min(getWidth(), getHeight()), stroke = size / 10;
		RectF ring = new RectF(stroke, stroke, size - stroke, size - stroke);
		ring.offset((getWidth() - size) / 2, (getHeight() - size) / 2);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(getResources().getColor(R.color.widget_grey));
		canvas.drawOval(ring, paint);
		paint.setColor(getResources().getColor(R.color.widget_accent));
		canvas.drawArc(ring, -90, 360f * getProgress() / getMax(), false, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(size / 3);
		canvas.drawText(String.valueOf(getProgress()), ring.centerX(),
				ring.centerY() - (paint.descent() + paint.ascent()) / 2, paint);
	}
}
