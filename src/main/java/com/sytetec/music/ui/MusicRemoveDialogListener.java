/*
 * Dialog button listener that removes one music row. It first drops the item's data through the
 * music holder, then takes the row's view out of the holder's items layout, keeping data and
 * display in step.
 */
package com.sytetec.music.ui;

import android.content.DialogInterface;
import android.view.View;

import org.json.JSONObject;

class MusicRemoveDialogListener implements
		DialogInterface.OnClickListener {

	final Edit.InterestHolders.MusicHolder holder;
	private final JSONObject itemData;
	private final View itemView;

	MusicRemoveDialogListener(Edit.InterestHolders.MusicHolder holder, JSONObject item, View view) {
		this.holder = holder;
		itemData = item;
		itemView = view;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		holder.removeMusic(itemData);
		holder.itemsLayout.removeView(itemView);
	}
}
