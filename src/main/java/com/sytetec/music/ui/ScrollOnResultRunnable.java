/*
 * Smoothly scrolls the search list by ScreenAdapter's getScaledBase200 distance over 2000 ms.
 * MusicSearchCallback posts it for pages after the first.
 */
package com.sytetec.music.ui;

import com.sytetec.music.api.ScreenAdapter;

class ScrollOnResultRunnable implements Runnable {

	final MusicSearchCallback callback;

	ScrollOnResultRunnable(MusicSearchCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		callback.search.listView.smoothScrollBy(ScreenAdapter.getInstance().getScaledBase200(), 2000);
	}

}
