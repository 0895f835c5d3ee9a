/*
 * Handles the result of posting a new impression. Success closes the loading dialog, clears the
 * input and adds the returned tag to the info panel. An error closes the dialog and picks a
 * message from the error body.
 */
package com.sytetec.music.ui;

import android.widget.Toast;

import com.sytetec.music.R;
import com.sytetec.music.ui.dialog.LoadingDialog;
import com.sytetec.music.ui.toast.CustomToast;
import com.sytetec.tools.rest.RestCallback;

import org.json.JSONException;
import org.json.JSONObject;

class ImpressPostCallback implements RestCallback.OnResponseCallback {

    final Impress.InputPanel holder;

    ImpressPostCallback(Impress.InputPanel holder) {
        this.holder = holder;
    }

    public void handleCache(JSONObject cache) {

    }

    public void handleResponse(JSONObject response) {
        LoadingDialog.dismiss();
        holder.inputView.setText("");
        if (response != null) {
            holder.impress.infoPanel.addTag(response);
        }
    }

    @Override
    public void onCache(Object data) {
        handleCache((JSONObject) data);
    }

    @Override
    public void onError(String error) {
        LoadingDialog.dismiss();
        try {
            // The error string is parsed as a JSON object. Errno 5003 opens the not-bigfans
            // dialog, while 5004 and 5110 each show their own toast. Any other errno, a body
            // without errno, or text that is not JSON falls through to the generic failure toast.
            JSONObject e = new JSONObject(error);
            if(e.has("errno")) {
                int errno = e.getInt("errno");
                if(errno == 5003) {
                    holder.showNotBigfansDialog();
                    return;
                } else if(errno == 5004) {
                    CustomToast.createToast(holder.context, R.string.impress_too_many, Toast.LENGTH_SHORT).show();
                    return;
                } else if(errno == 5110) {
                    CustomToast.createToast(holder.context, R.string.prohibit_word, Toast.LENGTH_LONG).show();
                    return;
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        CustomToast.createToast(holder.context, R.string.impress_fail, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(Object data) {
        handleResponse((JSONObject) data);
    }
}
