/*
 * Receives the avatar upload outcome for the profile screen. A returned key closes the loading
 * dialog, shows the picked image from its local URI and keeps the key as the new avatarUrl. An
 * error closes the dialog and shows a toast. Progress and completion events are ignored.
 */
package com.sytetec.music.ui;

import android.net.Uri;

import com.qiniu.rs.UploadTaskExecutor;
import com.sytetec.music.R;
import com.sytetec.music.callback.UploadListener;
import com.sytetec.music.ui.dialog.LoadingDialog;
import com.sytetec.music.ui.toast.CustomToast;

class AvatarUploadListener implements UploadListener {

	final Profile owner;

	@Override
	public void onProgress(long uploaded, long total) {
	}

	private final Uri uri;

	@Override
	public void onKey(String key) {
		LoadingDialog.dismiss();
		owner.avatarView.setImageURI(uri);
		owner.avatarUrl = key;
	}

	@Override
	public void onComplete(UploadTaskExecutor task, String key) {
	}

	AvatarUploadListener(Profile owner, Uri uri) {
		this.owner = owner;
		this.uri = uri;
	}

	@Override
	public void onError(int errorCode, String msg) {
		LoadingDialog.dismiss();
		CustomToast.createToast(owner, R.string.upload_avatar_error,
				0).show();
	}

}
