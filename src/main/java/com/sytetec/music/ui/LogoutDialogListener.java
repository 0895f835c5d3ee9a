package com.sytetec.music.ui;

import android.content.DialogInterface;

import com.sytetec.music.api.UriRouter;
import com.sytetec.music.api.UserManager;

class LogoutDialogListener implements DialogInterface.OnClickListener {

	final Profile owner;

	LogoutDialogListener(Profile owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Runs for every button, since which is not checked; the screen is always left.
		owner.exitWithoutSaving();
		
		if (!owner.validateInput()) {
			// The user is cleared only when validateInput returns false.
			UserManager.getInstance().setUser((String) null);
		}
		
		UriRouter.getInstance().startActivity(HotHall.class);
		
		owner.finish();
	}

}
