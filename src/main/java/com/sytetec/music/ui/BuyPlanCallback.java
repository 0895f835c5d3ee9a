/*
 * Handles the reply to buying a VIP plan from the Vip screen. A successful reply's "score" and
 * "expired_time" are saved as string preferences, a success toast shows, the header rebinds the
 * user info, and the purchase is tracked under the plan's name. On error the message is parsed as
 * JSON: errno 5003 shows purchase_vip_fail and opens PayMoney, and anything else shows the generic
 * failure toast.
 */
package com.sytetec.music.ui;

import android.content.Intent;
import android.widget.Toast;

import com.sytetec.music.R;
import com.sytetec.music.api.EventTracker;
import com.sytetec.music.api.UriRouter;
import com.sytetec.music.api.UserManager;
import com.sytetec.music.ui.dialog.LoadingDialog;
import com.sytetec.music.ui.toast.CustomToast;
import com.sytetec.tools.rest.RestCallback;

import org.json.JSONException;
import org.json.JSONObject;

class BuyPlanCallback implements RestCallback.OnResponseCallback {
    final Vip vip;
    /**
     * The selected plan, kept so its "name" can be passed to EventTracker after a successful
     * purchase.
     */
    private final JSONObject item;

    BuyPlanCallback(Vip vip, JSONObject item) {
        this.vip = vip;
        this.item = item;
    }

    public void handleBuySuccess(JSONObject response) {
        LoadingDialog.dismiss();
        if(response!=null){
            try {
                // The steps run in order, so if "expired_time" is missing, "score" is already
                // saved when the catch shows vip_buy_fail.
                UserManager.getInstance().saveStringPreference("score", response.getString("score"));
                UserManager.getInstance().saveStringPreference("expired_time",response.getString("expired_time"));
                CustomToast.createToast(vip, R.string.vip_buy_success, Toast.LENGTH_SHORT).show();
                vip.headerView.bindUserInfo();
                EventTracker.getInstance().trackVipBuySuccess(item.getString("name"));
            } catch (JSONException e) {
                e.printStackTrace();
                CustomToast.createToast(vip, R.string.vip_buy_fail, Toast.LENGTH_SHORT).show();
            }
        }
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
        //余额不足
        try {
            // An errorMsg that is not JSON throws here, is caught, and falls through to the
            // generic failure toast.
            JSONObject jsonObject = new JSONObject(errorMsg);
            if(jsonObject.has("errno") && jsonObject.getInt("errno") == 5003){
                CustomToast.createToast(vip, R.string.purchase_vip_fail, Toast.LENGTH_SHORT).show();
                UriRouter.getInstance().startActivity(vip, new Intent(vip, PayMoney.class));
                // Returning skips the generic toast, so the errno 5003 case shows only its own
                // message.
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CustomToast.createToast(vip, R.string.vip_buy_fail, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(Object result) {
        this.handleBuySuccess((JSONObject) result);
    }
}
