/*
 * Dialog button handler that finishes the CommentList held by the owning CommentListCallback,
 * whichever button is clicked.
 */
package com.sytetec.music.ui;

import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener {
	final CommentListCallback callbackOwner;
	FinishOnClickListener(CommentListCallback callbackOwner) {
		this.callbackOwner = callbackOwner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		callbackOwner.list.finish();
	}

}
