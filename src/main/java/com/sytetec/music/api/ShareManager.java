/*
 * Sends share messages to WeChat, Sina Weibo and QZone from a lazily created singleton. WeChat
 * shares go through shareWithImage: when an image URL is given, it first loads the image via
 * ShareImageListener, then calls shareWechatMessage with the bitmap as thumbnail. Weibo and QZone
 * shares go straight to ShareSDK platforms with a PlatformActionListener. Donate shares take their
 * text and link from a JSON item in the online params, and user shares fill a template from
 * OnlineParamsManager with the user's first name and a pronoun.
 */
package com.sytetec.music.api;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXMusicObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.sytetec.music.App;
import com.sytetec.music.common.ImageUrlUtil;
import com.sytetec.music.common.Logger;
import com.sytetec.music.wechat.WechatManager;
import com.sytetec.utils.image.ImageUtil;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享管理，包括到QQ空间、新浪微博、微信。
 * 
 */
public class ShareManager {

	static ShareManager instance;

	ShareListener listener;
	IWXAPI wxApi;

	private ShareManager() {
	}

	public static ShareManager getInstance() {
		if (instance == null) {
			instance = new ShareManager();
		}
		return instance;
	}

	/**
	 * Appends the current time in milliseconds so each WeChat request gets its own transaction id,
	 * for example "yys" followed by the time.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/**
	 * Scales the bitmap so its longer side is at most 100 pixels, then encodes it as full-quality
	 * JPEG. For example, a 400x200 image has length 400 and is resized by 100/400 = 0.25 to
	 * 100x50, while an 80x60 image is kept as is. When isFree is true, the bitmap recycled is the
	 * one held at that point, which after a resize is the one resizeBitmap returned.
	 */
	private static byte[] compressThumb(Bitmap bitmap, boolean isFree) {
		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		int length = 0;
		int THUMB_SIZE = 100;
		if (bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
			length = bitmap.getWidth();
			if (bitmap.getHeight() > bitmap.getWidth()) {
				length = bitmap.getHeight();
			}
			if (length > THUMB_SIZE) {
				bitmap = ImageUtil.resizeBitmap(bitmap, (float) THUMB_SIZE / length);
			}
		}
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bao);
		if (isFree) {
			bitmap.recycle();
		}
		byte[] data = bao.toByteArray();
		try {
			bao.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Picks the message type from whichever argument is set: a music object when musicDataUrl is
	 * non-empty, otherwise a webpage when musicUrl is non-empty, otherwise an image object. With
	 * all three empty or null it returns null. shareWechatMessage passes its share link in as
	 * musicUrl.
	 */
	private WXMediaMessage.IMediaObject buildMediaObject(final String musicUrl, final String imageUrl,
			final String musicDataUrl) {
		WXMediaMessage.IMediaObject mediaObject = null;
		if (musicDataUrl != null && !"".equals(musicDataUrl)) {
			WXMusicObject music = new WXMusicObject();
			mediaObject = music;
			music.musicUrl = musicUrl;
			music.musicDataUrl = musicDataUrl;
		} else if (musicUrl != null && !"".equals(musicUrl)) {
			WXWebpageObject webpage = new WXWebpageObject();
			mediaObject = webpage;
			webpage.webpageUrl = musicUrl;
		} else if (imageUrl != null && !"".equals(imageUrl)) {
			WXImageObject image = new WXImageObject();
			mediaObject = image;
			image.imageUrl = imageUrl;
		}
		return mediaObject;
	}

	/**
	 * A missing or malformed online value yields null, which each getter below turns into an empty
	 * string.
	 */
	private JSONObject getDonateShareItem() {
		String jsonString = OnlineParamsManager.getInstance().getParam("key_donate_share_item", null);
		if (jsonString != null) {
			try {
				return new JSONObject(jsonString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * If the item exists but lacks the key, getString throws a JSONException that propagates out
	 * of the donate share methods.
	 */
	private String getWeiboContent() throws JSONException {
		JSONObject donateShare = getDonateShareItem();
		return donateShare == null ? "" : donateShare.getString("weibo_content");
	}

	private String getWeixinContent() throws JSONException {
		JSONObject donateShare = getDonateShareItem();
		return donateShare == null ? "" : donateShare.getString("weixin_content");
	}

	private String getShareUrl() throws JSONException {
		JSONObject donateShare = getDonateShareItem();
		return donateShare == null ? "" : donateShare.getString("url");
	}

	private String getWeixinTitle() throws JSONException {
		JSONObject donateShare = getDonateShareItem();
		return donateShare == null ? "" : donateShare.getString("weixin_title");
	}

	private String getWeiboTitle() throws JSONException {
		JSONObject donateShare = getDonateShareItem();
		return donateShare == null ? "" : donateShare.getString("weibo_title");
	}

	public void shareWeiboDonate(PlatformActionListener listener) throws JSONException {
		shareWeibo(getWeiboTitle(), getWeiboContent(), getShareUrl(), OnlineParamsManager.getInstance()
				.getParam("share_yys_image", ""), listener);
	}

	public void setListener(ShareListener listener) {
		this.listener = listener;
	}

	/**
	 * Builds QQ share params but sends them to the QZone platform. titleUrl serves as the URL, the
	 * site URL and the title URL, and the site name is left empty. The outcome reaches only the
	 * given listener.
	 */
	public void shareQzone(String title, String text, String titleUrl, String imageUrl, PlatformActionListener listener) {
		QQ.ShareParams sp = new QQ.ShareParams();
		sp.setTitle(title);
		sp.setText(text);
		sp.setUrl(titleUrl);
		
		sp.setShareType(4);
		sp.setSite("");
		sp.setSiteUrl(titleUrl);
		sp.setTitleUrl(titleUrl);
		sp.setImageUrl(imageUrl);
		Platform qzone = ShareSDK.getPlatform(QZone.NAME);
		qzone.setPlatformActionListener(listener);
		qzone.share(sp);
	}

	public void shareWechatMoment(String title, String content, String url, String imageUrl, String musicUrl) {
		shareWithImage(true, title, content, url, imageUrl, musicUrl);
	}

	/**
	 * Clears the ShareListener, so an image-load error in this share is only logged. The
	 * wechat_content template is filled with the user's first name and a pronoun, chosen by
	 * whether the id belongs to the current user, and the url template gets the id. Nothing is
	 * sent when the template is empty.
	 */
	public void shareUserToWechatFriend(JSONObject ob) throws JSONException {
		listener = null;
		String jsonStr = OnlineParamsManager.getInstance().getImpressShareTemplate();
		if (!TextUtils.isEmpty(jsonStr)) {
			JSONObject shareTemplate = new JSONObject(jsonStr);
			String uid = ob.getString("id");
			String pronoun = UserManager.getInstance().isCurrentUser(uid) ? "我" : "TA";
			String content = String.format(shareTemplate.getString("wechat_content"), ob.getString("first_name"),
					pronoun);
			shareWechatFriend("", content, String.format(shareTemplate.getString("url"), uid), ob.getString("avatar"), null);
		}
	}

	/**
	 * With a null or blank image URL it sends at once without a thumbnail. Otherwise it downloads
	 * the original image for the thumbnail and passes the smaller image URL from ImageUrlUtil on
	 * as the message's image URL.
	 */
	public void shareWithImage(boolean isMoment, String title, String content, String url, final String imageUrl,
			String musicUrl) {
		if (imageUrl == null || "".equals(imageUrl.trim())) {
			shareWechatMessage(isMoment, title, content, url, imageUrl, musicUrl, null);
		} else {
			String compressImageUrl = ImageUrlUtil.smallImageUrl(imageUrl);
			Logger.debug("=====Share wx===" + compressImageUrl);
			ImageUtil.get(App.getApp()).getImageBitmap(imageUrl, new ShareImageListener(this, isMoment, title, content, url, compressImageUrl, musicUrl));
		}
	}

	/**
	 * Creates the WeChat API object on the first send with WechatManager's app id and reuses it
	 * afterwards. It records friend or moment as WechatManager's pending action before sending.
	 * The scene is the timeline for moments and the chat session for friends.
	 */
	public void shareWechatMessage(boolean isMoment, String title, String content, String musicUrl, String imageUrl,
			String musicDataUrl, Bitmap bitmap) {
		if (wxApi == null) {
			wxApi = WXAPIFactory.createWXAPI(App.getApp(), WechatManager.appId);
		}
		WXMediaMessage.IMediaObject mediaObject = buildMediaObject(musicUrl, imageUrl, musicDataUrl);
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = mediaObject;
		msg.title = title;
		msg.description = content;
		
		// Without a bitmap the message carries no thumbnail data.
		if (bitmap != null) {
			msg.thumbData = compressThumb(bitmap, false);
		}
		
		WechatManager.getInstance().setPendingAction(isMoment ? WechatManager.WechatAction.WXMOMENT : WechatManager.WechatAction.WXFRIEND);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("yys");
		req.message = msg;
		req.scene = isMoment ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		wxApi.sendReq(req);
	}

	/**
	 * Uses the current user's avatar as the image, so this share takes the image-download path
	 * whenever an avatar URL is set.
	 */
	public void shareWechatFriendDonate() throws JSONException {
		shareWechatFriend(getWeixinTitle(), getWeixinContent(), getShareUrl(), UserManager.getInstance().getAvatar(), null);
	}

	public void shareQzoneDonate(PlatformActionListener listener) throws JSONException {
		shareQzone(getWeiboTitle(), getWeiboContent(), getShareUrl(), OnlineParamsManager.getInstance().getParam("share_yys_image", ""), listener);
	}

	/**
	 * Uses ShareSDK's generic params with share type 4, the same value shareQzone sets. The result
	 * reaches only the given listener.
	 */
	public void shareWeibo(String title, String content, String url, String imageUrl, PlatformActionListener listener) {
		Platform.ShareParams shareParams = new Platform.ShareParams();
		shareParams.setTitle(title);
		shareParams.setText(content);
		shareParams.setUrl(url);
		shareParams.setImageUrl(imageUrl);
		shareParams.setShareType(4);

		Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
		weibo.setPlatformActionListener(listener);
		weibo.share(shareParams);
	}

	public void shareWechatFriend(String title, String content, String url, String imageUrl, String musicUrl) {
		shareWithImage(false, title, content, url, imageUrl, musicUrl);
	}

	public void shareWechatMomentDonate() throws JSONException {
		shareWechatMoment(getWeixinTitle(), getWeixinContent(), getShareUrl(), UserManager.getInstance().getAvatar(), null);
	}

	/**
	 * Works like shareUserToWechatFriend, except that the filled content also serves as the
	 * message title.
	 */
	public void shareUserToWechatMoments(JSONObject ob) throws JSONException {
		listener = null;
		String jsonStr = OnlineParamsManager.getInstance().getImpressShareTemplate();
		if (!TextUtils.isEmpty(jsonStr)) {
			JSONObject shareTemplate = new JSONObject(jsonStr);
			String uid = ob.getString("id");
			String pronoun = UserManager.getInstance().isCurrentUser(uid) ? "我" : "TA";
			String content = String.format(shareTemplate.getString("wechat_content"), ob.getString("first_name"),
					pronoun);
			shareWechatMoment(content, content, String.format(shareTemplate.getString("url"), uid),
					ob.getString("avatar"), null);
		}
	}

	/**
	 * Unlike the WeChat variants, it leaves the ShareListener unchanged and passes a null
	 * PlatformActionListener. The text comes from the weibo_content template.
	 */
	public void shareUserToWeibo(JSONObject ob) throws JSONException {
		String jsonStr = OnlineParamsManager.getInstance().getImpressShareTemplate();
		if (!TextUtils.isEmpty(jsonStr)) {
			JSONObject shareTemplate = new JSONObject(jsonStr);
			String uid = ob.getString("id");
			String pronoun = UserManager.getInstance().isCurrentUser(uid) ? "我" : "TA";
			shareWeibo("", String.format(shareTemplate.getString("weibo_content"), ob.getString("first_name"), pronoun),
					String.format(shareTemplate.getString("url"), uid),
					ob.getString("avatar"), null);
		}
	}

	/**
	 * ShareImageListener reports image-load failures through onShareError.
	 */
	public static interface ShareListener {

		void onWxResult(BaseResp resp, Intent intent);

		void onWxRequest(BaseResp req, Intent intent);

		void onShareError(String error);
	}

	public ShareListener getListener() {
		return listener;
	}

	/**
	 * The QZone variant reuses the weibo_content template and also passes a null listener.
	 */
	public void shareUserToQzone(JSONObject ob) throws JSONException {
		String jsonStr = OnlineParamsManager.getInstance().getImpressShareTemplate();
		if (!TextUtils.isEmpty(jsonStr)) {
			JSONObject shareTemplate = new JSONObject(jsonStr);
			String uid = ob.getString("id");
			String pronoun = UserManager.getInstance().isCurrentUser(uid) ? "我" : "TA";
			shareQzone("", String.format(shareTemplate.getString("weibo_content"), ob.getString("first_name"), pronoun),
					String.format(shareTemplate.getString("url"), uid),
					ob.getString("avatar"), null);
		}
	}
}
