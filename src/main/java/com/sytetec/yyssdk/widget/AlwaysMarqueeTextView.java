/*
 * A TextView that always reports itself as focused, so TextView behaviour that depends on focus,
 * such as marquee scrolling, runs even when another view has input focus.
 */
package com.sytetec.yyssdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AlwaysMarqueeTextView extends TextView {
	public AlwaysMarqueeTextView(Context context) {
		super(context);
	}

	public AlwaysMarqueeTextView(Context context,AttributeSet attrs) {
		super(context, attrs);
	}

	public AlwaysMarqueeTextView(Context context,AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean isFocused(){
		return true; 
	}
}
