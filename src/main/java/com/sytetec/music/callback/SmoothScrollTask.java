/*
 * Runnable that ListPageCallback.scrollListBy posts to a ListView; when run on the UI thread, it
 * smooth-scrolls the list by the given pixel distance over 2000 milliseconds.
 */
package com.sytetec.music.callback;

import android.widget.ListView;

class SmoothScrollTask implements Runnable {
    final ListPageCallback owner;
	private final ListView listView;
	private final int pixelsToScroll;

	SmoothScrollTask(ListPageCallback owner, ListView listView, int pixelsToScroll) {
        this.owner = owner;
		this.listView = listView;
		this.pixelsToScroll = pixelsToScroll;
	}

	@Override
	public void run() {
		listView.smoothScrollBy(pixelsToScroll, 2000);
	}

}
