/*
 * Handles the Qzone share result for the free-task list. On completion it reports the share to the
 * server through the click listener's shareCallback. On cancel or error it only dismisses the
 * loading dialog shown by the click.
 */
package com.sytetec.music.adapter;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.sytetec.music.api.ApiManager;
import com.sytetec.music.ui.dialog.LoadingDialog;

import java.util.HashMap;

class QzoneShareListener implements PlatformActionListener {
    final FreeTaskAdapter.FreeTaskClickListener holder;

    QzoneShareListener(FreeTaskAdapter.FreeTaskClickListener holder) {
        this.holder = holder;
    }

    @Override
    public void onCancel(Platform plat, int action) {
        LoadingDialog.dismiss();
    }

    @Override
    public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
        ApiManager.getInstance().shareQzoneEvent(holder.shareCallback);
    }

    @Override
    public void onError(Platform plat, int action, Throwable t) {
        LoadingDialog.dismiss();
    }
}
