/*
 * Tapping a slide finishes the Activity the pager was built with; the context must be an Activity
 * or the cast fails.
 */
package com.sytetec.music.adapter;

import android.app.Activity;
import android.view.View;

class SlideClickListener implements View.OnClickListener {

	final AlbumPagerAdapter pager;

	SlideClickListener(AlbumPagerAdapter pager) {
		this.pager = pager;
	}

	@Override
	public void onClick(View v) {
		((Activity) pager.context).finish();
	}
}
