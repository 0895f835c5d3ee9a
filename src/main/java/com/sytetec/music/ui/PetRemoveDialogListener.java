/*
 * Dialog button listener that removes one pet row. It first drops the item's data through the
 * holder, then takes the row's view out of the holder's items layout.
 */
package com.sytetec.music.ui;

import android.content.DialogInterface;
import android.view.View;

import org.json.JSONObject;

class PetRemoveDialogListener implements
		DialogInterface.OnClickListener {

	final Edit.InterestHolders.PetHolder holder;
	private final JSONObject itemData;
	private final View itemView;

	PetRemoveDialogListener(Edit.InterestHolders.PetHolder holder, JSONObject item, View view) {
		this.holder = holder;
		itemData = item;
		itemView = view;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		holder.removePet(itemData);
		holder.itemsLayout.removeView(itemView);
	}
}
