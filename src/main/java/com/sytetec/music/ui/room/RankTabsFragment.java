/*
 * Hosts the three rank lists as tabs of a TabViewPager driven by MainTabsAdapter, with titles
 * built in onCreate. refreshTabs reloads page 1 of every tab by casting adapter items 0, 1 and 2
 * to the newcomer, charm and wealth fragments, so that order must match the adapter's pages and
 * the titles. Selecting a page reports the matching rank name to EventTracker.
 */
package com.sytetec.music.ui.room;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sytetec.music.R;
import com.sytetec.music.adapter.MainTabsAdapter;
import com.sytetec.music.api.EventTracker;
import com.sytetec.widget.tabviewpager.TabViewPager;

public class RankTabsFragment extends BaseRoomFragment implements
		ViewPager.OnPageChangeListener {
	
	TabViewPager pager;
	MainTabsAdapter pagerAdapter;
	String[] titles;
	
	public void refreshTabs(){
		// Skipped when detached or before onCreateView has created pagerAdapter.
		if(getActivity() != null&&pagerAdapter != null){
			if(pagerAdapter.getItem(0) != null)
				((NewcomerRankFragment)pagerAdapter.getItem(0)).loadRank(1);
			if(pagerAdapter.getItem(1) != null)
				((CharmRankFragment)pagerAdapter.getItem(1)).loadRank(1);
			if(pagerAdapter.getItem(2) != null)
				((WealthRankFragment)pagerAdapter.getItem(2)).loadRank(1);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The title order, newcomer, charm, wealth, is the tab order that refreshTabs and
        // onPageSelected assume.
        titles = new String[]{getString(R.string.tab_title_newcommer), getString(R.string.tab_title_charm), getString(R.string.tab_title_wealth)};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.view_tabviewpager, null);
		pager = (TabViewPager) root.findViewById(R.id.tabviewpager);
		// support-v4 r7 has no child fragment manager: the pages are added through the activity's,
		// after the page holding this fragment has been added.
		pagerAdapter = new MainTabsAdapter(getFragmentManager(), titles);
		pager.post(new Runnable() {
			public void run() {
				pager.setAdapter(pagerAdapter);
			}
		});
		pager.setOnPageChangeListener(this);
		return root;
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// Positions outside 0 to 2 are not tracked.
		switch (position) {
		case 0:
			EventTracker.getInstance().trackOpenAnchorRank("newcommer");
			break;
		case 1:
			EventTracker.getInstance().trackOpenAnchorRank("charm");
			break;
		case 2:
			EventTracker.getInstance().trackOpenAnchorRank("wealth");
			break;
		}
	}

}
