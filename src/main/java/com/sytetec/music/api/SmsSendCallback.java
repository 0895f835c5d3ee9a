/*
 * Turns the reply to ApiClient.sendSmsCode into an afterEvent call on SmsManager's locally held
 * handler. That handler is null when SMSSDK holds the handlers, and then nothing is reported.
 * Event 2 with result -1 signals success; result 0 with a fixed text signals failure.
 */
package com.sytetec.music.api;

import com.sytetec.tools.rest.RestCallback;

import org.json.JSONException;
import org.json.JSONObject;

class SmsSendCallback implements RestCallback.OnResponseCallback {
    final SmsManager owner;

    SmsSendCallback(SmsManager parent) {
        this.owner = parent;
    }

    public void handleResponse(JSONObject paramJSONObject) {
        try {
            // Success needs errno present and equal to 0. Any other reply, including null or a
            // non-numeric errno, falls through to the failure event.
            if ((paramJSONObject != null) && (paramJSONObject.has("errno")) && (paramJSONObject.getInt("errno") == 0) && (owner.handler != null)) {
                owner.handler.afterEvent(2, -1, owner.new SmsException("短信验证码已发送，请注意查收"));
                return;
            }
        } catch (JSONException localJSONException) {
            localJSONException.printStackTrace();
        }
        if (owner.handler != null) {
            owner.handler.afterEvent(2, 0, owner.new SmsException("出错了..."));
        }
    }

    public void handleCache(JSONObject paramJSONObject) {
    }

    @Override
    public void onCache(Object paramObject) {
        handleCache((JSONObject) paramObject);
    }

    @Override
    public void onError(String paramString) {
        // A transport error reports the same failure event as a rejected reply.
        if (owner.handler != null) {
        	owner.handler.afterEvent(2, 0, owner.new SmsException("出错了..."));
        }
    }

    @Override
    public void onSuccess(Object paramObject) {
        handleResponse((JSONObject) paramObject);
    }

}
