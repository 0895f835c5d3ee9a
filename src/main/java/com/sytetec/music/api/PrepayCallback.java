/*
 * Handles the first step of a WeChat payment. A reply containing "id" passes that value as the
 * prepay id to PayManager.createOrder, along with the activity and item id given at construction.
 * Errors show a long toast on the activity, and cached replies are ignored.
 */
package com.sytetec.music.api;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.sytetec.music.R;
import com.sytetec.music.ui.toast.CustomToast;
import com.sytetec.tools.rest.RestCallback;

import org.json.JSONObject;

class PrepayCallback implements RestCallback.OnResponseCallback {
    final PayManager manager;
    private final Activity activity;
    private final String itemId;

    PrepayCallback(PayManager manager, Activity activity, String itemId) {
        this.manager = manager;
        this.activity = activity;
        this.itemId = itemId;
    }

    @Override
    public void onCache(Object data) {
        JSONObject jsonObject = (JSONObject) data;
        handleCache(jsonObject);
    }

    void handleCache(JSONObject data) {
    }

    @Override
    public void onError(String errorMsg) {
        CustomToast.createToast(activity, errorMsg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onSuccess(Object data) {
        JSONObject jsonObject = (JSONObject) data;
        handleResponse(jsonObject);
    }

    /**
     * A null reply, or one without "id", does nothing, and no toast is shown. If reading the id or
     * starting the next request throws, the paymoney_fail string is shown through onError.
     */
    void handleResponse(JSONObject data) {
        if(data!=null){
            if(data.has("id")){
                try {
                    String prepayid = data.getString("id");
                    manager.createOrder(activity,itemId,prepayid);
                } catch (Exception e) {
                    Log.e(PayManager.TAG, e.getMessage(), e);
                    onError(activity.getString(R.string.paymoney_fail));
                }
            }
        }
    }
}
