/*
 * Tells mic list pages whether they are on screen. Selecting a page that is a MicListFragment
 * marks that page ready; selecting any other page marks the adapter's second fragment not ready.
 */
package com.sytetec.music.ui;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.sytetec.music.ui.room.MicListFragment;

class RoomPageSelectedListener implements ViewPager.OnPageChangeListener {
    final Room room;

    RoomPageSelectedListener(Room room) {
        this.room = room;
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageScrollStateChanged(int position) {

    }

    @Override
    public void onPageSelected(int position) {
        Fragment fragment = room.pagerAdapter.getItem(position);
        if (fragment != null && fragment instanceof MicListFragment) {
            MicListFragment m = (MicListFragment) fragment;
            m.setReady(true);
        } else {
            room.pagerAdapter.getSecondFragment().setReady(false);
        }
    }
}
