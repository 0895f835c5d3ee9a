/*
 * Base adapter for lists where at most one item view is expanded at a time. Expansion is shown by
 * animating the view's bottom margin between 0 and minus its height. Subclasses pass each item
 * view to initItemView, which sets its open or closed state and caches it by index. toggleExpand
 * and collapseExpanded animate those cached views, and the animating flag blocks new toggles until
 * ExpandAnimation calls onExpandEnd.
 */
package com.sytetec.music.hothall.collapse;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * 可折叠的适配器，动画效果事件
 */
public abstract class CollapsibleAdapter extends BaseAdapter implements ExpandAnimation.Listener {

	// 屏幕参数 和 像素密度
	int screenWidth = 0;
	float density = 0;

	// expandedPosition 展开的行索引
	int expandedPosition = -1;

	// cachedViews 界面缓存
	Map<Integer, View> cachedViews;

	// animating 动画状态
	boolean animating;

	public CollapsibleAdapter(Context c) {
		cachedViews = new HashMap<Integer, View>();
		DisplayMetrics dm = c.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		density = dm.density;
	}

	/**
	 * 初始化ItemView的动画效果覆盖，子类在初始化ItemView时调用
	 */
	protected void initItemView(View view, int index) {
		LinearLayout.LayoutParams lp = null;

		// Measures at the screen width minus 5 dp on each side; a spec of 0 is UNSPECIFIED, giving
		// the natural height. At 1080 px and density 3 the width is 1050.
		view.measure(View.MeasureSpec.makeMeasureSpec((int) (screenWidth - 2 * 5 * density), View.MeasureSpec.EXACTLY), 0);
		lp = (LinearLayout.LayoutParams) view.getLayoutParams();
		if (index == expandedPosition) {
			lp.bottomMargin = 0;
			view.setVisibility(View.VISIBLE);
		} else {
			// A negative bottom margin equal to the full height collapses the view's space;
			// ExpandAnimation reads this non-zero margin as the collapsed state.
			lp.bottomMargin = -view.getMeasuredHeight();
			view.setVisibility(View.GONE);
		}

		cachedViews.put(index, view);
	}

	/**
	 * 收起已展开的项
	 */
	protected void collapseExpanded() {
		// Animates with no listener, so the animating flag is untouched. The position is reset
		// even when no view is cached for it.
		if (cachedViews.containsKey(expandedPosition)) {
			if (cachedViews.get(expandedPosition) != null) {
				View expanded = cachedViews.get(expandedPosition);
				ExpandAnimation animation = new ExpandAnimation(expanded, null);
				expanded.startAnimation(animation);
			}
		}
		expandedPosition = -1;
	}

	/**
	 * 切换折叠状态 展开或者收起 带有动画效果
	 */
	protected void toggleExpand(View view, int index) {
		// Toggles are ignored while an animation runs. Only the animation on the clicked view gets
		// this adapter as listener and clears the flag.
		if (!animating) {
			animating = true;
			if (expandedPosition == -1) {
				expandedPosition = index;
			} else if (expandedPosition == index) {
				expandedPosition = -1;
			} else {
				// 先收起原展开项
				if (cachedViews.containsKey(expandedPosition)) {
					if (cachedViews.get(expandedPosition) != null) {
						View expanded = cachedViews.get(expandedPosition);
						ExpandAnimation animation = new ExpandAnimation(expanded, null);
						expanded.startAnimation(animation);
					}
				}
				expandedPosition = index;
			}

			ExpandAnimation animation = new ExpandAnimation(view, this);
			view.startAnimation(animation);
		}
	}

	@Override
	public void onExpandEnd() {
		animating = false;
	}

	/**
	 * 重写notifyDataSetChanged方法，收回展开列表项
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		collapseExpanded();
	}

}
