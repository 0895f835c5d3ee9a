/*
 * Links the file upload to the voice-sign API for Record2. When the upload returns a key, sends
 * that key with the owner's elapsedSeconds to uploadVoiceSign, whose reply goes to
 * Record2UploadCallback. An upload error closes the loading dialog and shows a toast.
 */
package com.sytetec.music.ui;

import com.qiniu.rs.UploadTaskExecutor;
import com.sytetec.music.R;
import com.sytetec.music.api.ApiClient;
import com.sytetec.music.callback.UploadListener;
import com.sytetec.music.ui.dialog.LoadingDialog;
import com.sytetec.music.ui.toast.CustomToast;

class Record2UploadListener implements UploadListener {

	final Record2 owner;

	Record2UploadListener(Record2 owner) {
		this.owner = owner;
	}

	@Override
	public void onProgress(long uploaded, long total) {
	}

	@Override
	public void onKey(String key) {
		ApiClient.getInstance().uploadVoiceSign(key, owner.elapsedSeconds,
				new Record2UploadCallback(this));
	}

	@Override
	public void onComplete(UploadTaskExecutor task, String key) {
	}

	@Override
	public void onError(int errorCode, String msg) {
		LoadingDialog.dismiss();
		CustomToast.createToast(owner, R.string.record_audio_upload_error,
				0).show();
	}

}
