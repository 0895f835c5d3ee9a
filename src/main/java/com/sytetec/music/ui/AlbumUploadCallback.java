/*
 * Upload listener for the Album screen. A failed upload hides the loading dialog and shows a short
 * error toast. Completion and progress reports are ignored.
 */
package com.sytetec.music.ui;

import com.qiniu.rs.UploadTaskExecutor;
import com.sytetec.music.R;
import com.sytetec.music.callback.UploadListener;
import com.sytetec.music.ui.dialog.LoadingDialog;
import com.sytetec.music.ui.toast.CustomToast;

class AlbumUploadCallback implements
		UploadListener {

	final Album album;

	AlbumUploadCallback(Album album) {
		this.album = album;
	}

	@Override
	public void onComplete(UploadTaskExecutor executor, String result) {

	}

	@Override
	public void onError(int code, String message) {
		// 上传失败
		LoadingDialog.dismiss();
		CustomToast.createToast(album, R.string.upload_photo_error, 0).show();
	}

	@Override
	public void onKey(String key) {
		// The uploaded file's key is handed straight to the album, which loads it.
		album.loadAlbum(key);
	}

	@Override
	public void onProgress(long current, long total) {

	}

}
