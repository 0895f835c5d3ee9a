/*
 * Confirm-button listener for the change-location dialog. It stores the new location through
 * UserManager first, then asks the LocationActivity to send that same location to the server.
 */
package com.sytetec.music.ui;

import android.content.DialogInterface;

import com.amap.api.location.AMapLocation;
import com.sytetec.music.api.UserManager;

class ChangeLocationConfirmListener implements
		android.content.DialogInterface.OnClickListener {

	final LocationActivity activity;
	private final AMapLocation location;

	ChangeLocationConfirmListener(LocationActivity activity, AMapLocation loc) {
		this.activity = activity;
		location = loc;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		UserManager.getInstance().saveLocation(location);
		activity.syncUserLocation(location);
	}
}
