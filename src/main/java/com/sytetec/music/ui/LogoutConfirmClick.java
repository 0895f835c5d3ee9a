/*
 * OK button of the logout confirmation. It logs out through WxLoginManager, opens HotHall, and
 * finishes the Setting screen reached through the SettingLogoutClick that created it.
 */
package com.sytetec.music.ui;

import android.content.DialogInterface;

import com.sytetec.music.api.WxLoginManager;
import com.sytetec.music.api.UriRouter;

class LogoutConfirmClick implements DialogInterface.OnClickListener {

	final SettingLogoutClick logoutClick;

	LogoutConfirmClick(SettingLogoutClick logoutClick) {
		this.logoutClick = logoutClick;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		WxLoginManager.getInstance().logout();
		UriRouter.getInstance().startActivity(HotHall.class);
		this.logoutClick.setting.finish();
	}

}
