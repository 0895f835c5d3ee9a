/*
 * Drives a pull-to-refresh list for one page request, where page 1 is a refresh and any later page
 * is a load-more. Each outcome ends the matching spinner on the PullListSource's pull view.
 * Successes also move the source's page index and set whether more pages exist.
 */
package com.sytetec.music.callback;

import android.widget.ListView;

import com.sytetec.music.ui.PullListSource;
import com.sytetec.tools.rest.RestCallback;

import org.json.JSONArray;

public class ListPageCallback implements RestCallback.OnResponseCallback {

	PullListSource refreshList;

	int page;
	/**
	 * Expected rows per page; a result of exactly this length means another page may follow.
	 */
	int pageSize;

	public ListPageCallback(PullListSource refreshList, int page, int pageSize) {
		this.refreshList = refreshList;
		this.page = page;
		this.pageSize = pageSize;
	}

	/**
	 * Scrolls only after a load-more; the task is posted, so it runs later on the list's UI
	 * thread.
	 */
	public void scrollListBy(ListView listView, final int pixelsToScroll) {
		if (page > 1) {
			listView.post(new SmoothScrollTask(this, listView, pixelsToScroll));
		}
	}

	public void handleFetched(JSONArray data) {
		if (page == 1) {
			page = 1;
			if (refreshList.getPullView() != null)
				refreshList.getPullView().onRefreshComplete();
			refreshList.setPageIndex(1);
		} else {
			// The next page comes from the list's getPageIndex() + 1, not from this callback's
			// page.
			page = refreshList.getPageIndex() + 1;
			if (refreshList.getPullView() != null)
				refreshList.getPullView().onLoadMoreComplete();
			refreshList.setPageIndex(refreshList.getPageIndex() + 1);
		}
		// A full page sets hasMore: with pageSize 20, 20 rows gives true, while 7 rows or a null
		// array gives false.
		if (refreshList.getPullView() != null)
			refreshList.getPullView().setHasMore(
					data != null && data.length() == pageSize);
	}

	/**
	 * Same steps as handleFetched, but reached only from onCache, and so only for page 1.
	 */
	public void handleCached(JSONArray data) {
		if (page == 1) {
			page = 1;
			if (refreshList.getPullView() != null)
				refreshList.getPullView().onRefreshComplete();
			refreshList.setPageIndex(1);
		} else {
			page = refreshList.getPageIndex() + 1;
			if (refreshList.getPullView() != null)
				refreshList.getPullView().onLoadMoreComplete();
			refreshList.setPageIndex(refreshList.getPageIndex() + 1);
		}
		if (refreshList.getPullView() != null)
			refreshList.getPullView().setHasMore(
					data != null && data.length() == pageSize);
	}

	/**
	 * Only page 1 is shown from the cache: a load-more page waits for its fetched copy, so the
	 * page is not added, and the page index not advanced, twice.
	 */
	@Override
	public void onCache(Object response) {
		if (page == 1)
			handleCached((JSONArray) response);
	}

	@Override
	public void onError(String message) {
		// Neither branch touches the page index, so after a failure the source still points at the
		// last page that loaded.
		if (page == 1) {
			if (refreshList.getPullView() != null)
				refreshList.getPullView().onRefreshComplete();
		} else {
			if (refreshList.getPullView() != null)
				refreshList.getPullView().onLoadMoreComplete();
		}
	}

	@Override
	public void onSuccess(Object response) {
		handleFetched((JSONArray) response);
	}

}
