/*
 * REST callback for a topic report. Success dismisses the loading dialog and shows the done toast
 * without reading the reply, errors dismiss it and show the error toast, and cache results are
 * ignored.
 */
package com.sytetec.music.ui;

import android.widget.Toast;

import com.sytetec.music.R;
import com.sytetec.music.ui.dialog.LoadingDialog;
import com.sytetec.music.ui.toast.CustomToast;
import com.sytetec.tools.rest.RestCallback;

import org.json.JSONObject;

class TopicReportCallback implements RestCallback.OnResponseCallback {
    final TopicList topicList;

    TopicReportCallback(TopicList topicList) {
        this.topicList = topicList;
    }

    public void handleReportSuccess(JSONObject response) {
        LoadingDialog.dismiss();
        CustomToast.createToast(topicList, R.string.do_report_done, Toast.LENGTH_SHORT).show();
    }

    public void handleCacheResult(JSONObject result) {
    }

    /**
     * The cast runs before the empty handler, so a cached value that is not a JSONObject throws
     * ClassCastException here.
     */
    @Override
    public void onCache(Object cacheStr) {
        this.handleCacheResult((JSONObject) cacheStr);
    }

    @Override
    public void onError(String errorMsg) {
        LoadingDialog.dismiss();
        CustomToast.createToast(topicList, R.string.do_report_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(Object result) {
        this.handleReportSuccess((JSONObject)result);
    }
}
