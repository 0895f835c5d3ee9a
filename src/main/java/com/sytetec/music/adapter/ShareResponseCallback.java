/*
 * Handles the server's answer to a reported share. A response with "valid" set to true pays the
 * "cost" to the adapter's moneyCallback, for example cost 20 becomes "20". A success toast then
 * shows and the loading dialog closes for every successful response, even when a field is missing.
 * An error only closes the dialog, and cached results are ignored.
 */
package com.sytetec.music.adapter;

import android.widget.Toast;

import com.sytetec.music.App;
import com.sytetec.music.R;
import com.sytetec.music.ui.dialog.LoadingDialog;
import com.sytetec.music.ui.toast.CustomToast;
import com.sytetec.tools.rest.RestCallback;

import org.json.JSONException;
import org.json.JSONObject;

class ShareResponseCallback implements RestCallback.OnResponseCallback {
    final FreeTaskAdapter.FreeTaskClickListener holder;

    ShareResponseCallback(FreeTaskAdapter.FreeTaskClickListener holder) {
        this.holder = holder;
    }

    public void onResult(JSONObject result) {
        try {
            if(result.has("valid") && result.getBoolean("valid")) {
                if(holder.adapter.moneyCallback != null) {
                    holder.adapter.moneyCallback.onKeySelected(result.getInt("cost") + "");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CustomToast.createToast(App.getApp(), R.string.do_share_success, Toast.LENGTH_SHORT)
                .show();
        LoadingDialog.dismiss();
    }

    public void onCacheResult(JSONObject result) {
    }

    /**
     * The raw callback hands over plain Objects, so onCache and onSuccess cast them to JSONObject
     * before use.
     */
    @Override
    public void onCache(Object result) {
        onCacheResult((JSONObject) result);
    }

    @Override
    public void onError(String message) {
        LoadingDialog.dismiss();
    }

    @Override
    public void onSuccess(Object result) {
        onResult((JSONObject) result);
    }
}
