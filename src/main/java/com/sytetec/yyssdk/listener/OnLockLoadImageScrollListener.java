/*
 * Pauses the shared image loader while a list is being dragged or flung, and resumes it once
 * scrolling stops, so loading only runs while the list is idle.
 */
package com.sytetec.yyssdk.listener;

import android.widget.AbsListView;

import com.sytetec.yyssdk.common.AsyncImageLoader;

/**
 * 图片加载滑动锁
 */
public class OnLockLoadImageScrollListener implements AbsListView.OnScrollListener {

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		// 滑动停止,恢复解锁
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			AsyncImageLoader.get().unlock();
			break;
		// 手指接触滑动
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			AsyncImageLoader.get().lock();
			break;
		// 惯性滑动也是锁定
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			AsyncImageLoader.get().lock();
			break;
		default:
			break;
		}
	}

}
