/*
 * Receives SMS verification events for the Verify screen. A finished code request starts the
 * countdown. A finished submission either registers the account or opens ResetPwd, depending on
 * the Verify intent's action. Errors show the "detail" field parsed from the exception message.
 * Work that touches views goes through verify.runOnUiThread.
 */
package com.sytetec.music.ui;

import android.content.Intent;
import android.text.TextUtils;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.sytetec.music.api.ApiClient;
import com.sytetec.music.api.UriRouter;

import org.json.JSONException;
import org.json.JSONObject;

class SmsEventListener extends EventHandler {
    final Verify verify;

    SmsEventListener(Verify verify) {
        this.verify = verify;
    }

    @Override
    public void afterEvent(int event, int result, Object data) {
        if (result == SMSSDK.RESULT_COMPLETE) {
            if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                //获取验证码成功，开始倒计时
                verify.runOnUiThread(new VerifyStartRunnable(this));
            } else if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                //提交验证码成功
                String action = verify.getIntent().getAction();
                if("com.sytetec.music.action.actionsmsregister".equals(action)){
                    // Registration uses the mobile number and password already held by Verify, and
                    // SmsRegisterCallback handles the reply.
                    ApiClient.getInstance().register(verify.mobile, verify.password, new SmsRegisterCallback(this));
                }else if("com.sytetec.music.action.forgotpwd".equals(action)){
                    Intent intent = new Intent(verify,ResetPwd.class);
                    intent.putExtra("mobile",verify.mobile);
                    UriRouter.getInstance().startActivity(verify, intent);
                    // Verify is closed once ResetPwd starts; any other action does nothing after a
                    // verified code.
                    verify.finish();
                }
            }
        } else if (result == SMSSDK.RESULT_ERROR) {
            ((Throwable) data).printStackTrace();
            try {
                // The Throwable's message is parsed as a JSON object. If it is not one, the
                // JSONException is caught and no toast appears, and an empty "detail" also shows
                // nothing.
                JSONObject json = new JSONObject(((Throwable) data).getMessage());
                String detail = json.optString("detail");
                if (!TextUtils.isEmpty(detail)) {
                    verify.runOnUiThread(new ShowErrorRunnable(this, detail));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
