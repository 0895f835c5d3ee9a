/*
 * Serves the three room tabs (chat, mic list, listeners) to a tabbed pager. The titles given at
 * construction decide both the page count and the labels. Each fragment is made on first request
 * and cached, and the typed getters go through getItem so they return the pager's own instance.
 */
package com.sytetec.music.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.sytetec.music.ui.room.BaseRoomFragment;
import com.sytetec.music.ui.room.ListenFragment;
import com.sytetec.music.ui.room.MicListFragment;
import com.sytetec.music.ui.room.RoomChatFragment;
import com.sytetec.widget.tabviewpager.TabFragmentPagerAdapter;

public class RoomTabPagerAdapter extends TabFragmentPagerAdapter {

	String[] tabTitles;

	public RoomTabPagerAdapter(FragmentManager fm, String[] titles) {
		super(fm);
		tabTitles = titles;
	}

	public RoomChatFragment firstFragment;
	public MicListFragment secondFragment;
	public ListenFragment thirdFragment;

	public RoomChatFragment getFirstFragment() {
		return (RoomChatFragment)getItem(0);
	}

	public MicListFragment getSecondFragment() {
		return (MicListFragment)getItem(1);
	}

	public ListenFragment getThirdFragment() {
		return (ListenFragment)getItem(2);
	}

	@Override
	public int getCount() {
		// A titles array shorter than three hides the later tabs; positions past 2 fall back to
		// the chat fragment.
		return tabTitles.length;
	}

	@Override
	public Fragment getItem(int position) {
		BaseRoomFragment fragment = null;
		switch (position) {
		case 1:
			if (secondFragment == null) {
				secondFragment = new MicListFragment();
			}
			fragment = secondFragment;
			break;
		case 2:
			if (thirdFragment == null) {
				thirdFragment = new ListenFragment();
			}
			fragment = thirdFragment;
			break;
		case 0:
		default:
			if (firstFragment == null) {
				firstFragment = new RoomChatFragment();
			}
			fragment = firstFragment;
			break;
		}
		return fragment;
	}

	@Override
	public String[] getTabs() {
		return tabTitles;
	}
}
