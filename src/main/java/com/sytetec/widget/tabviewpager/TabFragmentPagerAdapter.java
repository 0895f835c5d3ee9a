package com.sytetec.widget.tabviewpager;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Fragment pages with a tab title each, for TabViewPager.
 */
public abstract class TabFragmentPagerAdapter extends FragmentPagerAdapter {

	public TabFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	/** One title per page, in page order. */
	public abstract String[] getTabs();
}
