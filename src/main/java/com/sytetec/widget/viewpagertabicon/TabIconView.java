/*
 * Shows a horizontal row of page-indicator icons, one per page, and marks the icon of the current
 * page as selected. The constructor that takes an AttributeSet reads the icon drawable and the
 * per-slot width from the view's styled attributes. setTabs then rebuilds the children, and each
 * child is a centred wrapper layout holding one ImageView. setCurrentItem, reached directly or
 * through onPageSelected, flips the selected state of those ImageViews. The row is hidden whenever
 * there is one page or none.
 */
package com.sytetec.widget.viewpagertabicon;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sytetec.music.R;

public class TabIconView extends LinearLayout {
	/**
	 * Filled only by init, so a view built with the Context-only constructor keeps both at 0.
	 */
	int iconResId, iconWidth;
	int count;
	int currentItem;

	public TabIconView(Context context) {
		super(context);
	}

	public TabIconView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
		this.setOrientation(LinearLayout.HORIZONTAL);
	}

	/**
	 * If an attribute is missing, iconResId falls back to 0 and iconWidth to WRAP_CONTENT (-2).
	 * iconWidth is later used as each wrapper's width. The TypedArray must be recycled after
	 * reading.
	 */
	void init(AttributeSet attrs) {
		TypedArray a = getContext().obtainStyledAttributes(attrs,
				R.styleable.TabIconView);
		iconResId = a.getResourceId(R.styleable.TabIconView_iconSrc, 0);
		iconWidth = (int) a.getDimension(R.styleable.TabIconView_iconWidth,
				LayoutParams.WRAP_CONTENT);
		a.recycle();
	}

	void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	void onPageSelected(int position) {
		setCurrentItem(position);
	}

	void onPageScrollStateChanged(int state) {

	}
	
	

	/**
	 * The index is clamped to the range 0 to count, so an index equal to count selects nothing.
	 * For example, with count 3 and item 5, item becomes 3, the loop covers 0 to 2, and every icon
	 * ends up unselected.
	 */
	void setCurrentItem(int item) {
		if (item < 0) {
			item = 0;
		}
		if (item > count) {
			item = count;
		}
		currentItem = item;
		for (int i = 0; i < count; i++) {
			LinearLayout il = (LinearLayout) getChildAt(i);
			if (il != null) {
				ImageView iv = (ImageView) il.getChildAt(0);
				if (iv != null) {
					if (item == i) {
						iv.setSelected(true);
					} else {
						iv.setSelected(false);
					}
				}
			}
		}
	}

	/**
	 * The current currentItem is reused, so the selection survives a rebuild. For example,
	 * setTabs(1) hides the row, while setTabs(4) shows four slots.
	 */
	public void setTabs(int num) {
		this.removeAllViews();
		count = num;
		if (count <= 1) {
			setVisibility(View.GONE);
		} else {
			setVisibility(View.VISIBLE);
		}
		for (int i = 0; i < count; i++) {
			LinearLayout ll = new LinearLayout(getContext());
			ImageView iv = new ImageView(getContext());
			iv.setImageResource(iconResId);
			if (i == currentItem) {
				iv.setSelected(true);
			} else {
				iv.setSelected(false);
			}
			iv.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT));
			ll.setGravity(Gravity.CENTER);
			ll.setLayoutParams(new LayoutParams(iconWidth,
					LayoutParams.WRAP_CONTENT));
			ll.addView(iv);
			addView(ll);
		}
	}

}
