package com.sytetec.music.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.sytetec.music.ui.room.CharmRankFragment;
import com.sytetec.music.ui.room.NewcomerRankFragment;
import com.sytetec.music.ui.room.WealthRankFragment;
import com.sytetec.widget.tabviewpager.TabFragmentPagerAdapter;

/**
 * Supplies three rank fragments for a tabbed pager: newcomer at position 0 and at any unmatched
 * position, charm at 1 and wealth at 2. Each fragment is created lazily and kept in a public
 * field, so later calls return the same instance. The tab count is the length of the titles array.
 */
public class MainTabsAdapter extends TabFragmentPagerAdapter {
	String[] tabTitles;
	
	public CharmRankFragment voiceFragment;
	public NewcomerRankFragment rankFragment;
	public WealthRankFragment giftFragment;
	
	public MainTabsAdapter(FragmentManager fm,
			String[] tabs) {
		super(fm);
		this.tabTitles=tabs;
	}

	@Override
	public int getCount() {
		return tabTitles.length;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment=null;
		switch (position) {
		case 1:
			if(voiceFragment==null)
				voiceFragment=new CharmRankFragment();
			fragment=voiceFragment;
			break;
			
		case 2:
			if(giftFragment==null)
			giftFragment=new WealthRankFragment();
			fragment=giftFragment;
			break;
			
		case 0:
		default:
			if(rankFragment==null)
				rankFragment=new NewcomerRankFragment();
			fragment=rankFragment;
			break;
		}
		
		return fragment;
	}

	@Override
	public String[] getTabs() {
		return tabTitles;
	}
}
