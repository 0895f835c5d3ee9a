package com.sytetec.music.ui;

import com.sytetec.widget.simplepullview.SimplePullView;

/**
 * What a paged list exposes to page callbacks: its pull view, page size and a page-index setter.
 */
public interface PullListSource {

	SimplePullView getPullView();
	
	int getPageSize();
	
	void setPageIndex(int pageIndex);
	
}
