/*
 * Supplies a two-page fragment pager: position 1 gets a RoomMusicFragment and any other position a
 * LiveRoomFragment. Each fragment is created on first request and kept in a public field that the
 * getters also fill. The page count is held separately and starts at 0, so the pager shows no
 * pages until setCount is called.
 */
package com.sytetec.music.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.sytetec.music.ui.room.BaseRoomFragment;
import com.sytetec.music.ui.room.LiveRoomFragment;
import com.sytetec.music.ui.room.RoomMusicFragment;

public class FragmentTabAdapter extends android.support.v4.app.FragmentPagerAdapter {

	int count = 0;

	public FragmentTabAdapter(FragmentManager fm) {
		super(fm);
	}

	public LiveRoomFragment firstFragment;
	public RoomMusicFragment secondFragment;

	@Override
	public Fragment getItem(int position) {
		BaseRoomFragment fragment = null;
		switch (position) {
		case 0:
		default:
			if (firstFragment == null) {
				firstFragment = new LiveRoomFragment();
			}
			fragment = firstFragment;
			break;
		case 1:
			if (secondFragment == null) {
				secondFragment = new RoomMusicFragment();
			}
			fragment = secondFragment;
			break;
		}
		return fragment;
	}

	/**
	 * Creates the same cached instance getItem(0) returns, so both paths share one fragment.
	 */
	public LiveRoomFragment getFirstFragment() {
		if (firstFragment == null) {
			firstFragment = new LiveRoomFragment();
		}
		
		return firstFragment;
	}

	public RoomMusicFragment getSecondFragment() {
		if (secondFragment == null) {
			secondFragment = new RoomMusicFragment();
		}
		return secondFragment;
	}

	public void setCount(int count) {
		this.count = count;
		// Notifying makes the pager re-read getCount; a count of 2 shows both pages, while 1 shows
		// only the live page.
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return count;
	}
}
