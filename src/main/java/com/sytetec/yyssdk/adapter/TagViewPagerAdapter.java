/*
 * Serves a fixed list of prebuilt views as ViewPager pages, with each view also serving as its own
 * page key.
 */
package com.sytetec.yyssdk.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class TagViewPagerAdapter extends PagerAdapter {
    private List<View> mListViews;

    public TagViewPagerAdapter(List<View> mListViews) {
        this.mListViews = mListViews;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the page's view from the container but keeps it in the list, so it can be added
        // again later.
        container.removeView(mListViews.get(position));
    }

    @Override
    public int getCount() {
        return mListViews.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The view is added at index 0 and returned as its own key, which is why isViewFromObject
        // compares by identity. The view must not already have another parent.
        container.addView(mListViews.get(position), 0);
        return mListViews.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
