/*
 * Stacks a fixed-height row of tab titles above a ViewPager that takes the rest of the height.
 * setAdapter fills the row with one TextView per title from the adapter, then gives the adapter to
 * the pager. The view listens to its own pager, marks the title of each selected page, and
 * forwards every page callback to the listener set through setOnPageChangeListener. A tab's index
 * and its page's index are the same number, so getTabs must list the titles in page order.
 */
package com.sytetec.widget.tabviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytetec.music.R;

/**
 * A strip of tab titles over a ViewPager of fragment pages: a tap on a title turns to its page,
 * and the title of the page shown is marked.
 */
public class TabViewPager extends LinearLayout implements ViewPager.OnPageChangeListener,
		View.OnClickListener {
	LinearLayout tabs;
	ViewPager pager;
	ViewPager.OnPageChangeListener listener;

	public TabViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		tabs = new LinearLayout(context);
		// The row is 40 dp tall: at density 2 that is 80 px.
		addView(tabs, LayoutParams.MATCH_PARENT, (int) (40 * getResources().getDisplayMetrics().density));
		pager = new ViewPager(context);
		// FragmentPagerAdapter names its fragments after the container's id, so the pager needs
		// one before it gets an adapter.
		pager.setId(R.id.widget_tab_pager);
		// ViewPager keeps a single listener, so outside listeners go through this view's
		// setOnPageChangeListener to keep the marking working.
		pager.setOnPageChangeListener(this);
		// Height 0 with weight 1 gives the pager all the height left under the row.
		addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
	}

	public void setAdapter(TabFragmentPagerAdapter adapter) {
		// Clearing the old titles first lets setAdapter be called again without stacking a second
		// set of tabs.
		tabs.removeAllViews();
		for (String title : adapter.getTabs()) {
			TextView tab = new TextView(getContext());
			tab.setText(title);
			tab.setGravity(Gravity.CENTER);
			tab.setTextColor(getResources().getColorStateList(R.color.widget_tab_text));
			tab.setBackgroundResource(R.drawable.widget_tab_bg);
			tab.setOnClickListener(this);
			tabs.addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
		}
		pager.setAdapter(adapter);
		// Marks the page the pager shows right after the adapter is set, since no selection
		// callback is relied on for it.
		markTab(pager.getCurrentItem());
	}

	/** New titles for the tabs already shown, in their order. */
	public void resetLabels(String[] labels) {
		// Stops at the shorter of the two, so extra labels are ignored and extra tabs keep their
		// titles.
		for (int i = 0; i < tabs.getChildCount() && i < labels.length; i++) {
			((TextView) tabs.getChildAt(i)).setText(labels[i]);
		}
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	void markTab(int page) {
		for (int i = 0; i < tabs.getChildCount(); i++) {
			// The selected state drives the tab's colour state list and background drawable.
			tabs.getChildAt(i).setSelected(i == page);
		}
	}

	@Override
	public void onClick(View tab) {
		// The row holds only the titles, so the tapped child's index is its page.
		pager.setCurrentItem(tabs.indexOfChild(tab));
	}

	@Override
	public void onPageSelected(int position) {
		// The mark is set before forwarding, so the listener already sees the updated row.
		markTab(position);
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}
}
