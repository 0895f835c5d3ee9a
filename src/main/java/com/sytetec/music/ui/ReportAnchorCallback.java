/*
 * REST callback for reporting an anchor. Any success reply dismisses the loading dialog, tracks
 * "ReportAnchor" and shows the done toast, while an error dismisses the dialog and shows the error
 * toast. Cache results are ignored.
 */
package com.sytetec.music.ui;

import android.widget.Toast;

import com.sytetec.music.R;
import com.sytetec.music.api.EventTracker;
import com.sytetec.music.ui.dialog.LoadingDialog;
import com.sytetec.music.ui.toast.CustomToast;
import com.sytetec.tools.rest.RestCallback;

import org.json.JSONObject;

class ReportAnchorCallback implements RestCallback.OnResponseCallback {
    final Anchor anchor;

    ReportAnchorCallback(Anchor anchor) {
        this.anchor = anchor;
    }

    /**
     * The response body is not read, so reaching onSuccess at all counts as a finished report,
     * even with a null reply.
     */
    public void handleReportSuccess(JSONObject response) {
        LoadingDialog.dismiss();
        EventTracker.getInstance().trackEventInApp("ReportAnchor");
        CustomToast.createToast(anchor, R.string.do_report_done, Toast.LENGTH_SHORT).show();
    }

    public void handleCacheResult(JSONObject result) {
    }

    @Override
    public void onCache(Object cacheStr) {
        this.handleCacheResult((JSONObject) cacheStr);
    }

    @Override
    public void onError(String errorMsg) {
        LoadingDialog.dismiss();
        CustomToast.createToast(anchor, R.string.do_report_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(Object result) {
        this.handleReportSuccess((JSONObject)result);
    }
}
