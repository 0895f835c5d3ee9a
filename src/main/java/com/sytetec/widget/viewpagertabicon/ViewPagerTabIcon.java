package com.sytetec.widget.viewpagertabicon;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.sytetec.music.R;

/**
 * A ViewPager with a TabIconView row of page icons over its bottom edge. The icons take
 * iconSrc and iconWidth from this view's attributes and follow the page shown.
 */
public class ViewPagerTabIcon extends FrameLayout implements ViewPager.OnPageChangeListener {
	ViewPager pager;
	TabIconView icons;
	ViewPager.OnPageChangeListener listener;

	public ViewPagerTabIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
		pager = new ViewPager(context);
		pager.setId(R.id.widget_icon_pager);
		pager.setOnPageChangeListener(this);
		addView(pager, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		icons = new TabIconView(context);
		icons.init(attrs);
		addView(icons, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
	}

	/** Also called again with the same adapter after its page count changed. */
	public void setAdapter(PagerAdapter adapter) {
		pager.setAdapter(adapter);
		icons.setTabs(adapter.getCount());
		icons.setCurrentItem(pager.getCurrentItem());
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	public void setSelectPager(int item) {
		pager.setCurrentItem(item);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		icons.onPageScrolled(position, positionOffset, positionOffsetPixels);
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		icons.onPageSelected(position);
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		icons.onPageScrollStateChanged(state);
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}
}
