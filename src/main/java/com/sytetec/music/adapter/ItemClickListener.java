/*
 * Forwards a click on an album row to the AlbumAdapter's albumListener as onPageChanged, using the
 * position captured at construction. With no listener set, the click is ignored.
 */
package com.sytetec.music.adapter;

import android.view.View;

class ItemClickListener implements View.OnClickListener {

	final AlbumAdapter.AlbumHolder holder;

	private final int position;

	ItemClickListener(AlbumAdapter.AlbumHolder holder, int position) {
		this.holder = holder;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		if (holder.adapter.albumListener != null) {
			holder.adapter.albumListener.onPageChanged(position);
		}
	}
}
