/*
 * Holds one film row's view and its JSON, so that a click passes exactly that pair to the holder's
 * confirmRemoveFilm.
 */
package com.sytetec.music.ui;

import android.view.View;

import org.json.JSONObject;

/**
 * A click on a film item asks for confirmation before removal.
 */
class FilmRemoveClickListener implements
		android.view.View.OnClickListener {

	final Edit.InterestHolders.FilmHolder holder;
	private final View itemView;
	private final JSONObject itemData;

	FilmRemoveClickListener(Edit.InterestHolders.FilmHolder holder, View view, JSONObject item) {
		this.holder = holder;
		itemView = view;
		itemData = item;
	}

	@Override
	public void onClick(View view) {
		holder.confirmRemoveFilm(itemView, itemData);
	}
}
