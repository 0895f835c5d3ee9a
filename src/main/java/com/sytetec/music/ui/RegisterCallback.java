/*
 * Handles the reply to a phone number check made before registering. A successful reply counts as
 * the number already being registered: it dismisses the loading dialog and shows the mobile-exists
 * dialog. An error reply starts sending a verification code to the entered number instead.
 */
package com.sytetec.music.ui;

import cn.smssdk.SMSSDK;

import com.sytetec.music.api.EventTracker;
import com.sytetec.music.api.SmsManager;
import com.sytetec.music.ui.dialog.LoadingDialog;
import com.sytetec.tools.rest.RestCallback;

import org.json.JSONObject;

class RegisterCallback implements RestCallback.OnResponseCallback {
    final Register register;

    RegisterCallback(Register register) {
        this.register = register;
    }

    @Override
    public void onCache(Object object) {
        handleCache((JSONObject) object);
    }

    @Override
    public void onSuccess(Object object) {
        handleSuccess((JSONObject) object);
    }

    @Override
    public void onError(String msg) {
        EventTracker.getInstance().trackEventInApp("TouchMobileRegister");
        // The code goes out through the SMS SDK with country code 86 when the SMS manager reports
        // ready; otherwise it goes through the SMS manager's own sendCode.
        if (SmsManager.getInstance().isReady()) {
            SMSSDK.getVerificationCode("86", register.phoneInput.getInput());
        } else {
            SmsManager.getInstance().sendCode(register.phoneInput.getInput());
        }
    }

    public void handleSuccess(JSONObject json) {
        LoadingDialog.dismiss();
        register.showMobileExistDialog(register.phoneInput.getInput());
    }

    public void handleCache(JSONObject json) {
    }
}
