/*
 * A HorizontalScrollView whose onTouchEvent always returns false without calling the superclass.
 * Finger drags therefore never scroll it, but it can still be scrolled from code. arrowScroll only
 * passes through to the superclass.
 */
package com.sytetec.yyssdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class ShowHorizontalScrollView extends HorizontalScrollView {

	public ShowHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ShowHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShowHorizontalScrollView(Context context) {
		super(context);
	}
	

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
	
	@Override
	public boolean arrowScroll(int direction) {
		return super.arrowScroll(direction);
	}

}
