/*
 * Handles the WeChat Moments share result after FreeTaskClickListener registers it on
 * ShareManager. A result reports the share to the server through shareCallback, while an error or
 * request callback dismisses the loading dialog.
 */
package com.sytetec.music.adapter;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.sytetec.music.api.ApiManager;
import com.sytetec.music.api.ShareManager;
import com.sytetec.music.ui.dialog.LoadingDialog;

class WechatMomentsCallback implements ShareManager.ShareListener {
    final FreeTaskAdapter.FreeTaskClickListener holder;

    WechatMomentsCallback(FreeTaskAdapter.FreeTaskClickListener holder) {
        this.holder = holder;
    }

    @Override
    public void onWxResult(BaseResp result, Intent wxIntent) {
        ApiManager.getInstance().shareWechatCircleEvent(holder.shareCallback);
    }

    @Override
    public void onShareError(String errorMessage) {
        LoadingDialog.dismiss();
    }

    @Override
    public void onWxRequest(BaseResp request, Intent wxIntent) {
        LoadingDialog.dismiss();
    }
}
