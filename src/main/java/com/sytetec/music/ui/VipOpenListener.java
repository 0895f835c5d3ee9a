/*
 * Dialog button handler that opens the Vip screen, adding the section info's id as promotorId when
 * info is present.
 */
package com.sytetec.music.ui;

import android.content.DialogInterface;
import android.content.Intent;

import org.json.JSONException;

class VipOpenListener implements DialogInterface.OnClickListener {
	final Anchor.ActionTabsSection anchorItem;
	VipOpenListener(Anchor.ActionTabsSection anchorItem) {
		this.anchorItem = anchorItem;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(anchorItem.context, Vip.class);
		try {
			// If info has no id, getString throws before putExtra, and the screen still starts
			// without the extra.
			if (anchorItem.info != null) {
				intent.putExtra("promotorId", anchorItem.info.getString("id"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		anchorItem.anchor.startActivity(intent);
	}
}
