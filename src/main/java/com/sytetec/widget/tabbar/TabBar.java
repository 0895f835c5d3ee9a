package com.sytetec.widget.tabbar;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of TabItems, each inflated from the child layout. Selectable items map in order onto the
 * pages of the ViewPager: selecting one turns the pager, turning the pager selects its item.
 * Every selection and every tap on an unselectable item is reported to the listener.
 */
public class TabBar extends LinearLayout implements ViewPager.OnPageChangeListener {

	public interface OnTabItemSelectListener {
		void onSelect(TabItem item);
	}

	int childResID;
	List<TabItem> items = new ArrayList<TabItem>();
	OnTabItemSelectListener listener;
	ViewPager viewPager;
	int current = -1;

	public TabBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setChildResID(int childResID) {
		this.childResID = childResID;
	}

	public void addTabItem(TabItem item) {
		View view = LayoutInflater.from(getContext()).inflate(childResID, this, false);
		item.bind(view);
		final int position = items.size();
		items.add(item);
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setCurrentItemPosition(position);
			}
		});
		addView(view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
	}

	public void setOnTabItemSelectListener(OnTabItemSelectListener listener) {
		this.listener = listener;
	}

	public void setCurrentItemPosition(int position) {
		TabItem item = items.get(position);
		if (item.selectable) {
			current = position;
			for (TabItem other : items) {
				other.view.setSelected(other == item);
			}
			if (viewPager != null) {
				viewPager.setCurrentItem(pageOf(position));
			}
		}
		if (listener != null) {
			listener.onSelect(item);
		}
	}

	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
		viewPager.setOnPageChangeListener(this);
		if (current >= 0) {
			viewPager.setCurrentItem(pageOf(current));
		}
	}

	/** The number of selectable items before the given one. */
	int pageOf(int position) {
		int page = 0;
		for (int i = 0; i < position; i++) {
			if (items.get(i).selectable) {
				page++;
			}
		}
		return page;
	}

	@Override
	public void onPageSelected(int page) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).selectable && pageOf(i) == page) {
				if (i != current) {
					setCurrentItemPosition(i);
				}
				return;
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
