/*
 * Upload listener for a new avatar chosen on the Edit screen. It keeps the local photo Uri it was
 * built with. Both the error and the key callback hide the loading dialog, and an error also shows
 * a short toast.
 */
package com.sytetec.music.ui;

import android.net.Uri;

import com.qiniu.rs.UploadTaskExecutor;
import com.sytetec.music.R;
import com.sytetec.music.callback.UploadListener;
import com.sytetec.music.ui.dialog.LoadingDialog;
import com.sytetec.music.ui.toast.CustomToast;

class AvatarUploadCallback implements
		UploadListener {

	final Edit edit;
	private final Uri photoUri;

	AvatarUploadCallback(Edit edit, Uri uri) {
		this.edit = edit;
		photoUri = uri;
	}

	@Override
	public void onComplete(UploadTaskExecutor executor, String result) {

	}

	@Override
	public void onError(int code, String message) {
		// 上传失败
		LoadingDialog.dismiss();
		CustomToast.createToast(edit, R.string.upload_avatar_error, 0).show();
	}

	@Override
	public void onKey(String key) {
		// 上传成功
		LoadingDialog.dismiss();
		// The local file is shown at once, while the upload key is what the screen stores as its
		// avatar URL.
		edit.avatarView.setImageURI(photoUri);
		edit.avatarUrl = key;
	}

	@Override
	public void onProgress(long current, long total) {

	}

}
