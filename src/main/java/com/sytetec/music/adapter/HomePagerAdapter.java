/*
 * Supplies the four home pages of a pager, creating each fragment on first request and caching it
 * in a field. getItem maps positions to fragments, and the typed getters call getItem with fixed
 * positions, so the pager and the getters share one instance per page.
 */
package com.sytetec.music.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.sytetec.music.ui.room.BaseRoomFragment;
import com.sytetec.music.ui.room.ConversationListFragment;
import com.sytetec.music.ui.room.HotHallFragment;
import com.sytetec.music.ui.room.MeFragment;
import com.sytetec.music.ui.room.RankTabsFragment;

public class HomePagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

    HotHallFragment homeFragment;
    ConversationListFragment secondFragment;
    MeFragment thirdFragment;
    /**
     * Named "first", but it backs position 1; homeFragment backs position 0.
     */
    RankTabsFragment firstFragment;

    public HomePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        BaseRoomFragment fragment = null;

        // Positions 1–3 each pick their own fragment. Position 0 and any other value fall to the
        // default and get the HotHallFragment.
        switch (position) {
            case 1:
                if(firstFragment == null) {
                    firstFragment = new RankTabsFragment();
                }
                fragment = firstFragment;
                break;
            case 2:
                if (secondFragment == null) {
                    secondFragment = new ConversationListFragment();
                }
                fragment = secondFragment;
                break;

            case 3:
                if (thirdFragment == null) {
                    thirdFragment = new MeFragment();
                }
                fragment = thirdFragment;
                break;
            default:
                if (homeFragment == null) {
                    homeFragment = new HotHallFragment();
                }
                fragment = homeFragment;
                break;
        }
        return fragment;

    }

    /**
     * The getters go through getItem, so they create the fragment on demand and return the same instance
     * every time.
     */
    public HotHallFragment getHomeFragment() {
        // The cast relies on getItem's mapping; moving a fragment to another case makes the
        // matching getter throw ClassCastException.
        HotHallFragment fragment = (HotHallFragment) getItem(0);
        return fragment;
    }

    public RankTabsFragment getFirstFragment() {
        RankTabsFragment fragment = (RankTabsFragment)getItem(1);
        return fragment;

    }

    public ConversationListFragment getSecondFragment() {
        ConversationListFragment fragment = (ConversationListFragment) getItem(2);
        return fragment;
    }

    public MeFragment getThirdFragment() {
        MeFragment fragment = (MeFragment)getItem(3);
        return fragment;
    }

    @Override
    public int getCount() {
        // Must match the positions handled in getItem, which are 0 to 3.
        return 4;
    }

}
