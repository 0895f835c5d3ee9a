/*
 * On any button of the dialog, opens MyWebView with the record help URL from the online parameters
 * in the "url" extra. which is not checked, so every button leads there.
 */
package com.sytetec.music.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.sytetec.music.api.OnlineParamsManager;
import com.sytetec.music.api.UriRouter;

class Record2WebDialogListener implements DialogInterface.OnClickListener {

	final Record2 owner;

	Record2WebDialogListener(Record2 owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent i = new Intent(owner, MyWebView.class);
		i.putExtra("url",OnlineParamsManager.getInstance().getRecordHelpUrl());
		UriRouter.getInstance().startActivity(owner, i);
	}
}
