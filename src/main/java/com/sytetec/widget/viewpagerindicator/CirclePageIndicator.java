/*
 * Draws one circle per adapter page in a row centred across the view's width, with the current
 * page's circle in the accent colour and the rest in grey. setViewPager makes this view the
 * pager's page listener, and each page selection redraws it. Nothing is drawn until the pager has
 * an adapter.
 */
package com.sytetec.widget.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.sytetec.music.R;

/**
 * One circle per page of a ViewPager, centred in a row; the page shown has the filled colour.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
	ViewPager pager;
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	float radius;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Circles sit 4 radii apart centre to centre, so the gap between them equals one diameter.
		radius = 4 * getResources().getDisplayMetrics().density;
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		pager.setOnPageChangeListener(this);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height is one circle plus vertical padding: radius 8 px gives 16 px plus padding.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				(int) (2 * radius) + getPaddingTop() + getPaddingBottom());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (pager == null || pager.getAdapter() == null) {
			return;
		}
		int count = pager.getAdapter().getCount();
		float step = 4 * radius;
		// Centres the row: width 300, 3 pages and radius 8 give step 32 and first x (300 - 96) / 2
		// + 16 = 118, then 150 and 182.
		float x = (getWidth() - count * step) / 2 + step / 2;
		float y = getPaddingTop() + radius;
		for (int i = 0; i < count; i++) {
			paint.setColor(getResources().getColor(
					i == pager.getCurrentItem() ? R.color.widget_accent : R.color.widget_grey));
			canvas.drawCircle(x + i * step, y, radius, paint);
		}
	}

	@Override
	public void onPageSelected(int position) {
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
