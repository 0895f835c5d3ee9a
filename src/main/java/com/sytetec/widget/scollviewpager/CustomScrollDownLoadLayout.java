package com.sytetec.widget.scollviewpager;

import android.content.Context;
import android.util.AttributeSet;

import com.sytetec.music.R;
import com.sytetec.widget.simplepullview.SimplePullView;

/**
 * A chat history list (its ListView a direct child) that loads older items when pulled down from
 * its top: the pull of SimplePullView, offered only while setHasMore(true). The load ends with
 * setLoadMoreComplete or with the next setHasMore.
 */
public class CustomScrollDownLoadLayout extends SimplePullView {

	public interface OnLoadMoreListioner {
		void onLoadMore();
	}

	public CustomScrollDownLoadLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		labels = new int[] { R.string.widget_pull_more, R.string.widget_release_more, R.string.widget_loading };
		setHasRefresh(false);
	}

	public void setOnLoadMoreListioner(final OnLoadMoreListioner listener) {
		setRefreshListioner(new OnRefreshListioner() {
			@Override
			public void onRefresh() {
				listener.onLoadMore();
			}

			@Override
			public void onLoadMore() {
			}
		});
	}

	@Override
	public void setHasMore(boolean hasMore) {
		setHasRefresh(hasMore);
		onRefreshComplete();
	}

	public void setLoadMoreComplete() {
		onRefreshComplete();
	}
}
