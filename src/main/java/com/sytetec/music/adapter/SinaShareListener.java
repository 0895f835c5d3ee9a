/*
 * Handles the Weibo share result. A completed share is reported to the server through the click
 * listener's shareCallback; cancel and error are not handled here.
 */
package com.sytetec.music.adapter;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.sytetec.music.api.ApiManager;

import java.util.HashMap;

class SinaShareListener implements PlatformActionListener {
    final FreeTaskAdapter.FreeTaskClickListener holder;

    SinaShareListener(FreeTaskAdapter.FreeTaskClickListener holder) {
        this.holder = holder;
    }

    @Override
    public void onCancel(Platform plat, int action) {

    }

    @Override
    public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
        ApiManager.getInstance().shareWeiboEvent(holder.shareCallback);
    }

    @Override
    public void onError(Platform plat, int action, Throwable t) {

    }
}
