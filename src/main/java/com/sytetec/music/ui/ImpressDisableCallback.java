/*
 * Completes a request made for a given array of impression tags. Success closes the loading dialog
 * and removes those tags from the info panel without reading the response body. An error closes
 * the dialog and shows a short failure toast.
 */
package com.sytetec.music.ui;

import android.widget.Toast;

import com.sytetec.music.R;
import com.sytetec.music.ui.dialog.LoadingDialog;
import com.sytetec.music.ui.toast.CustomToast;
import com.sytetec.tools.rest.RestCallback;

import org.json.JSONArray;
import org.json.JSONObject;

class ImpressDisableCallback implements RestCallback.OnResponseCallback {

    final Impress.InfoPanel holder;
    /**
     * The tags the request was sent for. They are removed only after a success result arrives.
     */
    private final JSONArray array;

    ImpressDisableCallback(Impress.InfoPanel holder, JSONArray array) {
        this.holder = holder;
        this.array = array;
    }

    public void handleCache(JSONObject cache) {

    }

    public void handleResponse(JSONObject response) {
        LoadingDialog.dismiss();
        holder.removeTags(array);
    }

    @Override
    public void onCache(Object data) {
        handleCache((JSONObject) data);
    }

    @Override
    public void onError(String error) {
        LoadingDialog.dismiss();
        CustomToast.createToast(holder.context, R.string.impress_disable_fail, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(Object data) {
        handleResponse((JSONObject) data);
    }
}
