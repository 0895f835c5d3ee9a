/*
 * Holds one music row's view and its JSON, so that a click passes exactly that pair to the
 * holder's confirmRemoveMusic.
 */
package com.sytetec.music.ui;

import android.view.View;

import org.json.JSONObject;

/**
 * A click on a music item asks for confirmation before removal.
 */
class MusicRemoveClickListener implements
		android.view.View.OnClickListener {

	final Edit.InterestHolders.MusicHolder holder;
	private final View itemView;
	private final JSONObject itemData;

	MusicRemoveClickListener(Edit.InterestHolders.MusicHolder holder, View view, JSONObject item) {
		this.holder = holder;
		itemView = view;
		itemData = item;
	}

	@Override
	public void onClick(View view) {
		holder.confirmRemoveMusic(itemView, itemData);
	}
}
