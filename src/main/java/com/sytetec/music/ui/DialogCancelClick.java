/*
 * Cancel button for the logout confirmation dialog that SettingLogoutClick builds; it only cancels
 * the dialog.
 */
package com.sytetec.music.ui;

import android.content.DialogInterface;

class DialogCancelClick implements DialogInterface.OnClickListener {

	final SettingLogoutClick click;

	DialogCancelClick(SettingLogoutClick settingLogoutClick) {
		this.click = settingLogoutClick;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
