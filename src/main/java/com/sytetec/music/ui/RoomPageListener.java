/*
 * Page change listener for the room screen that reacts to none of its events; scrolls, state
 * changes and page selections are all ignored.
 */
package com.sytetec.music.ui;

import android.support.v4.view.ViewPager;

class RoomPageListener implements ViewPager.OnPageChangeListener {
    final Room room;

    RoomPageListener(Room room) {
        this.room = room;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageSelected(int arg0) {

    }
}
