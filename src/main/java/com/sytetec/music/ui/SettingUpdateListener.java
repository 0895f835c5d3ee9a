/*
 * Receives the result of the forced update check that SettingAboutClick starts. It shows a
 * no-update toast, using the about click's holder context, when the response is null or has no
 * update.
 */
package com.sytetec.music.ui;

import android.widget.Toast;

import com.sytetec.music.R;
import com.sytetec.music.ui.toast.CustomToast;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

class SettingUpdateListener implements UmengUpdateListener {

	final SettingAboutClick aboutClick;

	SettingUpdateListener(SettingAboutClick aboutClick) {
		this.aboutClick = aboutClick;
	}

	@Override
	public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
		if (updateInfo == null || !updateInfo.hasUpdate) {
			CustomToast
					.createToast(this.aboutClick.helpHolder.context,
							R.string.check_no_update_tips, Toast.LENGTH_SHORT)
					.show();
		}
	}

}
