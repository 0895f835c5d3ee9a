/*
 * Closes the loading dialog after a topic report request and tells the user the outcome with a
 * toast. A successful report is also logged as an in-app event.
 */
package com.sytetec.music.ui;

import android.widget.Toast;

import com.sytetec.music.R;
import com.sytetec.music.api.EventTracker;
import com.sytetec.music.ui.dialog.LoadingDialog;
import com.sytetec.music.ui.toast.CustomToast;
import com.sytetec.tools.rest.RestCallback;

import org.json.JSONObject;

class ReportTopicCallback implements RestCallback.OnResponseCallback {
    final Topic topic;

    ReportTopicCallback(Topic myTopic) {
        topic = myTopic;
    }

    public void handleReportSuccess(JSONObject response) {
        // Success does not look at the reply body, so any delivered response counts as a completed
        // report.
        LoadingDialog.dismiss();
        EventTracker.getInstance().trackEventInApp("ReportTopic");
        CustomToast.createToast(topic, R.string.do_report_done, Toast.LENGTH_SHORT).show();
    }

    public void handleCache(JSONObject cache) {
    }

    @Override
    public void onCache(Object cache) {
        handleCache((JSONObject) cache);
    }

    @Override
    public void onError(String error) {
        LoadingDialog.dismiss();
        CustomToast.createToast(topic, R.string.do_report_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(Object response) {
        handleReportSuccess((JSONObject) response);
    }
}
