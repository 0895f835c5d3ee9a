/*
 * Click listener tied to one book row. It keeps that row's view and JSON data so that a click asks
 * the book holder to confirm removing exactly that row.
 */
package com.sytetec.music.ui;

import android.view.View;

import org.json.JSONObject;

class BookRemoveClickListener implements
		View.OnClickListener {

	final Edit.InterestHolders.BookHolder holder;
	private final View itemView;
	private final JSONObject itemData;

	BookRemoveClickListener(Edit.InterestHolders.BookHolder holder, View view, JSONObject item) {
		this.holder = holder;
		itemView = view;
		itemData = item;
	}

	@Override
	public void onClick(View view) {
		holder.confirmRemoveBook(itemView, itemData);
	}
}
