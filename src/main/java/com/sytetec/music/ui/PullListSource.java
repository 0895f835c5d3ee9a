package com.sytetec.music.ui;

import com.sytetec.widget.simplepullview.SimplePullView;

/**
 * What a paged list exposes to page callbacks: its pull view and its page index, to read and to set.
 */
public interface PullListSource {

	SimplePullView getPullView();
	
	int getPageIndex();
	
	void setPageIndex(int pageIndex);
	
}
