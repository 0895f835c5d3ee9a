/*
 * Dialog button listener that removes one film row. It first drops the item's data through the
 * film holder, then takes the row's view out of the holder's items layout.
 */
package com.sytetec.music.ui;

import android.content.DialogInterface;
import android.view.View;

import org.json.JSONObject;

class FilmRemoveDialogListener implements
		DialogInterface.OnClickListener {

	final Edit.InterestHolders.FilmHolder holder;
	private final JSONObject itemData;
	private final View itemView;

	FilmRemoveDialogListener(Edit.InterestHolders.FilmHolder holder, JSONObject item, View view) {
		this.holder = holder;
		itemData = item;
		itemView = view;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		holder.removeFilm(itemData);
		holder.itemsLayout.removeView(itemView);
	}
}
