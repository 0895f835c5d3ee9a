/*
 * Drives third-party sign-in and WeChat account binding. QZone and Sina Weibo go through ShareSDK:
 * a ShareListener for the login is stored, the platform is authorized with this manager as its
 * action listener, and the three callbacks forward to that listener. WeChat runs as a chain.
 * sendWxAuthRequest sends a request tagged with appScope, and the returned intent goes to
 * handleWxAuthIntent or handleWxBindIntent. The code is traded for a token, the token is traded
 * for user info, and the user info ends in loginWithServer or bindServer. One lazily created
 * instance holds the share listener, the login listener and a Volley queue.
 */
package com.sytetec.music.api;

import android.content.Context;
import android.content.Intent;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.sytetec.music.App;
import com.sytetec.music.ui.Home;
import com.sytetec.music.ui.dialog.LoadingDialog;
import com.sytetec.music.wechat.WechatManager;
import com.sytetec.music.wechat.WechatManager.WechatAction;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WxLoginManager implements PlatformActionListener {

    /**
     * Created on the first getInstance call. The constructor is private, so all state lives in
     * this one object.
     */
    static WxLoginManager instance;

    private WxLoginManager() {
    }

    public static WxLoginManager getInstance() {
        if (instance == null) {
            instance = new WxLoginManager();
        }
        return instance;
    }

    /**
     * Set through setLoginListener. WxTokenResponseListener calls it when a token arrives and when
     * reading the token or requesting user info fails.
     */
    public interface WxLoginListener {
        void onAccessTokenReceived();

        void onUserInfoError(JSONObject res, Throwable tr);
    }

    /**
     * 获取accessToken
     */
    private void requestAccessToken(String code,
            Response.Listener<JSONObject> listener) {
        // The one-time code from the auth response, together with the app id and secret from
        // WechatManager, is exchanged for an access token and openid.
        StringBuilder url = new StringBuilder()
                .append("https://api.weixin.qq.com/sns/oauth2/access_token?")
                .append("appid=").append(WechatManager.appId).append("&")
                .append("secret=").append(WechatManager.appSecret).append("&")
                .append("code=").append(code).append("&")
                .append("grant_type=authorization_code");

        // The string body is parsed by WxAccessTokenStringListener before it reaches the given
        // listener. Failures go only to WxErrorListener.
        StringRequest request = new StringRequest(url.toString(),
                new WxAccessTokenStringListener(this, listener),
                new WxErrorListener(this));
        getRequestQueue().add(request);
    }

    /**
     * 获取微信用户信息
     */
    void requestUserInfo(String accessToken, String openId,
            Response.Listener<JSONObject> listener) {
        StringBuilder url = new StringBuilder()
                .append("https://api.weixin.qq.com/sns/userinfo?")
                .append("access_token=").append(accessToken).append("&")
                .append("openid=").append(openId);
        // The access token is passed to WxUserInfoListener as well as placed in the URL, and the
        // caller's listener travels on to receive the final result.
        StringRequest request = new StringRequest(url.toString(),
                new WxUserInfoListener(this, accessToken, listener),
                new WxLoginErrorListener(this));
        getRequestQueue().add(request);
    }

    /**
     * Created on first use from the application context, so it does not hold any activity. Both
     * WeChat requests share it.
     */
    private RequestQueue requestQueue;

    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(App.getApp());
        }
        return requestQueue;
    }

    /**
     * Replaced by each QZone or Weibo login. Only the latest listener receives the ShareSDK
     * callbacks below, so if two logins overlap, both report to the second one.
     */
    ShareListener shareListener;

    public void loginWithSinaWeibo(Context context) {
        // The listener is set before authorizing so that it is already in place when ShareSDK
        // calls back.
        getInstance().setShareListener(new WeiboLoginListener(this, context));
        getInstance().authorizePlatform(context, SinaWeibo.NAME);
    }

    public void authorizePlatform(Context context, String platformName) {
        authorizePlatformWithSso(context, platformName, true);
    }

    public void authorizePlatformWithSso(Context context, String platformName,
            boolean useSso) {
        // Registers this manager as the action listener so results come back through onComplete,
        // onCancel or onError. useSso is negated before it is passed to SSOSetting.
        Platform plat = ShareSDK.getPlatform(context, platformName);
        plat.setPlatformActionListener(this);
        plat.SSOSetting(!useSso);
        plat.authorize();
    }

    public void handleWxAuthIntent(Intent data) {
        handleWxAuth(data, new WxLoginResponseListener(this));
    }

    public void handleWxAuth(Intent data,
            Response.Listener<JSONObject> listener) {
        // Rebuilds the WeChat auth response from the intent extras. The state must equal the
        // appScope set in sendWxAuthRequest; otherwise the intent is ignored and no listener is
        // called.
        SendAuth.Resp resp = new SendAuth.Resp(data.getExtras());
        // 解析获取code
        if (resp.state.equals(WechatManager.appScope)) {
            // The given listener is wrapped twice. WxAccessTokenStringListener parses the token
            // body, and WxTokenResponseListener uses the token to request user info for the given
            // listener.
            requestAccessToken(resp.code, new WxTokenResponseListener(this,
                    listener));
        }
    }

    public void setShareListener(ShareListener shareListener) {
        this.shareListener = shareListener;
    }

    WxLoginListener loginListener;

    public void setLoginListener(WxLoginListener listener) {
        this.loginListener = listener;
    }

    public void sendWxAuthRequest(WechatAction action) {
        // The false argument turns off signature checking for this API instance.
        IWXAPI api = WXAPIFactory.createWXAPI(App.getApp(),
                WechatManager.appId, false);
        api.registerApp(WechatManager.appId);
        // The action is recorded in WechatManager before the request goes out, so it is set before
        // any reply can arrive.
        WechatManager.getInstance().setPendingAction(action);

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo"; // 用于获取用户信息
        req.state = WechatManager.appScope; // 自定义状态，回调时用于比对
        api.sendReq(req);
    }

    /**
     * Mirrors PlatformActionListener without the action code and result map. The overrides at the
     * end of this class drop those before forwarding.
     */
    public static interface ShareListener {
        public void onError2(Platform p, Throwable t);

        public void onComplete2(Platform p);

        void onCancel2(Platform p);
    }

    public void loginWithServer(JSONObject userinfo) {
        try {
            // The user info must contain unionid, nickname and access_token. If any of them is
            // missing, the JSONException is printed and no login request is sent.
            ApiClient.getInstance().loginWechat(userinfo.getString("unionid"),
                    userinfo.getString("nickname"),
                    userinfo.getString("access_token"), userinfo,
                    new WxLoginCallback(this));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void loginWeChat() {
        sendWxAuthRequest(WechatAction.WXLOGIN);
    }

    public void loginWithQZone(Context context) {
        getInstance().setShareListener(new QqLoginListener(this, context));
        getInstance().authorizePlatform(context, QZone.NAME);
    }

    public void handleWxBindIntent(Intent data) {
        handleWxAuth(data, new WxBindResponseListener(this));
    }

    public void bindServer(JSONObject userinfo) {
        try {
            // Reads the same three fields as loginWithServer. A missing field means no bind
            // request is sent.
            ApiClient.getInstance().bindWechat(userinfo.getString("unionid"),
                    userinfo.getString("nickname"),
                    userinfo.getString("access_token"), userinfo,
                    new WxBindCallback(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void bindWeChat() {
        sendWxAuthRequest(WechatAction.WXBIND);
    }

    /**
     * Records a TouchWechatLogin event first, then starts the WeChat auth request through
     * loginWeChat.
     */
    public void onWechatLoginClicked(Context context) {
        EventTracker.getInstance().trackEventInApp("TouchWechatLogin");
        WxLoginManager.getInstance().loginWeChat();
    }

    /**
     * Shared by the QQ and Weibo login response listeners. It opens Home and then closes the
     * loading dialog.
     */
    public void onLoginSuccess() {
        UriRouter.getInstance().startActivity(Home.class);
        LoadingDialog.dismiss();
    }

    /**
     * The three local steps share one try, so if one throws, the steps after it are skipped, but
     * the server logout below still runs. The callback passed to it is null.
     */
    public void logout() {
        try {
            PushManager.getInstance().unregister();
            UserManager.getInstance().setUser((String) null);
            RoomManager.getInstance().setMuted(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ApiClient.getInstance().logout(null);
    }

    @Override
    public void onCancel(Platform platform, int action) {
        // Each ShareSDK callback forwards only when a share listener has been set; with none, the
        // result is dropped.
        if (shareListener != null) {
            shareListener.onCancel2(platform);
        }
    }

    @Override
    public void onComplete(Platform platform, int action,
            HashMap<String, Object> res) {
        if (shareListener != null) {
            shareListener.onComplete2(platform);
        }
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        if (shareListener != null) {
            shareListener.onError2(platform, throwable);
        }
    }
}
