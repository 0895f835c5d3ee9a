/*
 * Sends every network request the app makes through one shared RestClient, and hands each response
 * to a callback supplied by the caller. getInstance lazily creates the single ApiClient and, on
 * that first call only, configures the static client with the base URL, the debug flag and a
 * default CommonHeader. The header is built from the app key and secret, the app's version name,
 * the stored user's credentials and API version "1". Each endpoint method fills a RestParameter,
 * picks GET or POST and a path relative to that base URL, and passes along either the caller's
 * callback or a wrapper built with this instance. The mobile login, password change and
 * registration calls first fetch "publickey/" and let RsaLoginCallback carry the phone number,
 * password and target path onward. Instances exist only through getInstance, so the static client
 * is always configured before any instance method runs.
 */
package com.sytetec.music.api;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;

import com.sytetec.music.App;
import com.sytetec.music.common.Logger;
import com.sytetec.music.common.UrlConfig;
import com.sytetec.tools.rest.RestCallback;
import com.sytetec.tools.rest.RestClient;
import com.sytetec.tools.rest.RestParameter;
import com.sytetec.tools.rest.header.CommonHeader;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {

	/**
	 * Rows per page for getCharmRank, getNewcomerRank and getTreasureRank, which send it as
	 * api.size instead of taking a size argument; because it is public, static and mutable,
	 * changing it changes all three at once (20 gives api.size="20").
	 */
	public static int pageSize = 20;

	/**
	 * Private, so getInstance is the only way to obtain an instance, and that guarantees the
	 * static client below has been configured first.
	 */
	private ApiClient() {
	}

	/**
	 * Stays null until the first getInstance call; after that the same object is returned for the
	 * life of the process.
	 */
	static ApiClient instance = null;
	/**
	 * Static and shared by every endpoint method and by getClient; it is assigned only inside
	 * getInstance's first-call branch, so its default header reflects the state at that moment.
	 */
	static RestClient client;
	/**
	 * The no-argument Handler constructor binds to the Looper of the constructing thread and
	 * throws if that thread has none, so the first getInstance call must come from a thread with a
	 * Looper, such as the main thread.
	 */
	Handler handler = new Handler();
	static String TAG = ApiClient.class.getName();

	/**
	 * Returns the singleton, building and configuring the shared client on the first call; later
	 * calls skip all of the setup and return the existing object unchanged.
	 */
	public static ApiClient getInstance() {

		// Check-then-create: everything inside this block runs only while instance is still null,
		// so settings read here (URL, debug flag, credentials) are read once.
		if (instance == null) {
			instance = new ApiClient();
			client = new RestClient(App.getApp(), null);
			client.setRestHost(UrlConfig.apiBaseUrl);
			client.setDebug(UrlConfig.debugMode);
			// Key and secret come from the application object and are fixed into the default
			// header for every later request.
			CommonHeader header = new CommonHeader(App.getApp().getKey(), App
					.getApp().getSecret());
			// Reads this app's own package info to put its versionName into the header; if the
			// lookup throws, the trace is printed and setup goes on without that value.
			try {
				PackageInfo info = App.getApp().getPackageManager()
						.getPackageInfo(App.getApp().getPackageName(), 0);
				header.setRestHeaderSchema(info.versionName);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			// User credentials go into the header only when a user is logged in and has stored
			// info; otherwise the header carries just the app-level fields.
			if (UserManager.getInstance().isLoggedIn()) {
				JSONObject user = UserManager.getInstance().getUserInfo();
				if (user != null) {
					try {
						// All three getString calls are evaluated before setRestHeaderParams runs,
						// so a missing salt, pwd or username throws before the call and none of
						// the three is set; the catch below then lets setup continue.
						header.setRestHeaderParams(user.getString("salt"),
								user.getString("pwd"),
								user.getString("username"));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// API version "1" is set on every path through this block, logged in or not.
			header.setRestHeaderApiVersion("1");
			// Installed last so the default header already holds every field set above.
			client.setDefaultHeader(header);
		}

		return instance;
	}

	/**
	 * Wraps the caller's callback in ProfileUpdateCallback together with this instance; only
	 * updateProfile uses it.
	 */
	private RestCallback.OnResponseCallback<JSONObject> profileCallback(
			final RestCallback.OnResponseCallback<JSONObject> respCb) {
		return new ProfileUpdateCallback(this, respCb);
	}

	/**
	 * Package-visible rather than private, so other classes in this package can reuse it; inside
	 * this class loginQq, loginWechat, bindWechat and loginSina pass their callbacks through it.
	 */
	final RestCallback.OnResponseCallback<JSONObject> loginCallback(
			final RestCallback.OnResponseCallback<JSONObject> respCb) {
		return new LoginCallback(this, respCb);
	}

	/**
	 * Wraps the caller's callback in UserInfoCallback with this instance; only getUserInfo uses
	 * it.
	 */
	private RestCallback.OnResponseCallback<JSONObject> userCallback(
			final RestCallback.OnResponseCallback<JSONObject> respCb) {
		return new UserInfoCallback(this, respCb);
	}

	/**
	 * 先获取公钥，再向 requestUri 发送手机号和密码
	 */
	private void requestPublicKey(
			final String requestUri,
			final String phoneNumber,
			final String password,
			final RestCallback.OnResponseCallback<JSONObject> jsonCallback) {
		// Issues only the public-key GET with no parameters; the request to requestUri is not sent
		// here but is left to RsaLoginCallback, which receives password before phoneNumber, so
		// that argument order must be kept.
		client.doGet("publickey/", null, new RsaLoginCallback(this, password,
				phoneNumber, requestUri, jsonCallback));
	}

	/**
	 * 登录手机
	 * 
	 * @param phoneNumber
	 * @param password
	 * @param callback
	 */
	public void loginMobile(final String phoneNumber, final String password,
			final RestCallback.OnResponseCallback<JSONObject> callback) {
		// Differs from changePassword and register only in this path; all three share the
		// public-key flow.
		final String requestUri = "login/mobile/";
		requestPublicKey(requestUri, phoneNumber, password, callback);
	}

	/**
	 * 修改密码
	 * 
	 * @param phoneNumber
	 *            电话号码
	 * @param password
	 *            密码
	 * @param callback
	 *            回调
	 */
	public void changePassword(final String phoneNumber, final String password,
			final RestCallback.OnResponseCallback<JSONObject> callback) {
		// Same public-key flow as loginMobile, aimed at the password-change path.
		final String requestUri = "changepassword/";
		requestPublicKey(requestUri, phoneNumber, password, callback);
	}

	/**
	 * 发送短信验证码
	 * 
	 * @param phoneNumber
	 * @param callback
	 */
	public void sendSmsCode(final String phoneNumber,
			final RestCallback.OnResponseCallback<JSONObject> callback) {
		RestParameter params = new RestParameter();
		params.add("mobile", phoneNumber);
		// Uses the four-argument doGet with false, the same form getPlaylist uses; other GETs in
		// this class use the three-argument form.
		client.doGet("sms/getcode/", params, callback, false);
	}

	/**
	 * 验证短信验证码
	 * 
	 * @param pin
	 * @param phoneNumber
	 * @param callback
	 */
	public void checkSmsCode(String pin, String phoneNumber,
			final RestCallback.OnResponseCallback<JSONObject> callback) {
		RestParameter params = new RestParameter();
		params.add("code", pin);
		params.add("mobile", phoneNumber);
		// Code and mobile are both sent as given, with no empty check.
		client.doPost("sms/checkcode/", params, callback);
	}

	/**
	 * 检查手机号是否存在
	 * 
	 * @param mobile
	 *            手机号
	 * @param callback
	 *            回调
	 */

	public void checkMobile(String mobile,
			final RestCallback.OnResponseCallback<JSONObject> callback) {
		RestParameter params = new RestParameter();
		params.add("mobile", mobile);
		// The response reaches the caller through ExistenceCallback, built with this instance, not
		// directly.
		final RestCallback.OnResponseCallback<JSONObject> wrapCallback = new ExistenceCallback(
				this, callback);
		client.doPost("mobilecheck/", params, wrapCallback);
	}

	/**
	 * 搜索会议室
	 * 
	 * @param roomNo
	 *            会议室号码
	 * 
	 * @param page
	 *            分页页码
	 * @param size
	 *            分页大小
	 * @param callback
	 *            回调方法
	 */
	public void getRooms(String roomNo, int page, int size,
			final RestCallback.OnResponseCallback<JSONArray> callback) {
		RestParameter params = new RestParameter();
		// room_no is added only for a non-empty room number, so a null or "" search sends just the
		// paging fields.
		if (!TextUtils.isEmpty(roomNo)) {
			params.add("room_no", roomNo);
		}
		// Paging values are turned into strings by concatenation: page 2, size 20 gives
		// api.page="2" and api.size="20".
		params.add("api.page", "" + page);
		params.add("api.size", "" + size);
		client.doGet("room/", params, callback);
	}

	/**
	 * 获得会议室信息
	 * 
	 * @param callback
	 *            回调函数
	 */
	public void getRoomInfo(
			final RestCallback.OnResponseCallback<JSONObject> callback) {
		RestParameter params = new RestParameter();
		// Sends no parameters; the request carries only the default header.
		client.doGet("room/info/", params, callback);
	}

	/**
	 * 修改会议室信息
	 * 
	 * @param roomId
	 *            会议室id
	 * @param name
	 *            会议室名 为空则不修改
	 * @param notice
	 *            会议室公告 为空则不修改
	 * @param cover
	 *            会议室封面 为空则不修改
	 * @param callback
	 *            回调函数
	 */

	public void updateRoomSetting(String roomId, String name, String notice,
			String cover, final RestCallback.OnResponseCallback<JSONObject> callback) {

		RestParameter rp = new RestParameter();
		// room_id is always sent; name, notice and cover are added only when non-empty, so passing
		// null or "" leaves that field out of the request.
		rp.add("room_id", roomId);
		if (!TextUtils.isEmpty(name)) {
			rp.add("name", name);
		}
		if (!TextUtils.isEmpty(notice)) {
			rp.add("notice", notice);
		}
		if (!TextUtils.isEmpty(cover)) {
			rp.add("cover", cover);
		}
		client.doPost("room/setting/", rp, callback);
	}

	/**
	 * 根据话题id查询话题
	 * 
	 * @param id
	 *            话题id
	 * @param callback
	 *            回调
	 */
	public void getTopic(String id,
			RestCallback.OnResponseCallback<JSONObject> callback) {
		RestParameter params = new RestParameter();
		// The topic id goes in an "id" parameter here, while favoriteTopic and removeTopic send it
		// as "topic".
		params.add("id", id);
		client.doGet("topic/", params, callback);
	}

	/**
	 * 收藏话题
	 * 
	 * @param id
	 *            话题id
	 * @param favorite
	 *            标示 1 为收藏 0为取消收藏
	 * @param callback
	 *            回调
	 */
	public void favoriteTopic(String id, int favorite,
			RestCallback.OnResponseCallback<JSONObject> callback) {
		RestParameter params = new RestParameter();
		params.add("topic", id);
		// favorite is added as an int (1 or 0 per the javadoc) rather than converted to a string
		// as the paging values are.
		params.add("favorite", favorite);
		client.doPost("topic/favorite/", params, callback);
	}

	/**
	 * 删除话题
	 * 
	 * @param topic
	 *            话题id
	 * @param callback
	 *            回调
	 */
	public void removeTopic(String topic,
			RestCallback.OnResponseCallback<JSONObject> callback) {
		RestParameter params = new RestParameter();
		params.add("topic", topic);
		client.doPost("topic/remove/", params, callback);
	}

	/**
	 * 修改当前用户信息
	 * 
	 * @param profile
	 *            用户对象，每个键值都作为参数提交
	 * @param callback
	 *            回调
	 */
	public void updateProfile(JSONObject profile,
			RestCallback.OnResponseCallback<JSONObject> callback) {
		RestParameter rp = new RestParameter();

		// profile must be non-null because keys() is called on it directly; each key is copied as
		// its own parameter, so the request mirrors the object field by field.
		Iterator<String> keys = profile.keys();
		while (keys.hasNext()) {
			try {
				String key = keys.next();
				// A JSONException for one key is swallowed, that key is left out, and the loop
				// moves on to the next key.
				rp.add(key, profile.get(key));
			} catch (JSONException e) {
			}
		}
		// The response goes through profileCallback rather than straight to the caller.
		client.doPost("profile/", rp, profileCallback(callback));
	}

	/**
	 * 通过QQ第三方登陆
	 * 
	 * @param identity
	 *            手机id
	 * @param name
	 *            用户昵称
	 * @param accessToken
	 *            QQ登陆后的accessToken
	 * @param info
	 *            JSONObject 类型
	 * @param callback
	 *            回调
	 */
	public void loginQq(String identity, String name, String accessToken,
			JSONObject info,
			RestCallback.OnResponseCallback<JSONObject> callback) {
		RestParameter rp = new RestParameter();
		rp.add("identity", identity);
		rp.add("name", name);
		rp.add("access_token", accessToken);
		// loginQq, loginWechat, bindWechat and loginSina send the same six fields and differ only
		// in this provider value and, for bindWechat, the path.
		rp.add("provider", "qq");
		// info is added as a whole JSONObject rather than flattened into separate parameters.
		rp.add("info", info);
		// client_id comes from getDeviceId_2, the same value logout and occupyLogin send.
		rp.add("client_id", App.getApp().getDeviceId_2());
		client.doPost("login/", rp, loginCallback(callback));
	}

	/**
	 * 
	 * 通过微信第三方登陆
	 * 
	 * @param identity
	 *            手机id
	 * @param name
	 *            用户昵称
	 * @param accessToken
	 *            微信登陆后的accessToken
	 * @param info
	 *            JSONObject 类型
	 * 
	 * @param callback
	 *            回调
	 */

	public void loginWechat(String identity, String name, String accessToken,
			JSONObject info,
			RestCallback.OnResponseCallback<JSONObject> callback) {
		RestParameter rp = new RestParameter();
		rp.add("identity", identity);
		rp.add("name", name);
		rp.add("access_token", accessToken);
		rp.add("provider", "wechat");
		rp.add("info", info);
		rp.add("client_id", App.getApp().getDeviceId_2());
		client.doPost("login/", rp, loginCallback(callback));
	}

	/**
	 * 绑定微信
	 */
	public void bindWechat(String identity, String name, String accessToken,
			JSONObject info,
			RestCallback.OnResponseCallback<JSONObject> callback) {
		RestParameter rp = new RestParameter();
		rp.add("identity", identity);
		rp.add("name", name);
		rp.add("access_token", accessToken);
		rp.add("provider", "wechat");
		rp.add("info", info);
		rp.add("client_id", App.getApp().getDeviceId_2());
		// Posts to bind/ instead of login/ but still wraps the callback with loginCallback, like
		// the three login methods.
		client.doPost("bind/", rp, loginCallback(callback));
	}

	/**
	 * 
	 * 通过新浪微博第三方登陆
	 * 
	 * @param identity
	 *            手机id
	 * @param name
	 *            用户昵称
	 * @param accessToken
	 *            新浪微博登陆后的accessToken
	 * @param info
	 *            JSONObject 类型
	 * 
	 * @param callback
	 *            回调
	 */

	public void loginSina(String identity, String name, String accessToken,
			JSONObject info,
			RestCallback.OnResponseCallback<JSONObject> callback) {
		RestParameter rp = new RestParameter();
		rp.add("identity", identity);
		rp.add("name", name);
		rp.add("access_token", accessToken);
		rp.add("provider", "sina");
		rp.add("info", info);
		rp.add("client_id", App.getApp().getDeviceId_2());
		client.doPost("login/", rp, loginCallback(callback));
	}

	/**
	 * 扭蛋池递减
	 * 
	 * @param ids
	 *            印象id
	 * @param callback
	 *            回调
	 */
	public void disableImpressions(JSONArray ids,
			RestCallback.OnResponseCallback<JSONObject> callback) {
		RestParameter rp = new RestParameter();
		// The whole JSONArray of ids is sent as one parameter.
		rp.add("ids", ids);
		client.doPost("impression/disable/", rp, callback);
	}

	/**
	 * 给用户添加标签以及印象
	 * 
	 * @param userid
	 *            用户id
	 * @param tag
	 *            标签
	 * @param callback
	 *            回调
	 */
	public void addImpression(String userid, String tag,
			RestCallback.OnResponseCallback<JSONObject> callback) {
		RestParameter rp = new RestParameter();
		rp.add("user_id", userid);
		rp.add("tag", tag);
		client.doPost("impression/", rp, callback);
	}

	/**
	 * 获得扭蛋样图
	 * 
	 * @param callback
	 *            回调
	 */
	public void getImpressionSamples(RestCallback.OnResponseCallback<JSONArray> callback) {
		RestParameter rp = new RestParameter();
		client.doGet("impression/sample/", rp, callback);
	}

	/**
	 * 获得扭蛋标签
	 * 
	 * @param userid
	 *            用户id
	 * @param page
	 *            分页页码
	 * @param size
	 *            分页大小
	 * @param callback
	 *            回调
	 */
	public void getImpressions(String userid, int page, int size,
			RestCallback.OnResponseCallback<JSONArray> callback) {
		RestParameter rp = new RestParameter();
		// user_id is sent even when null or empty; only the paging fields are converted to
		// strings.
		rp.add("user_id", userid);
		rp.add("api.page", "" + page);
		rp.add("api.size", "" + size);
		client.doGet("impression/", rp, callback);
	}

	/**
	 * 刷新获得我的印象详情
	 * 
	 * @param key
	 *            印象key
	 * @param callback
	 *            回调函数
	 */
	public void getTaskByKey(String key,
			RestCallback.OnResponseCallback<JSONArray> callback) {
		RestParameter rp = new RestParameter();
		// getTaskByKey and getTasks GET the same task/ path and differ only by this key; postTask
		// POSTs to that path.
		rp.add("key", key);
		client.doGet("task/", rp, callback);
	}

	/**
	 * 获得印象列表
	 * 
	 * @param callback
	 *            回调函数
	 */
	public void getTasks(final RestCallback.OnResponseCallback<JSONArray> callback) {
		RestParameter rp = new RestParameter();
		client.doGet("task/", rp, callback);
	}

	/**
	 * 每日签到
	 * 
	 * @param callback
	 *            回调函数
	 */
	public void checkIn(final RestCallback.OnResponseCallback<JSONObject> callback) {
		RestParameter rp = new RestParameter();
		// A GET with an empty parameter set; only the path and default header identify the
		// check-in.
		client.doGet("statistics/checkin/", rp, callback);
	}

	/**
	 * 完成第N项印象任务
	 * 
	 * @param callback
	 *            回调函数
	 */
	public void postTask(String key, final RestCallback.OnResponseCallback<JSONObject> callback) {
		RestParameter rp = new RestParameter();
		rp.add("key", key);
		client.doPost("task/", rp, callback);
	}

	/**
	 * 获得印签资格
	 * 
	 * @param callback
	 *            回调函数
	 */
	public void getVoiceQualification(final RestCallback.OnResponseCallback<JSONObject> callback) {
		RestParameter rp = new RestParameter();
		client.doGet("voicesign/qualification/", rp, callback);
	}

	/**
	 * 删除印签
	 * 
	 * @param callback
	 *            回调函数
	 */
	public void deleteVoiceSign(
			final RestCallback.OnResponseCallback<JSONObject> callback) {
		RestParameter rp = new RestParameter();
		// POST with no parameters; the server side has only the default header to identify the
		// user.
		client.doPost("voicesign/delete/", rp, callback);
	}

	/**
	 * 上传印签
	 * 
	 * @param sign
	 *            印签
	 * @param duration
	 *            时长
	 * @param callback
	 *            回调函数
	 */
	public void uploadVoiceSign(String sign, int duration,
			RestCallback.OnResponseCallback<JSONObject> callback) {
		RestParameter params = new RestParameter();
		params.add("sign", sign);
		// duration is added as an int, not converted to a string.
		params.add("duration", duration);
		client.doPost("voicesign/", params, callback);
	}

	/**
	 * 获取七牛的上传凭证
	 * 
	 * @param bucket
	 *            七牛空间名
	 * @param callback
	 *            回调函数
	 */
	public void getQiniuUploadToken(String bucket,
			RestCallback.OnResponseCallback<JSONObject> callback) {
		RestParameter params = new RestParameter();
		params.add("bucket", bucket);
		// The bucket name is the only parameter.
		client.doGet("qiniuuploadtoken/", params, callback);
	}

	/**
	 * 请求用户上传更多照片
	 * 
	 * @param userId
	 *            用户id
	 * @param callback
	 *            回调函数
	 */
	public void getAskPhotos(String userId,
			RestCallback.OnResponseCallback<JSONObject> callback) {
		RestParameter params = new RestParameter();
		params.add("user_id", userId);
		client.doGet("askformore/photo/", params, callback);
	}

	/**
	 * 添加相册图片
	 * 
	 * @param sign
	 *            图片
	 * @param callback
	 *            回调函数
	 */
	public void addAlbumPhoto(String sign,RestCallback.OnResponseCallback<JSONObject> callback) {
		RestParameter params = new RestParameter();
		// The sign argument is sent under the "image" key.
		params.add("image", sign);
		client.doPost("user/album/", params, callback);
	}

	/**
	 * 相册图标切换
	 * 
	 * @param key
	 *            图片id
	 * @param callback
	 *            回调函数
	 */
	public void setAlbumThumb(String key,
			RestCallback.OnResponseCallback<JSONObject> callback) {
		RestParameter params = new RestParameter();
		// The key argument is sent as "image_id".
		params.add("image_id", key);
		client.doPost("user/albumthumb/", params, callback);
	}

	/**
	 * 取消图片
	 * 
	 * @param imageId
	 *            图片id
	 * @param callback
	 *            回调函数
	 */
	public void cancelAlbumPhoto(String imageId,
			RestCallback.OnResponseCallback<JSONObject> callback) {
		RestParameter params = new RestParameter();
		params.add("image_id", imageId);
		client.doPost("user/albumcancel/", params, callback);
	}

	/**
	 * 获得用户相册信息
	 * 
	 * @param uid
	 *            用户id
	 * @param page
	 *            分页标示符
	 * @param size
	 *            分页大小
	 * @param callback
	 *            回调函数
	 */
	public void getUserAlbum(String uid, int page, int size,
			RestCallback.OnResponseCallback<JSONArray> callback) {
		RestParameter params = new RestParameter();
		// Paging here uses the caller's page and size, not the shared pageSize.
		params.add("user_id", uid);
		params.add("api.page", "" + page);
		params.add("api.size", "" + size);
		client.doGet("user/album/", params, callback);
	}

	/**
	 * 检查魅力值排行榜
	 * 
	 * @param page
	 *            分页标志符
	 * @param callback
	 *            回调
	 */
	public void getCharmRank(String areaCode, int page,
			final RestCallback.OnResponseCallback<JSONArray> callback) {
		RestParameter rp = new RestParameter();
		rp.add("api.page", "" + page);
		// Uses the shared pageSize; area_code is skipped only for null, so an empty string is
		// still sent, unlike getMainstreamRank which skips both.
		rp.add("api.size", "" + pageSize);
		if(areaCode != null){
			rp.add("area_code", areaCode);
		}
		client.doGet("rank/charmlist/", rp, callback);
	}

	/**
	 * 新人排行榜
	 * 
	 * @param page
	 *            分页标志符
	 * @param callback
	 *            回调
	 */
	public void getNewcomerRank(String areaCode, int page,
			final RestCallback.OnResponseCallback<JSONArray> callback) {
		RestParameter rp = new RestParameter();
		rp.add("api.page", "" + page);
		// Same paging and area rule as getCharmRank, on a different path.
		rp.add("api.size", "" + pageSize);
		if(areaCode != null){
			rp.add("area_code", areaCode);
		}
		client.doGet("rank/newcomerlist/", rp, callback);
	}

	/**
	 * Unlike the other rank calls, this takes an explicit size, drops area_code and sex when null
	 * or "", and routes the response through CharmListCallback.
	 */
	public void getMainstreamRank(String areaCode, String sex, int page, int size, final RestCallback.OnResponseCallback<JSONArray> callback) {
		RestParameter rp = new RestParameter();
		rp.add("api.page", "" + page);
		rp.add("api.size", "" + size);
		if(areaCode != null && !"".equals(areaCode)){
			rp.add("area_code", areaCode);
		}
		if(sex != null && !"".equals(sex)){
			rp.add("sex", sex);
		}
		// The caller's callback is handed to CharmListCallback with this instance.
		CharmListCallback callback2 = new CharmListCallback(this, callback);
		client.doGet("rank/mainstream/", rp, callback2);
	}
	
	/**
	 * 土豪排行榜
	 * 
	 * @param areaCode
	 *            地区
	 * @param page
	 *            分页标志符
	 * @param callback
	 *            回调
	 */
	public void getTreasureRank(String areaCode, int page,
			final RestCallback.OnResponseCallback<JSONArray> callback) {
		RestParameter rp = new RestParameter();
		rp.add("api.page", "" + page);
		rp.add("api.size", "" + pageSize);
		// Same paging and null-only area rule as getCharmRank, on the treasure list path.
		if(areaCode != null){
			rp.add("area_code", areaCode);
		}
		client.doGet("rank/treasurelist/", rp, callback);
	}

	/**
	 * 获得直播记录
	 * 
	 * @param page
	 *            分页标志符
	 * @param callback
	 *            回调
	 */
	public void getMyNotices(int page, int size,
			final RestCallback.OnResponseCallback<JSONArray> callback) {
		RestParameter rp = new RestParameter();
		// getMyNotices, getMyComments and getFollowTrend build the same two paging fields and
		// differ only in path.
		rp.add("api.page", "" + page);
		rp.add("api.size", "" + size);
		client.doGet("mynotice/", rp, callback);
	}

	/**
	 * 获得我的评论
	 * 
	 * @param page
	 *            分页标志符
	 * @param callback
	 *            回调
	 */
	public void getMyComments(int page, int size,
			final RestCallback.OnResponseCallback<JSONArray> callback) {
		RestParameter rp = new RestParameter();
		rp.add("api.page", "" + page);
		rp.add("api.size", "" + size);
		client.doGet("mycomment/", rp, callback);
	}

	/**
	 * 获得近期关注列表
	 * 
	 * @param page
	 *            分页标志符
	 * @param callback
	 *            回调
	 */
	public void getFollowTrend(int page, int size,
			final RestCallback.OnResponseCallback<JSONArray> callback) {
		RestParameter rp = new RestParameter();
		rp.add("api.page", "" + page);
		rp.add("api.size", "" + size);
		client.doGet("followtrend/", rp, callback);
	}

	/**
	 * 检查关注动态是否有更新
	 * 
	 * @param lastUpdate
	 *            上次更新时间
	 * @param callback
	 *            回调
	 */
	public void checkTrend(long lastUpdate,
			final RestCallback.OnResponseCallback<JSONObject> callback) {
		RestParameter rp = new RestParameter();
		// The timestamp is sent as its decimal string, so 1000 becomes "1000".
		rp.add("last_update", "" + lastUpdate);
		client.doGet("checktrend/", rp, callback);
	}

	/**
	 * 关注或取消关注用户
	 * 
	 * @param uid
	 *            用户id
	 * @param follow
	 *            关注标示
	 * @param callback
	 *            回调
	 */
	public void follow(String uid, int follow,
			final RestCallback.OnResponseCallback<JSONObject> callback) {
		RestParameter rp = new RestParameter();
		rp.add("uid", uid);
		// The flag goes as a string, so 1 becomes "1"; the value's meaning is left to the server.
		rp.add("follow", String.valueOf(follow));
		client.doPost("follow/", rp, callback);
	}

	/**
	 * 发表评论
	 * 
	 * @param topicId
	 *            话题id
	 * @param line
	 *            评论内容
	 * @param to_line
	 *            被回复评论id
	 * @param callback
	 *            回调
	 */
	public void sendLineMessage(String topicId, String line, String to_line,
			final RestCallback.OnResponseCallback<JSONObject> callback) {
		RestParameter params = new RestParameter();
		// The topic is sent as a nested object {"id": topicId} rather than a plain id string; a
		// JSONException from put is printed and the object is still added.
		JSONObject topic = new JSONObject();
		try {
			topic.put("id", topicId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.add("topic", topic);
		params.add("message", line);
		// to_line is added only when non-empty, so a null or "" value posts a top-level comment
		// without a reply target.
		if(!TextUtils.isEmpty(to_line))
			params.add("to_line", to_line);
		client.doPost("line/", params, callback);
	}

	/**
	 * Pages by a line_start cursor plus api.size instead of api.page.
	 */
	public void getLine(String topic, String start, int size,
			final RestCallback.OnResponseCallback<JSONArray> callback) {
		RestParameter params = new RestParameter();
		params.add("topic", topic);
		params.add("line_start", start);
		// size becomes a string, so 30 gives api.size="30".
		params.add("api.size", "" + size);
		client.doGet("line/", params, callback);
	}

	/**
	 * 评论点踩
	 * 
	 * @param line
	 *            评论id
	 * @param callback
	 *            回调
	 */
	public void cancelLine(String line,
			final RestCallback.OnResponseCallback<JSONObject> callback) {
		RestParameter params = new RestParameter();
		// cancelLine and reportLine send the same single "line" parameter and differ only in path.
		params.add("line", line);
		client.doPost("line/cancel/", params, callback);
	}

	/**
	 * 评论举报
	 * 
	 * @param line
	 *            评论id
	 * @param callback
	 *            回调
	 */
	public void reportLine(String line,
			final RestCallback.OnResponseCallback<JSONObject> callback) {
		RestParameter params = new RestParameter();
		params.add("line", line);
		client.doPost("line/report/", params, callback);
	}

	/**
	 * 获得新消息
	 * 
	 * @param commentTs
	 *            评论时间戳
	 * @param noticeTs
	 *            通知时间戳
	 * @param sysmsgTs
	 *            系统消息时间戳
	 * @param callback
	 */
	public void getNewMessages(long commentTs, long noticeTs, long sysmsgTs,
			final RestCallback.OnResponseCallback<JSONArray> callback) {
		// Any exception while building the payload is printed and nothing is posted, so the
		// callback is never invoked in that case.
		try {
			// Builds three objects in fixed order comment, notice, sys_msg, each {type,
			// latest_ts}; commentTs 100 gives {"type":"comment","latest_ts":100} as the first
			// array element.
			JSONObject latestComment = new JSONObject();
			latestComment.put("type", "comment");
			latestComment.put("latest_ts", commentTs);

			JSONObject latestNotice = new JSONObject();
			latestNotice.put("type", "notice");
			latestNotice.put("latest_ts", noticeTs);

			JSONObject latestSysmsg = new JSONObject();
			latestSysmsg.put("type", "sys_msg");
			latestSysmsg.put("latest_ts", sysmsgTs);

			JSONArray messages = new JSONArray();
			messages.put(latestComment);
			messages.put(latestNotice);
			messages.put(latestSysmsg);

			RestParameter params = new RestParameter();
			// The whole array goes as the single "messages" parameter.
			params.add("messages", messages);
			// Logs the outgoing array before posting it.
			Logger.logDebug("getNewMessage", messages.toString());
			client.doPost("newmessage/", params, callback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 注册
	 * 
	 * @param phoneNumber
	 *            电话号码
	 * @param password
	 *            密码
	 * @param callback
	 *            回调
	 */
	public void register(String phoneNumber, String password,
			RestCallback.OnResponseCallback<JSONObject> callback) {
		final String requestUri = "register/";
		requestPublicKey(requestUri, phoneNumber, password, callback);
	}

	public void createTopic(String title, String sound, int duration,
			String cover, long createStamp, RestCallback.OnResponseCallback<JSONObject> cb) {
		// duration and createStamp are turned into strings; title, cover and sound are sent as
		// given, even when null.
		RestParameter param = new RestParameter();
		param.add("title", title);
		param.add("duration", duration + "");
		param.add("cover", cover);
		param.add("create_stamp", createStamp + "");
		param.add("sound", sound);
		client.doPost("topic/create2/", param, cb);
	}

	/**
	 * 退出登录
	 * 
	 * @param callback
	 *            回调
	 */
	public void logout(final RestCallback.OnResponseCallback<JSONObject> callback) {
		RestParameter params = new RestParameter();
		// Sends the same client_id the login methods send.
		params.add("client_id", App.getApp().getDeviceId_2());
		client.doPost("logout/", params, callback);
	}

	/**
	 * 获得台面顺序
	 * 
	 * @param topic
	 *            话题id
	 * @param callback
	 *            回调
	 */
	public void getPlaylist(String topic,
			RestCallback.OnResponseCallback<JSONArray> callback) {
		RestParameter rp = new RestParameter();
		rp.add("topic", topic);
		// Uses the four-argument doGet with false, like sendSmsCode.
		client.doGet("playlist/", rp, callback, false);
	}

	/**
	 * 获得个人信息
	 * 
	 * @param callback
	 *            回调
	 */
	public void getUserInfo(
			final RestCallback.OnResponseCallback<JSONObject> callback) {
		RestParameter params = new RestParameter();
		// The response passes through userCallback before reaching the caller.
		client.doGet("user/", params, userCallback(callback));
	}

	/**
	 * 
	 * 通过用户id获得用户信息
	 * 
	 * @param userId
	 *            用户userId
	 * @param callback
	 *            回调
	 */
	public void getUser(String userId,
			final RestCallback.OnResponseCallback<JSONObject> callback) {
		RestParameter params = new RestParameter();
		// userId is appended straight after "user/", so "42" gives "user/42"; a null id becomes
		// "user/null" through string concatenation.
		client.doGet("user/" + userId, params, callback);
	}

	/**
	 * 通过用户id获得用户资料
	 * 
	 * @param ids
	 *            jsonarray id
	 * @param callback
	 *            回调
	 */
	public void getUserProfiles(JSONArray ids,
			final RestCallback.OnResponseCallback<JSONArray> callback) {
		RestParameter rp = new RestParameter();
		// The id array goes as one parameter in a POST, not a GET.
		rp.add("user_ids", ids);
		client.doPost("userprofile/", rp, callback);
	}

	/**
	 * 
	 * 获得当前想唱歌的人列表
	 * 
	 * @param callback
	 *            回调
	 */
	public void getPresenters(final RestCallback.OnResponseCallback<JSONArray> callback) {
		RestParameter params = new RestParameter();
		client.doGet("presenter/", params, callback);
	}

	/**
	 * 
	 * 获取礼品列表
	 * 
	 * @param topic
	 *            话题id
	 * @param callback
	 *            回调
	 */
	public void getGift(String topic,
			final RestCallback.OnResponseCallback<JSONArray> callback) {
		RestParameter params = new RestParameter();
		params.add("topic", topic);
		client.doGet("gift/", params, callback);
	}

	/**
	 * 
	 * 获取赠送礼品记录
	 * 
	 * @param callback
	 *            回调
	 */
	public void getPresents(final RestCallback.OnResponseCallback<JSONArray> callback) {
		RestParameter params = new RestParameter();
		client.doGet("present/", params, callback);
	}

	/**
	 * 
	 * 赠送礼品
	 * 
	 * @param userId
	 *            所送用户id
	 * @param topicId
	 *            所送话题id
	 * @param giftId
	 *            礼品id
	 * @param number
	 *            数量
	 * @param callback
	 *            回调
	 */
	public void presentGift(String userId, String topicId, String giftId,
			int number, final RestCallback.OnResponseCallback<JSONObject> callback) {
		RestParameter rp = new RestParameter();
		rp.add("gift_id", giftId);
		// gift_id and number are always sent; user_id and topic_id are each added only when
		// non-empty, so either, both or neither may appear.
		rp.add("number", number);
		if (!TextUtils.isEmpty(userId)) {
			rp.add("user_id", userId);
		}
		if (!TextUtils.isEmpty(topicId)) {
			rp.add("topic_id", topicId);
		}
		client.doPost("present/", rp, callback);
	}

	/**
	 * Returns the shared static client, so any setting changed through it affects every request
	 * this class makes.
	 */
	public RestClient getClient() {
		return client;
	}

	public void getFans(int page, int size,
			RestCallback.OnResponseCallback<JSONArray> callback) {
		RestParameter params = new RestParameter();
		// Paging fields only; the fans list is taken for the user in the default header.
		params.add("api.page", "" + page);
		params.add("api.size", "" + size);
		client.doGet("fans/", params, callback);
	}

	public void sendFeedback(String feedback,
			RestCallback.OnResponseCallback<JSONObject> callback) {
		RestParameter params = new RestParameter();
		// The feedback text is the only parameter.
		params.add("feedback", feedback);
		client.doPost("feedback/", params, callback);
	}

	/**
	 * 搜索用户
	 * @param keyWords
	 * @param page
	 * @param size
	 * @param callback
	 */
	public void search(String keyWords, int page, int size,
			RestCallback.OnResponseCallback<JSONArray> callback) {
		RestParameter params = new RestParameter();
		// The keyword is sent as given, with no empty check.
		params.add("keyword", keyWords);
		params.add("api.page", "" + page);
		params.add("api.size", "" + size);
		client.doGet("usersearch/", params, callback);

	}

	/**
	 * 举报
	 * @param scope
	 * @param reason
	 * @param id
	 * @param callback
	 */
	public void reportContent(int scope, String reason,String id,
			RestCallback.OnResponseCallback<JSONObject> callback) {
		RestParameter params = new RestParameter();
		// scope is turned into a string, so 2 becomes "2".
		params.add("scope", scope+"");
		params.add("reason", reason);
		params.add("target_id", id);
		client.doPost("report/", params, callback);

	}

	/**
	 * 修改用户地址
	 */
	public void updateLocation(String area_code, String lat, String lon,
			final RestCallback.OnResponseCallback<JSONObject> respCb) {
		RestParameter rp = new RestParameter();
		// geo is built longitude first: lat "31.2" and lon "121.5" give "121.5,31.2"; a null part
		// becomes the text "null".
		rp.add("geo", lon + "," + lat);
		rp.add("area_code", area_code);
		client.doPost("user/location/", rp, respCb);

	}

	/**
	 * 
	 * @param userId
	 *            用户id
	 * @param page
	 * @param size
	 *            分页大小
	 * @param callback
	 */
	public void getUserBigFans(String userId, int page, int size,
			RestCallback.OnResponseCallback<JSONArray> callback) {
		RestParameter rp = new RestParameter();
		// getUserBigFans and getTopicBigFans share the bigfans/ path and differ only in sending
		// user_id or topic_id.
		rp.add("user_id", userId);
		rp.add("api.page", "" + page);
		rp.add("api.size", "" + size);
		client.doGet("bigfans/", rp, callback);
	}

	/**
	 * 
	 * @param topicId
	 *            话题id
	 * @param page
	 * @param size
	 *            分页大小
	 * @param callback
	 */
	public void getTopicBigFans(String topicId, int page, int size,
			RestCallback.OnResponseCallback<JSONArray> callback) {
		RestParameter rp = new RestParameter();
		// topic_id replaces the user_id used by getUserBigFans.
		rp.add("topic_id", topicId);
		rp.add("api.page", "" + page);
		rp.add("api.size", "" + size);
		client.doGet("bigfans/", rp, callback);
	}

	/**
	 * 服务器时间
	 * 
	 * @param callback
	 */
	public void getServerTime(RestCallback.OnResponseCallback<JSONObject> callback) {
		RestParameter params = new RestParameter();
		// Empty parameters; the request is identified by its path alone.
		client.doGet("servertime/", params, callback);
	}

	/**
	 * 
	 * 充值信息
	 * 
	 * @param callback
	 */
	public void getPlans(final RestCallback.OnResponseCallback<JSONArray> callback) {
		RestParameter params = new RestParameter();
		client.doGet("plan/", params, callback);
	}

	/**
	 * 
	 * 创建充值订单
	 * 
	 * @param planId
	 * @param callback
	 */

	public void createOrder(String planId,
			RestCallback.OnResponseCallback<JSONObject> callback) {
		RestParameter rp = new RestParameter();
		// createOrder and createWechatPayOrder post to the same order/ path; only the latter adds
		// a platform field.
		rp.add("plan_id", planId);
		client.doPost("order/", rp, callback);
	}

	public void purchasePlan(String planId, String promotorId,
			RestCallback.OnResponseCallback<JSONObject> callback) {
		RestParameter rp = new RestParameter();
		rp.add("plan_id", planId);
		// promotor_id is added only when non-empty.
		if (!TextUtils.isEmpty(promotorId))
			rp.add("promotor_id", promotorId);
		// The response is routed through UserScoreCallback, built with this instance.
		UserScoreCallback wrapCallback = new UserScoreCallback(this, callback);
		client.doPost("purchase/", rp, wrapCallback);
	}

	public void createWechatPayOrder(String planId,
			RestCallback.OnResponseCallback<JSONObject> callback) {
		RestParameter rp = new RestParameter();
		rp.add("plan_id", planId);
		// The platform value is the only difference from createOrder.
		rp.add("platform", "wechatpay");
		client.doPost("order/", rp, callback);
	}

	public void getWechatPay(String planId, String tradeNo,
			RestCallback.OnResponseCallback<JSONObject> callback) {
		RestParameter rp = new RestParameter();
		rp.add("plan_id", planId);
		// Sends both the plan id and the trade number in a GET.
		rp.add("out_trade_no", tradeNo);
		client.doGet("wechatpay/", rp, callback);
	}

	/**
	 * 
	 * VIP服务充值类型
	 * 
	 * @param callback
	 */
	public void getVipPlans(
			final RestCallback.OnResponseCallback<JSONArray> callback) {
		RestParameter rp = new RestParameter();
		client.doGet("vipplan/", rp, callback);
	}

	/**
	 * 
	 * 获得礼品组列表
	 * 
	 * @param cb
	 */

	public void getGroupPresent(
			final RestCallback.OnResponseCallback<JSONArray> cb) {
		RestParameter rp = new RestParameter();
		client.doGet("grouppresent/", rp, cb);
	}

	public void getMyIdols(String userId, int page, int size,
			RestCallback.OnResponseCallback<JSONArray> cb) {
		RestParameter rp = new RestParameter();
		rp.add("user_id", userId);
		// Paging values are built with trailing concatenation here, with the same result as the ""
		// + page form.
		rp.add("api.page", page + "");
		rp.add("api.size", size + "");
		client.doGet("sns/myidol/", rp, cb);
	}

	/* 发现 */
	/**
	 * 获得系统消息
	 * 
	 * @param page
	 * @param size
	 * @param cb
	 */
	public void getSystemNews(int page, int size,
			RestCallback.OnResponseCallback<JSONArray> cb) {
		RestParameter rp = new RestParameter();
		// Same paging fields as the other list calls, on the system news path.
		rp.add("api.page", page + "");
		rp.add("api.size", size + "");
		client.doGet("systemnews/", rp, cb);
	}

	/**
	 * 获得广告
	 * 
	 * @param cb
	 */
	public void getAdvertisement(
			final RestCallback.OnResponseCallback<JSONObject> cb) {
		RestParameter rp = new RestParameter();
		client.doGet("advertisement/", rp, cb);
	}

	/**
	 * 用户创建的话题
	 * 
	 * @param userId
	 * @param offset
	 * @param size
	 * @param callback
	 */
	public void getUserTopics(String userId, int offset, int size,
			RestCallback.OnResponseCallback<JSONArray> callback) {
		RestParameter param = new RestParameter();
		// The offset argument is sent as api.page, so it is read by the server as a page number.
		param.add("api.page", offset + "");
		param.add("api.size", size + "");
		param.add("user_id", userId);
		client.doGet("usertopic/create/", param, callback);
	}

	/**
	 * 
	 * 礼物列表
	 * 
	 * @param userId
	 * @param callback
	 */
	public void getUserGifts(final String userId,
			final RestCallback.OnResponseCallback<JSONArray> callback) {
		RestParameter rp = new RestParameter();
		// user_id is the only parameter.
		rp.add("user_id", userId);
		client.doGet("giftlist/", rp, callback);
	}

	// 用户能力判断

	public void getGradeKindZero(final RestCallback.OnResponseCallback<JSONArray> callback) {
		RestParameter params = new RestParameter();
		// getGradeKindZero and getGradeKindOne hit the same grade/ path and differ only in kind
		// "0" or "1".
		params.add("kind", "0");
		client.doGet("grade/", params, callback);
	}

	public void getGradeKindOne(final RestCallback.OnResponseCallback<JSONArray> callback) {
		RestParameter params = new RestParameter();
		// Same request as getGradeKindZero with kind "1".
		params.add("kind", "1");
		client.doGet("grade/", params, callback);
	}

	public void occupyLogin(final RestCallback.OnResponseCallback<JSONObject> callback) {
		RestParameter param = new RestParameter();
		param.add("client_id", App.getApp().getDeviceId_2());
		// A GET carrying only the device client_id, the same value sent by logout and the social
		// logins.
		client.doGet("occupylogin/", param, callback);
	}

}
