/*
 * Finishes a room report request. Both outcomes dismiss the loading dialog; a success then tracks
 * the ReportRoom event and shows the done toast, while an error shows the failure toast. Cached
 * replies are ignored.
 */
package com.sytetec.music.ui;

import com.sytetec.music.R;
import com.sytetec.music.api.EventTracker;
import com.sytetec.music.ui.dialog.LoadingDialog;
import com.sytetec.music.ui.toast.CustomToast;
import com.sytetec.tools.rest.RestCallback;

import org.json.JSONObject;

class ReportRoomCallback implements RestCallback.OnResponseCallback {
    final Room room;

    ReportRoomCallback(Room room) {
        this.room = room;
    }

    @Override
    public void onCache(Object object) {
        handleCache((JSONObject) object);
    }

    @Override
    public void onSuccess(Object object) {
        handleSuccess((JSONObject) object);
    }

    /**
     * Errors close the dialog and show the report-failed toast; no event is tracked.
     */
    @Override
    public void onError(String msg) {
        LoadingDialog.dismiss();
        CustomToast.createToast(room, R.string.do_report_error, 0).show();
    }

    /**
     * The reply body is not read, so any reply that reaches onSuccess counts as a finished report.
     */
    public void handleSuccess(JSONObject json) {
        LoadingDialog.dismiss();
        EventTracker.getInstance().trackEventInApp("ReportRoom");
        CustomToast.createToast(room, R.string.do_report_done, 0).show();
    }

    public void handleCache(JSONObject json) {
    }
}
