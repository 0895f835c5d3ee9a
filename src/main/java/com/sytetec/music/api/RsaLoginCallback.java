/*
 * Carries out the second half of an RSA login. The success reply of a key request must hold
 * "public_key" and "key_version". The password given at construction is then RSA-encrypted with
 * that key and posted to loginUrl with the mobile, the device id and the key version. The reply to
 * that post goes to apiClient.loginCallback(delegate). Errors go straight to the delegate, which
 * must be non-null, and cached replies are ignored.
 */
package com.sytetec.music.api;

import com.sytetec.music.App;
import com.sytetec.tools.rest.RestCallback;
import com.sytetec.tools.rest.RestParameter;
import com.sytetec.utils.encrypt.RSA;

import org.json.JSONException;
import org.json.JSONObject;

class RsaLoginCallback implements RestCallback.OnResponseCallback {
    final ApiClient apiClient;
    private final RestCallback.OnResponseCallback delegate;
    private final String loginUrl;
    private final String mobile;
    private final String password;

    RsaLoginCallback(ApiClient apiClient, String password, String mobile, String loginUrl, RestCallback.OnResponseCallback delegate) {
        this.apiClient = apiClient;
        this.password = password;
        this.mobile = mobile;
        this.loginUrl = loginUrl;
        this.delegate = delegate;
    }

    @Override
    public void onCache(Object data) {
        JSONObject object = (JSONObject) data;
        handleCache(object);
    }

    void handleCache(JSONObject data) {
    }

    @Override
    public void onError(String errorMsg) {
        delegate.onError(errorMsg);
    }

    @Override
    public void onSuccess(Object data) {
        JSONObject object = (JSONObject) data;
        sendEncryptedLogin(object);
    }

    void sendEncryptedLogin(JSONObject data) {
        // A reply that lacks either field ends here without any call to the delegate, so the
        // caller gets neither success nor error.
        if (data.has("public_key") && data.has("key_version")) {
            String public_key = null;
            String key_version = null;
            try {
                public_key = data.getString("public_key");
                key_version = data.getString("key_version");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // rsa加密
            String pwd = public_key.replace("\\\n", "");
            pwd = RSA.encrypt(password, pwd);

            RestParameter parameter = new RestParameter();
            parameter.add("mobile", mobile);
            parameter.add("password", pwd);
            parameter.add("client_id", App.getApp().getDeviceId_2());
            parameter.add("key_version", key_version);
            ApiClient.client.doPost(loginUrl, parameter, apiClient.loginCallback(delegate));
        }
    }
}
