/*
 * Upload listener for an album photo on the Anchor screen. Once the upload reports its key,
 * albumSection.loadAlbumCover is called with that key, and the progress and completion callbacks
 * do nothing. An upload error dismisses the loading dialog and shows an error toast.
 */
package com.sytetec.music.ui;

import android.widget.Toast;

import com.qiniu.rs.UploadTaskExecutor;
import com.sytetec.music.R;
import com.sytetec.music.callback.UploadListener;
import com.sytetec.music.ui.dialog.LoadingDialog;
import com.sytetec.music.ui.toast.CustomToast;

class PhotoUploadListener implements UploadListener{
    final Anchor anchor;

    PhotoUploadListener(Anchor anchor) {
        this.anchor = anchor;
    }

    @Override
    public void onProgress(long current, long total) {

    }

    @Override
    public void onKey(String key) {
        anchor.albumSection.loadAlbumCover(key);
    }

    @Override
    public void onComplete(UploadTaskExecutor task, String key) {

    }

    @Override
    public void onError(int errorCode, String soure) {
        LoadingDialog.dismiss();
        CustomToast.createToast(anchor, R.string.upload_photo_error, Toast.LENGTH_SHORT).show();
    }
}
