/*
 * Click listener tied to one pet row. It keeps that row's view and JSON data so that a click asks
 * the pet holder to confirm removing exactly that row.
 */
package com.sytetec.music.ui;

import android.view.View;

import org.json.JSONObject;

class PetRemoveClickListener implements
		android.view.View.OnClickListener {

	final Edit.InterestHolders.PetHolder holder;
	private final View itemView;
	private final JSONObject itemData;

	PetRemoveClickListener(Edit.InterestHolders.PetHolder holder, View view, JSONObject item) {
		this.holder = holder;
		itemView = view;
		itemData = item;
	}

	@Override
	public void onClick(View view) {
		holder.confirmRemovePet(itemView, itemData);
	}
}
