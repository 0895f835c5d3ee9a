/*
 * Handles the reply to registering an account after SMS verification. A reply carrying "username"
 * opens Profile with that username. Anything else goes through onError, which logs the failure and
 * shows a verify-failure toast. Verify is finished on every onSuccess path.
 */
package com.sytetec.music.ui;

import android.content.Intent;
import android.widget.Toast;

import com.sytetec.music.R;
import com.sytetec.music.api.UriRouter;
import com.sytetec.music.common.Logger;
import com.sytetec.music.ui.toast.CustomToast;
import com.sytetec.tools.rest.RestCallback;

import org.json.JSONException;
import org.json.JSONObject;

class SmsRegisterCallback implements RestCallback.OnResponseCallback {
    final SmsEventListener smsEventListener;

    SmsRegisterCallback(SmsEventListener smsEventListener) {
        this.smsEventListener = smsEventListener;
    }

    public void handleRegisterSuccess(JSONObject response) {
        // The profile tip is shown before the reply is checked, so it also appears when the reply
        // then turns out to be a failure.
        CustomToast.createToast(smsEventListener.verify, R.string.reg_edit_profile_tips, Toast.LENGTH_SHORT, true).show();
        if(response!=null && response.has("username")){
            //注册成功后 跳转到 用户信息页面提交用户信息
            Intent editIntent = new Intent(smsEventListener.verify, Profile.class);
            try {
                editIntent.putExtra("username", response.getString("username"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            UriRouter.getInstance().startActivity(smsEventListener.verify, editIntent);
        }else{
            // Routing through onError reuses its log and toast; String.valueOf keeps a null
            // response from throwing, giving "User info failed...null".
            onError("User info failed..."+String.valueOf(response));
        }
        // Runs whether or not the username was present, so a failed reply also closes Verify; a
        // direct onError call leaves it open.
        smsEventListener.verify.finish();
    }

    public void handleCacheResult(JSONObject result) {
    }

    @Override
    public void onCache(Object cacheStr) {
        this.handleCacheResult((JSONObject) cacheStr);
    }

    @Override
    public void onError(String errorMsg) {
        Logger.error("Mobile Register failed... " + errorMsg);
        CustomToast.createToast(smsEventListener.verify, R.string.verify_fail_text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(Object result) {
        this.handleRegisterSuccess((JSONObject) result);
    }
}
