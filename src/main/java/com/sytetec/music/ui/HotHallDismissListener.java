/*
 * When the dialog is dismissed, logs out through WxLoginManager, starts the HotHall screen and
 * then clears the owner's dialogShowing flag.
 */
package com.sytetec.music.ui;

import android.content.DialogInterface;

import com.sytetec.music.api.WxLoginManager;
import com.sytetec.music.api.UriRouter;

class HotHallDismissListener implements DialogInterface.OnDismissListener {
	final BaseActivity dialogOwner;
	HotHallDismissListener(BaseActivity dialogOwner) {
		this.dialogOwner = dialogOwner;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		WxLoginManager.getInstance().logout();
		UriRouter.getInstance().startActivity(HotHall.class);
		dialogOwner.dialogShowing = false;
	}
}
