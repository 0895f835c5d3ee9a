package com.sytetec.widget.simplepullview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sytetec.music.R;

/**
 * Pull-to-refresh and load-more around the ListView it holds as a direct child in its layout.
 * Pulling the list down from its top opens a header; released past the header height it
 * refreshes until onRefreshComplete. While setHasMore(true), a footer ends the list: when it
 * scrolls into view, or is tapped, the next page loads until onLoadMoreComplete.
 */
public class SimplePullView extends LinearLayout implements ViewTreeObserver.OnScrollChangedListener,
		View.OnClickListener {

	public interface OnRefreshListioner {
		void onRefresh();

		void onLoadMore();
	}

	static final int IDLE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;

	/** Header texts for PULL, RELEASE and REFRESHING. */
	protected int[] labels = { R.string.widget_pull_refresh, R.string.widget_release_refresh,
			R.string.widget_refreshing };
	TextView header, footer;
	ListView list;
	OnRefreshListioner listener;
	int state = IDLE, headerHeight, touchSlop;
	float downY;
	boolean hasRefresh = true, hasMore, loadingMore;

	public SimplePullView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		headerHeight = (int) (50 * getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = label(context);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	TextView label(Context context) {
		TextView view = new TextView(context);
		view.setGravity(Gravity.CENTER);
		view.setTextColor(getResources().getColor(R.color.widget_text));
		return view;
	}

	/** Every child passes here, inflated or added: the first ListView gets the footer. */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		if (list == null && child instanceof ListView) {
			list = (ListView) child;
			// The footer sits in a wrapper, so that hiding it leaves a row of no height.
			FrameLayout wrapper = new FrameLayout(getContext());
			footer = label(getContext());
			footer.setOnClickListener(this);
			wrapper.addView(footer, LayoutParams.MATCH_PARENT, headerHeight);
			list.addFooterView(wrapper, null, false);
			updateFooter();
		}
	}

	public void setRefreshListioner(OnRefreshListioner listener) {
		this.listener = listener;
	}

	public void setHasRefresh(boolean hasRefresh) {
		this.hasRefresh = hasRefresh;
	}

	/** Without the head the pull still refreshes, but the opened space stays blank. */
	public void setShowHead(boolean showHead) {
		header.setVisibility(showHead ? VISIBLE : INVISIBLE);
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
		updateFooter();
	}

	public void onRefreshComplete() {
		if (state == REFRESHING) {
			setState(IDLE, 0);
		}
	}

	public void onLoadMoreComplete() {
		loadingMore = false;
		updateFooter();
	}

	void setState(int state, int height) {
		this.state = state;
		header.setText(state == IDLE ? "" : getResources().getString(labels[state - 1]));
		header.getLayoutParams().height = height;
		header.requestLayout();
	}

	void updateFooter() {
		if (footer != null) {
			footer.setVisibility(hasMore ? VISIBLE : GONE);
			footer.setText(loadingMore ? R.string.widget_loading : R.string.widget_load_more);
		}
	}

	void loadMore() {
		if (hasMore && !loadingMore && state == IDLE) {
			loadingMore = true;
			updateFooter();
			if (listener != null) {
				listener.onLoadMore();
			}
		}
	}

	boolean atTop() {
		return list.getChildCount() == 0 || (list.getFirstVisiblePosition() == 0
				&& list.getChildAt(0).getTop() >= list.getPaddingTop());
	}

	@Override
	public void onClick(View v) {
		loadMore();
	}

	/** The list moved or was laid out again: the footer in view loads the next page. */
	@Override
	public void onScrollChanged() {
		if (list != null && list.getChildCount() > 0
				&& list.getLastVisiblePosition() == list.getCount() - 1) {
			loadMore();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		getViewTreeObserver().addOnScrollChangedListener(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		getViewTreeObserver().removeOnScrollChangedListener(this);
		super.onDetachedFromWindow();
	}

	/** A downward drag from the list's top is taken from the list and opens the header. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && hasRefresh && state == IDLE
				&& list != null && ev.getY() - downY > touchSlop && atTop()) {
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!hasRefresh || state == REFRESHING) {
			return false;
		}
		int height = Math.max(0, (int) (ev.getY() - downY) / 2);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			setState(height > headerHeight ? RELEASE : PULL, height);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (state == RELEASE) {
				setState(REFRESHING, headerHeight);
				if (listener != null) {
					listener.onRefresh();
				}
			} else {
				setState(IDLE, 0);
			}
			break;
		}
		return true;
	}
}
