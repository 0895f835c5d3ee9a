/*
 * Dialog button listener that removes one book row. It first drops the item's data through the
 * holder, then takes the row's view out of the holder's items layout.
 */
package com.sytetec.music.ui;

import android.content.DialogInterface;
import android.view.View;

import org.json.JSONObject;

class BookRemoveDialogListener implements
		DialogInterface.OnClickListener {

	final Edit.InterestHolders.BookHolder holder;
	private final JSONObject itemData;
	private final View itemView;

	BookRemoveDialogListener(Edit.InterestHolders.BookHolder holder, JSONObject item, View view) {
		this.holder = holder;
		itemData = item;
		itemView = view;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		holder.removeBook(itemData);
		holder.itemsLayout.removeView(itemView);
	}
}
