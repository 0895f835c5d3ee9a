/*
 * Click handler for the logout button in Setting. It tracks the event and shows a confirm dialog
 * that runs LogoutConfirmClick on OK and DialogCancelClick on cancel; both receive this handler so
 * they can reach Setting.
 */
package com.sytetec.music.ui;

import android.view.View;

import com.sytetec.music.R;
import com.sytetec.music.api.EventTracker;
import com.sytetec.utils.listener.OnLazyClickListener;

class SettingLogoutClick extends OnLazyClickListener {

	final Setting setting;

	SettingLogoutClick(Setting setting) {
		this.setting = setting;
	}

	@Override
	public void onClickView(View v) {
		switch (v.getId()) {
		case R.id.btn_logout:
			EventTracker.getInstance().trackSetting("logout");
			this.setting.showConfirmDialog(R.string.dialog_logout_title, R.string.dialog_logout_text,
					R.string.dialog_ok, R.string.dialog_cancel,
					new LogoutConfirmClick(this),
					new DialogCancelClick(this));
			break;
		}
	}
}
