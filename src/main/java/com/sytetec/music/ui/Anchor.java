/*
 * Shows one user's profile as a ListView whose header holds section objects for profile info,
 * stats and voice clip, room, albums, interests, topics, fans, idols and gifts, with a bar of
 * action tabs. onCreate builds the list and binds each section to its views. onResume then runs
 * once per instance: it takes the user id from the launching intent and fires the load requests,
 * binding the sections immediately when the intent carries the full user JSON. anchorId drives
 * refresh, while sharing, reporting, chat and broadcast-driven reloads act only once anchorInfo is
 * set. Scrolling fades the title bar in over the square cover.
 */
package com.sytetec.music.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sharesdk.framework.PlatformActionListener;

import com.android.volley.toolbox.NetworkImageView;
import com.sytetec.music.R;
import com.sytetec.music.adapter.TopicAdapter;
import com.sytetec.music.api.AnimationFactory;
import com.sytetec.music.api.ApiClient;
import com.sytetec.music.api.ApiManager;
import com.sytetec.music.api.CacheManager;
import com.sytetec.music.api.EventTracker;
import com.sytetec.music.api.FlagStore;
import com.sytetec.music.api.GiftGradeCache;
import com.sytetec.music.api.OnlineParamsManager;
import com.sytetec.music.api.RestRequests;
import com.sytetec.music.api.ScreenAdapter;
import com.sytetec.music.api.ShareManager;
import com.sytetec.music.api.UploadManager;
import com.sytetec.music.api.UriRouter;
import com.sytetec.music.api.UserManager;
import com.sytetec.music.common.UrlConfig;
import com.sytetec.music.instant.callback.InstantMessageManager;
import com.sytetec.music.model.MConversation;
import com.sytetec.music.ui.dialog.LoadingDialog;
import com.sytetec.music.ui.popup.PresentPopupWindow;
import com.sytetec.music.ui.popup.SharePopup;
import com.sytetec.utils.format.TimeUtil;
import com.sytetec.utils.image.ImageUtil;
import com.sytetec.widget.scrollscreen.ScrollScreenLayout;
import com.sytetec.widget.simplepullview.SimplePullView;
import com.sytetec.widget.viptextview.VipTextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity itself implements three listener interfaces, so it handles list scrolling (the
 * title bar fade), share and report choices from the share popup, and pull-to-refresh. Each inner
 * section class keeps its own views and JSON, and reaches activity state such as anchorId,
 * anchorInfo and handler through the enclosing instance.
 */
public class Anchor extends BaseActivity implements AbsListView.OnScrollListener, SharePopup.OnShareListener, SimplePullView.OnRefreshListioner {
	ProfileInfoSection infoSection;
	StatSection statSection;
	RoomSection roomSection;
	AlbumSection albumSection;
	InterestSection interestSection;
	ActionTabsSection actionSection;
	TopicSection topicSection;
	FansSection fansSection;
	IdolSection idolSection;
	PresentSection presentSection;
	
	View rootView;
	View headerView;
	SimplePullView pullView;
	ListView listView;
	
	/**
	 * Id of the user being shown. onResume sets it from the intent, onRefresh uses it, and
	 * InterestSection uses it to test whether the viewer owns the profile. While it is empty,
	 * onRefresh skips reloading.
	 */
	String anchorId;
	/**
	 * Full user JSON of the shown profile. In this class only the anchorformuser branch of
	 * onResume assigns it. Sharing, reporting, chat and every broadcast reaction return early or
	 * do nothing while it is null.
	 */
	JSONObject anchorInfo;
	/**
	 * Guards the one-time setup in onResume. Android calls onResume again each time the activity
	 * returns to the foreground, and without this flag every return would reissue all network
	 * loads.
	 */
	boolean loaded;
	
	/**
	 * Carries the photo location between the camera, gallery and crop steps of onActivityResult.
	 * For request 1001 it holds a file name inside the temp dir; once a crop output is chosen it
	 * holds a full URI string. It is the last fallback when the crop result holds no URI.
	 */
	String photoUri;
	
	ActionReceiver actionReceiver;
	/**
	 * Main-thread handler shared with StatSection, which removes its voice progress runnable from
	 * it when playback stops.
	 */
	Handler handler = new Handler();
	
	/**
	 * Reads the share templates from the online parameter key_personal_share_item. A missing
	 * parameter and one that fails to parse as JSON both yield null, and every builder below
	 * treats null as no templates configured.
	 */
	private JSONObject loadShareConfig() {
		String json = OnlineParamsManager.getInstance().getParam("key_personal_share_item", null);
		JSONObject cfg = null;
		if (json != null) {
			try {
				cfg  = new JSONObject(json);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		return cfg;
	}
	
	/**
	 * Returns the weixin_title template unchanged. With no config the title is an empty string.
	 * With a config that lacks the key, getString throws and shareToPlatform abandons the share.
	 */
	private String getWeixinTitle() throws JSONException {
		JSONObject obj = loadShareConfig();
		if (obj == null) {
			return "";
		}
		String text = obj.getString("weixin_title");
		return text;
	}
	
	/**
	 * Fills the weibo_content template with String.format, passing the name, then the topic count,
	 * then the play count as longs. The template's placeholders must match that order and those
	 * types: for example "%s has %d topics and %d plays" with ("Ann", 12, 3400). With no config
	 * only the bare name is returned.
	 */
	private String buildWeiboText(String name, long title, long plays) throws JSONException {
		JSONObject obj = loadShareConfig();
		if (obj == null) {
			return name;
		}
		String content = obj.getString("weibo_content");
		content = String.format(content, name, title, plays);
		return content;
	}
	
	/**
	 * Fills weixin_content with only two values, the name and then the play count. The topic count
	 * parameter is accepted but not passed to the format, so the template may use at most one
	 * string placeholder followed by one number placeholder.
	 */
	private String buildWeixinText(String name, long title, long plays) throws JSONException {
		JSONObject obj = loadShareConfig();
		if (obj == null) {
			return name;
		}
		String content = obj.getString("weixin_content");
		content = String.format(content, name, plays);
		return content;
	}
	
	/**
	 * Builds the profile link by formatting the url template with the numeric user id: a template
	 * ending in "u/%d" with 42 gives a link ending in "u/42". The fallback (UrlConfig.siteBaseUrl
	 * plus "user/" plus the id) applies only when a config exists and the formatted template is
	 * empty. With no config at all the result is an empty string.
	 */
	private String buildProfileUrl(long userId) throws JSONException {
		JSONObject obj = loadShareConfig();
		if (obj == null) {
			return "";
		}
		String url = obj.getString("url");
		url = String.format(url, userId);
		if (TextUtils.isEmpty(url)) {
			url = UrlConfig.siteBaseUrl + "user/" + userId;
		}
		return url;
	}
	
	/**
	 * Handles the three steps of adding an album photo. Results other than RESULT_OK are ignored,
	 * so a cancelled camera, gallery or crop leaves photoUri as it was and nothing is uploaded.
	 * Requests 1001 and 1002 both end by launching a square crop, with both sides set to the
	 * screen width in pixels, under request 1003. Request 1003 uploads the cropped image.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode != RESULT_OK) return;
		switch (requestCode) {
		case 1001:
			// photo taken with the camera
			if(photoUri != null) {
				// The camera wrote into the file named by photoUri under the temp dir.
				// ImageUtil.getImageUriDegree takes that file, the temp dir and the screen size,
				// and returns a URI that serves as both the crop input and the crop output.
				// photoUri is updated to it so request 1003 can fall back on it.
				Uri originUri = Uri.fromFile(new File(CacheManager.getInstance().getTempDir(),photoUri));
				Uri temp = ImageUtil.get(Anchor.this).getImageUriDegree(originUri, new File(CacheManager.getInstance().getTempDir()), ScreenAdapter.getInstance().getScreenWidth(), ScreenAdapter.getInstance().getScreenHeight());
				photoUri = temp.toString();
				UriRouter.getInstance().startActivityForResult(Anchor.this, ImageUtil.getCutImageIntent(temp, temp, ScreenAdapter.getInstance().getWidthPixels(), ScreenAdapter.getInstance().getWidthPixels()),1003);
			}
			break;
		case 1002:
			// photo picked from the gallery
			Uri uri = data.getData();
			if(uri != null) {
				photoUri = uri.toString();
				try {
					// The crop reads the picked image from data.getData() but writes to a fresh
					// temp file with the suffix .itmp. photoUri is overwritten with that file so
					// request 1003 can find the output even when the crop activity returns no URI.
					// If the temp file cannot be created, the IOException is printed and no crop
					// starts.
					uri = Uri.fromFile(File.createTempFile("img", ".itmp", new File(CacheManager.getInstance().getTempDir())));
					photoUri = uri.toString();
					UriRouter.getInstance().startActivityForResult(Anchor.this, ImageUtil.getCutImageIntent(data.getData(), uri, ScreenAdapter.getInstance().getWidthPixels(), ScreenAdapter.getInstance().getWidthPixels()),1003);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			break;
		case 1003:
			// cropped photo, uploaded to the album
			if (data != null) {
				// The cropped image is looked up in three places, in this order: the result's data
				// URI, then an "output" extra, then the URI remembered in photoUri. The loading
				// dialog is shown before uploadImageWithKey starts, and PhotoUploadListener
				// receives the outcome.
				Uri xuri = data.getData();
				if(xuri == null) {
					if(data.getExtras() != null && data.getExtras().get("output")!= null) {
						xuri = Uri.parse(data.getExtras().get("output").toString());
					}
				}
				if(xuri == null && photoUri != null) {
					xuri = Uri.parse(photoUri);
				}
				if(xuri != null) {
					LoadingDialog.show(Anchor.this,R.string.upload_photo_task);
					UploadManager.getInstance(Anchor.this).uploadImageWithKey(4, xuri, null, new PhotoUploadListener(Anchor.this));
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * All setup runs once, guarded by loaded. The title bar starts fully transparent (alpha 0)
	 * because the header's square cover sits under it, and onScroll raises the alpha as the cover
	 * scrolls away. The report entry in the share popup is offered only to a logged-in viewer. The
	 * intent action then decides where the user id comes from.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(!loaded) {
			loaded = true;
			setTitleText(getString(R.string.title_anchor));
			setBackEnabled(true);
			
			setBlockAction(BaseActivity.BlockAction.SHARE);
			initTitleBar();
			setOnShareListener(this);
			setTitleBarAlpha(0.0F);
			
			sharePopup.setReportVisible(UserManager.getInstance().isLoggedIn());
			String action = this.getIntent().getAction();
			// This branch receives the complete user JSON. It stores the JSON in anchorInfo and
			// binds the sections at once, before the fresh loadProfile request. The other branches
			// take only the id, and sometimes the title, and rely on the requests.
			if("com.sytetec.music.action.anchorformuser".equals(action)) {
				String ai = this.getIntent().getStringExtra("anchor");
				try {
					JSONObject ac = new JSONObject(ai);
					anchorId = ac.getString("id");
					setTitleText(ac.getString("first_name"));
					anchorInfo = ac;
					infoSection.bindInfo(anchorInfo);
					statSection.bindInfo(anchorInfo);
					roomSection.bindInfo(anchorInfo);
					topicSection.bindInfo(anchorInfo);
					albumSection.bindInfo(anchorInfo);
					fansSection.bindInfo(anchorInfo);
					idolSection.bindInfo(anchorInfo);
					presentSection.bindInfo(anchorInfo);
					actionSection.bindInfo(anchorInfo);
					// The loads are issued after binding, so the sections show the passed data
					// while the lists and the full profile are fetched again.
					topicSection.loadTopics(anchorId);
					albumSection.loadAlbums(anchorId);
					fansSection.loadFans(anchorId);
					idolSection.loadIdols(anchorId);
					presentSection.loadGifts(anchorId);
					infoSection.loadTags(anchorId);
					loadProfile(anchorId);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if ("com.sytetec.music.action.anchorfrominstantchat".equals(action)) {
				// The chat screen passes the user under the extra "user" rather than "anchor".
				// Only id and first_name are read, and anchorInfo is left null here.
				String u = this.getIntent().getStringExtra("user");
				try {
					JSONObject user = new JSONObject(u);
					anchorId = user.getString("id");
					setTitleText(user.getString("first_name"));
					loadProfile(anchorId);
					topicSection.loadTopics(anchorId);
					albumSection.loadAlbums(anchorId);
					fansSection.loadFans(anchorId);
					presentSection.loadGifts(anchorId);
					infoSection.loadTags(anchorId);
					idolSection.loadIdols(anchorId);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (Intent.ACTION_VIEW.equals(action)) {
				// A view intent carries only the "id" extra, so no title is set and no section is
				// bound before the requests run. If the extra is absent, anchorId stays null and
				// the loads are still issued with it.
				anchorId = this.getIntent().getStringExtra("id");
				loadProfile(anchorId);
				topicSection.loadTopics(anchorId);
				albumSection.loadAlbums(anchorId);
				fansSection.loadFans(anchorId);
				presentSection.loadGifts(anchorId);
				infoSection.loadTags(anchorId);
				idolSection.loadIdols(anchorId);
			} else {
				// Fallback for any other action, which needs an "anchor" extra. Without that extra
				// no id is set and nothing loads.
				String ai = this.getIntent().getStringExtra("anchor");
				if(ai != null) {
					try {
						JSONObject ac = new JSONObject(ai);
						anchorId = ac.getString("id");
						setTitleText(ac.getString("first_name"));
						loadProfile(anchorId);
						topicSection.loadTopics(anchorId);
						albumSection.loadAlbums(anchorId);
						fansSection.loadFans(anchorId);
						presentSection.loadGifts(anchorId);
						infoSection.loadTags(anchorId);
						idolSection.loadIdols(anchorId);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Builds the page before onResume fills it. The header is inflated without a parent because
	 * ListView.addHeaderView attaches it. It is added before setAdapter, which older Android
	 * versions require for header views. The pull view's own header is hidden. Each section then
	 * looks up its views inside the header.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_anchor);
		
		rootView = this.findViewById(R.id.layout_anchor);
		pullView = (SimplePullView)this.findViewById(R.id.simplepullview);
		listView = (ListView)this.findViewById(R.id.listview);
		headerView = LayoutInflater.from(this).inflate(R.layout.view_anchor, null);
		listView.addHeaderView(headerView);
		ListAdapter adapter = new TopicAdapter();
		listView.setAdapter(adapter);
		pullView.setShowHead(false);
		pullView.setRefreshListioner(this);
		listView.setOnScrollListener(this);
		
		infoSection = new ProfileInfoSection(this);
		infoSection.bindViews(headerView);
		statSection = new StatSection(this);
		statSection.bindViews(headerView);
		roomSection = new RoomSection(this);
		roomSection.bindViews(headerView);
		albumSection = new AlbumSection(this);
		albumSection.bindViews(headerView);
		interestSection = new InterestSection(this);
		interestSection.bindViews(headerView);
		topicSection = new TopicSection(this);
		topicSection.bindViews(headerView);
		fansSection = new FansSection(this);
		fansSection.bindViews(headerView);
		idolSection = new IdolSection(this);
		idolSection.bindViews(headerView);
		presentSection = new PresentSection(this);
		presentSection.bindViews(headerView);
		// The tab bar's views are looked up under the activity's layout_anchor view, not inside
		// the list header.
		actionSection = new ActionTabsSection(this);
		actionSection.bindViews(rootView);
		
		// The receiver is registered here and unregistered in onDestroy. Broadcasts therefore
		// reach the page for its whole lifetime, including while it is paused behind other
		// screens.
		registerActionReceiver();
	}
	
	/**
	 * Listens for six app actions so that edits made on other screens (album add, delete and like,
	 * profile edits, topic updates, impression changes) refresh the matching section here.
	 */
	void registerActionReceiver() {
		 actionReceiver = new ActionReceiver();
		 IntentFilter filter = new IntentFilter();
		 filter.addAction("com.sytetec.music.action.albumadd");
		 filter.addAction("com.sytetec.music.action.albumdelete");
		 filter.addAction("com.sytetec.music.action.albumzan");
		 filter.addAction("com.sytetec.music.action.profileedit");
		 filter.addAction("com.sytetec.music.action.topicupdate");
		 filter.addAction("com.sytetec.music.action.impresschange");
		 this.registerReceiver(actionReceiver, filter);
	}
	
	/**
	 * Each branch reloads only the affected section, and every broadcast is ignored while
	 * anchorInfo is null. The album, topic and impression branches reload only when the user_id
	 * extra equals the id in anchorInfo: an albumadd broadcast with user_id "42" reloads albums
	 * only on user 42's page. The profile-edit branch reads no extra; it reloads the profile only
	 * when the logged-in user is viewing their own page.
	 */
	class ActionReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("com.sytetec.music.action.albumadd".equals(action) || "com.sytetec.music.action.albumdelete".equals(action) || "com.sytetec.music.action.albumzan".equals(action)) {
				try {
					String userId = intent.getStringExtra("user_id");
					if(anchorInfo != null)  {
						String aId = anchorInfo.getString("id");
						if(aId.equals(userId)) albumSection.loadAlbums(aId);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if ("com.sytetec.music.action.profileedit".equals(action)) {
				if(anchorInfo != null)  {
					try {
						String userId = anchorInfo.getString("id");
						JSONObject user = UserManager.getInstance().getUserInfo();
						if(user != null && userId.equals(user.getString("id"))) {
							loadProfile(userId);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
			} else if ("com.sytetec.music.action.topicupdate".equals(action)) {
				try {
					String userId = intent.getStringExtra("user_id");
					if(anchorInfo != null  && anchorInfo.getString("id").equals(userId)) {
						topicSection.loadTopics(anchorInfo.getString("id"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if ("com.sytetec.music.action.impresschange".equals(action)) {
				try {
					String userId = intent.getStringExtra("user_id");
					if(anchorInfo != null)  {
						String aId = anchorInfo.getString("id");
						if(aId.equals(userId)) infoSection.loadTags(aId);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Unregisters the receiver set up in onCreate. The null check covers the case where
	 * registration never happened.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (actionReceiver != null) {
			this.unregisterReceiver(actionReceiver);
		}
	}
	
	/**
	 * Stops and releases any playing voice clip when the page leaves the foreground, so audio does
	 * not continue behind another screen.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (statSection != null) {
			statSection.stopVoice();
		}
	}
	
	/**
	 * The page has no paging of its own. A load-more gesture only schedules
	 * AnchorLoadMoreCompleteRunnable on a new main-thread handler after 1000 ms.
	 */
	@Override
	public void onLoadMore() {
		new Handler().postDelayed(new AnchorLoadMoreCompleteRunnable(this), 1000L);
	}
	
	/**
	 * For a known id, reloads the profile and the topic, album, fan, idol and gift sections;
	 * impression tags are not requested here. With no id there is nothing to request, so
	 * AnchorRefreshCompleteRunnable is scheduled after 1000 ms instead.
	 */
	@Override
	public void onRefresh() {
		if (!TextUtils.isEmpty(anchorId)) {
			loadProfile(anchorId);
			topicSection.loadTopics(anchorId);
			albumSection.loadAlbums(anchorId);
			fansSection.loadFans(anchorId);
			idolSection.loadIdols(anchorId);
			presentSection.loadGifts(anchorId);
		} else {
			new Handler().postDelayed(new AnchorRefreshCompleteRunnable(this), 1000L);
		}
	}
	
	/**
	 * Hides the info section's loading view, then requests the user by id. AnchorInfoCallback
	 * receives the response.
	 */
	void loadProfile(String userId) {
		infoSection.hideLoading();
		ApiClient.getInstance().getUser(userId, new AnchorInfoCallback(this));
	}
	
	/**
	 * Each case goes through a small wrapper that calls shareToPlatform with the same number, so
	 * the platform numbering is defined in one place. Any other value is ignored.
	 */
	@Override
	public void onShareSelected(int platform) {
		switch (platform) {
		case 0:
			shareToSina();
			break;
		case 1:
			shareToWechat();
			break;
		case 2:
			shareToMoments();
			break;
		case 3:
			shareToQzone();
			break;
		default:
			break;
		}
	}
	
	void shareToSina() {
		shareToPlatform(0);
	}
	
	void shareToWechat() {
		shareToPlatform(1);
	}
	
	void shareToMoments() {
		shareToPlatform(2);
	}
	
	void shareToQzone() {
		shareToPlatform(3);
	}
	
	/**
	 * The platform index matches onShareSelected: 0 Weibo, 1 WeChat friend, 2 WeChat Moments, 3
	 * Qzone. Needs anchorInfo with a numeric id, total_topics and total_playtimes. A missing field
	 * or template key throws JSONException, and nothing is shared.
	 */
	void shareToPlatform(int platform) {
		// Nothing is shared while anchorInfo is null. The five fields are all read before the
		// switch, so a profile missing any one of them shares nothing on any platform.
		if (anchorInfo != null) {
			try {
				long userId = anchorInfo.getLong("id");
				String name = anchorInfo.getString("first_name");
				String avatar = anchorInfo.getString("avatar");
				long title = anchorInfo.getLong("total_topics");
				long plays = anchorInfo.getLong("total_playtimes");
				// Each case records the platform with EventTracker before sharing. Weibo gets the
				// filled template with the profile URL appended to the text, and the same URL also
				// passed as the link. Qzone uses the Weibo template without the appended URL. Both
				// WeChat targets use the WeChat title and text. No listener or extra value is
				// passed to any share call.
				switch (platform) {
				case 0:
					EventTracker.getInstance().trackShareAnchor("sina");
					ShareManager.getInstance().shareWeibo(name, buildWeiboText(name, title, plays) + buildProfileUrl(userId), buildProfileUrl(userId), avatar, (PlatformActionListener) null);
					break;
				case 1:
					EventTracker.getInstance().trackShareAnchor("wechat");
					ShareManager.getInstance().shareWechatFriend(getWeixinTitle(), buildWeixinText(name, title, plays), buildProfileUrl(userId), avatar, (String) null);
					break;
				case 2:
					EventTracker.getInstance().trackShareAnchor("wechatMoments");
					ShareManager.getInstance().shareWechatMoment(getWeixinTitle(), buildWeixinText(name, title, plays), buildProfileUrl(userId), avatar, (String) null);
					break;
				case 3:
					EventTracker.getInstance().trackShareAnchor("qzone");
					ShareManager.getInstance().shareQzone(name, buildWeiboText(name, title, plays), buildProfileUrl(userId), avatar, (PlatformActionListener) null);
					break;
				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Reports the shown user with the reason picked in the share popup. The loading dialog appears
	 * first, and ReportAnchorCallback handles the response. fetch takes the reason before the id,
	 * the reverse of the argument order TopicSection.reportTopic uses for submit.
	 */
	@Override
	public void onReportSelected(String reason) {
		if (anchorInfo == null) return;
		try {
			String id = anchorInfo.getString("id");
			LoadingDialog.show(this, R.string.do_report_task);
			RestRequests.getInstance().fetch(reason, id, new ReportAnchorCallback(this));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
	/**
	 * Fades the title bar in as the first visible row scrolls up. The scroll distance is the
	 * negative top of that row, capped at the screen width minus the title bar height, which is
	 * where the square cover has slid under the bar. Example: width 1080 and bar height 144 give
	 * end 936. A row top of -468 yields alpha 468 / 936 = 0.5, and any top above 936 pixels off
	 * screen stays at 1.0. An empty list resets the alpha to 0.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
		View c = view.getChildAt(0);
		if(c == null) {
			setTitleBarAlpha(0.0F);
		} else {
			int top = -c.getTop();
			int end = ScreenAdapter.getInstance().getScreenWidth() - getTitleBarHeight();
			top = top > end ? end : top;
			float factor = ((float)top)/end;
			setTitleBarAlpha(factor);
		}
	}
	
	/**
	 * Header block with the square cover, the name, the description, the gender icon and the
	 * scrolling impression tags. Its tag button opens the impression screen.
	 */
	class ProfileInfoSection implements View.OnClickListener{
		View rootView;
		NetworkImageView coverImage;
		ImageView genderIcon;
		VipTextView nameText;
		TextView descText;
		View bottomBar,loadingView;
		Button tagButton;
		Context context;
		JSONObject info;
		ScrollScreenLayout scrollLayout;
		
		/**
		 * Two lists holding the same six coloured tag backgrounds. Both are handed to
		 * ScrollScreenLayout.setTags along with the tag names.
		 */
		List<Drawable> tagBackgroundsA;
		List<Drawable> tagBackgroundsB;
		
		JSONArray tags;


		public ProfileInfoSection(Context context) {
			super();
			this.context = context;
			tagBackgroundsA = new ArrayList<Drawable>();
			tagBackgroundsA.add(getResources().getDrawable(R.drawable.tag_pink_corners_bg));
			tagBackgroundsA.add(getResources().getDrawable(R.drawable.tag_blue_corners_bg));
			tagBackgroundsA.add(getResources().getDrawable(R.drawable.tag_orange_corners_bg));
			tagBackgroundsA.add(getResources().getDrawable(R.drawable.tag_yellow_corners_bg));
			tagBackgroundsA.add(getResources().getDrawable(R.drawable.tag_brown_corners_bg));
			tagBackgroundsA.add(getResources().getDrawable(R.drawable.tag_purple_corners_bg));
			
			tagBackgroundsB = new ArrayList<Drawable>();
			tagBackgroundsB.add(getResources().getDrawable(R.drawable.tag_pink_corners_bg));
			tagBackgroundsB.add(getResources().getDrawable(R.drawable.tag_blue_corners_bg));
			tagBackgroundsB.add(getResources().getDrawable(R.drawable.tag_orange_corners_bg));
			tagBackgroundsB.add(getResources().getDrawable(R.drawable.tag_yellow_corners_bg));
			tagBackgroundsB.add(getResources().getDrawable(R.drawable.tag_brown_corners_bg));
			tagBackgroundsB.add(getResources().getDrawable(R.drawable.tag_purple_corners_bg));
		}
		
		/**
		 * Sizes the header from the screen width. The cover is a square of that width, the bottom
		 * bar is scale(100) tall, and the tag area fills the rest of the cover below the title
		 * bar. Example: width 1080, title bar 144 and scale(100) of 150 give a tag area 1080 wide
		 * and 786 tall, offset 144 from the top.
		 */
		void bindViews(View root) {
			rootView = root.findViewById(R.id.layout_anchor_info);
			loadingView = rootView.findViewById(R.id.view_loading);
			bottomBar = rootView.findViewById(R.id.layout_bottom);
			scrollLayout = (ScrollScreenLayout) rootView.findViewById(R.id.scrollscreenlayout);
			coverImage = (NetworkImageView) rootView.findViewById(R.id.iv_cover);
			genderIcon = (ImageView) rootView.findViewById(R.id.iv_gender);
			nameText = (VipTextView) rootView.findViewById(R.id.tv_name);
			descText = (TextView) rootView.findViewById(R.id.tv_des);
			tagButton = (Button) rootView.findViewById(R.id.btn_tag);
			ScreenAdapter.getInstance().setRawSquareSize(coverImage,ScreenAdapter.getInstance().getScreenWidth());
			ScreenAdapter.getInstance().setRawSize(bottomBar,ScreenAdapter.getInstance().getScreenWidth(), ScreenAdapter.getInstance().scale(100));
			ScreenAdapter.getInstance().setRawSize(scrollLayout, ScreenAdapter.getInstance().getScreenWidth(), ScreenAdapter.getInstance().getScreenWidth() -getTitleBarHeight() - ScreenAdapter.getInstance().scale(100));
			ScreenAdapter.getInstance().setRawTopLeftMargin(scrollLayout, 0, getTitleBarHeight());
			scrollLayout.setScrollLayoutParams(ScreenAdapter.getInstance().getScreenWidth(), ScreenAdapter.getInstance().getScreenWidth() -getTitleBarHeight() - ScreenAdapter.getInstance().scale(100));
			coverImage.setDefaultImageResId(R.drawable.anchor_cover_default);
			tagButton.setOnClickListener(this);
		}
		
		/**
		 * Requests the first page of up to 10 impressions. RecommendListCallback receives them.
		 */
		public void loadTags(String userId) {
			ApiClient.getInstance().getImpressions(userId, 1, 10, new RecommendListCallback(this));
		}
		
		/**
		 * Keeps the raw array in the tags field, then builds a local list of tag strings under the
		 * same name. The layout is reset before the new tags are set, so repeated loads replace
		 * the tags rather than append to them. Entries without a "tag" string are skipped, and the
		 * rest keep their order.
		 */
		void showTags(JSONArray array) {
			tags = array;
			scrollLayout.reset();
			List<String> tags = new ArrayList<String>();
			for (int i = 0; i < array.length(); i++) {
				try {
					JSONObject tag = array.getJSONObject(i);
					String tagName = tag.getString("tag");
					tags.add(tagName);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			scrollLayout.setTags(tags, tagBackgroundsA, tagBackgroundsB);
		}
		
		/**
		 * Builds the line under the name. org.json's getString returns the text "null" for a JSON
		 * null, so that string is treated like an empty field. A birthday and a location give
		 * TimeUtil's age text, a comma, the location_tips string and the location. With only a
		 * birthday the line ends in the comma; with neither it is empty.
		 */
		String buildDescription(String birthday, String location) {
			StringBuffer sb = new StringBuffer("");
			if (!TextUtils.isEmpty(birthday)
					&& !"null".equals(birthday)) {
				String age = TimeUtil.ageAndConstellation(birthday);
				sb.append(age);
				sb.append(",");
			}
			if (!TextUtils.isEmpty(location) && !"null".equals(location)) {
				sb.append(getString(R.string.location_tips));
				sb.append(location);
			}
			return sb.toString();
		}
		
		/**
		 * Binds in a fixed order inside one catch: tag button text, VIP flag, name, description,
		 * gender, avatar. A missing or mistyped field stops binding at that point; a missing
		 * birthday, for example, leaves the gender icon and the cover unchanged. The tag button
		 * shows the self-impression text only to a logged-in viewer on their own page.
		 */
		void bindInfo(JSONObject info) {
			this.info = info;
			try {
				String uid = info.getString("id");
				if(UserManager.getInstance().isLoggedIn() && UserManager.getInstance().isCurrentUser(uid)) tagButton.setText(R.string.btn_impress_self);
				else tagButton.setText(R.string.btn_impress);
				nameText.setVip(UserManager.getInstance().isNotExpired(info));
				nameText.setText(info.getString("first_name"));
				String birthday = info.getString("birthday");
				String location = info.getString("location");
				String description = buildDescription(birthday, location);
				descText.setText(description);
				// Sex 2 shows icon_sex_fm and sex 1 shows icon_sex_m. Any other value hides the
				// icon.
				int sex = info.getInt("sex");
				if (sex == 2) { // Female
					genderIcon.setVisibility(View.VISIBLE);
					genderIcon.setImageResource(R.drawable.icon_sex_fm);
				} else if(sex == 1) {
					genderIcon.setVisibility(View.VISIBLE);
					genderIcon.setImageResource(R.drawable.icon_sex_m);
				} else {
					genderIcon.setVisibility(View.GONE);
				}
				// An empty avatar URL leaves the cover at the default image set in bindViews.
				String url = info.getString("avatar");
				if(!TextUtils.isEmpty(url)) {
					coverImage.setImageUrl(url, ImageUtil.get(context).getImageLoader());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Both hiding methods set the loading view to GONE when it exists. loadProfile calls
		 * hideLoading.
		 */
		void hideLoadingIndicator() {
			if(loadingView != null) loadingView.setVisibility(View.GONE);
		}
		
		void hideLoading() {
			if(loadingView != null) loadingView.setVisibility(View.GONE);
		}
		
		/**
		 * The tag button acts only after bindInfo has stored the profile. A logged-out viewer is
		 * sent to Login; otherwise the Impress screen opens with the profile JSON under the
		 * "anchor" extra.
		 */
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.btn_tag:
				if(info != null) {
					if(!UserManager.getInstance().isLoggedIn()) {
						Intent intent = new Intent(context,Login.class);
						UriRouter.getInstance().startActivity(context, intent);
						return;
					}
					Intent intent = new Intent(context,Impress.class);
					intent.putExtra("anchor", info.toString());
					UriRouter.getInstance().startActivity(context, intent);
				}
				break;
			}
		}
	}
	
	/**
	 * Shows the follower and following counts, the charm and wealth levels with progress bars, the
	 * last active time and the voice signature player. Clips play through a single MediaPlayer
	 * held in player and released by stopVoice. A breathing animation invites the viewer to play a
	 * clip not yet marked as played.
	 */
	class StatSection implements View.OnClickListener{
		final Anchor anchor = Anchor.this;
		View rootView,voiceLayout, voiceRecordLayout;
		TextView fansCountText;
		TextView followCountText;
		NetworkImageView charmIcon;
		NetworkImageView wealthIcon;
		TextView charmLevText;
		TextView wealthLevText;
		ProgressBar charmBar;
		ProgressBar wealthBar;
		TextView activeText;
		TextView voiceText;
		ImageView voiceIcon;
		ImageButton voiceDeleteButton;
		JSONObject info;
		MediaPlayer player;
		Animation animation;
		/**
		 * Makes bindInfo start the breathing animation at most once until the voice area is
		 * tapped, even when the profile is bound several times.
		 */
		boolean animStarted;
		Context context;
		
		/**
		 * Runs on the activity handler while a clip plays. stopVoice removes it before releasing
		 * the player.
		 */
		Runnable progressUpdater = new VoiceProgressTask(this);
		
		Animation.AnimationListener animationListener = new VoiceAnimationListener(this);

		public StatSection(Context context) {
			this.context = context;
		}
		
		/**
		 * Gives a value's position inside a grade's range as a whole percent. Example: value 150
		 * in a grade from 100 to 200 gives (50 * 100) / 100 = 50. A grade whose min equals its max
		 * divides by zero and throws ArithmeticException, which bindInfo's catch receives.
		 */
		int percentOf(long value, long max, long min) {
			return (int)((value - min) * 100/(max - min));
		}
		
		/**
		 * A new listener instance is created for every view. The charm views use
		 * ProfileWebLinkClickListener and the wealth views use TermsWebLinkClickListener.
		 */
		View.OnClickListener wealthClickListener() {
			return new TermsWebLinkClickListener(this);
		}
		
		View.OnClickListener charmClickListener() {
			return new ProfileWebLinkClickListener(this);
		}
		
		/**
		 * A grade's icon, level text and bar all get the same kind of listener, so a tap anywhere
		 * on that row behaves the same. The breathing animation is created here with
		 * VoiceAnimationListener, and bindInfo later starts it.
		 */
		void bindViews(View root) {
			rootView = root.findViewById(R.id.layout_anchor_stat);
			voiceLayout = rootView.findViewById(R.id.layout_voice);
			voiceRecordLayout = rootView.findViewById(R.id.layout_voice_record);
			fansCountText = (TextView) rootView.findViewById(R.id.tv_fans_count);
			followCountText = (TextView) rootView.findViewById(R.id.tv_follow_count);
			charmLevText = (TextView) rootView.findViewById(R.id.tv_charm_lev_far);
			wealthLevText = (TextView) rootView.findViewById(R.id.tv_wealth_lev_far);
			charmIcon = (NetworkImageView) rootView.findViewById(R.id.iv_charm);
			wealthIcon = (NetworkImageView) rootView.findViewById(R.id.iv_wealth);
			charmBar = (ProgressBar) rootView.findViewById(R.id.pb_charm);
			wealthBar = (ProgressBar) rootView.findViewById(R.id.pb_wealth);
			activeText = (TextView) rootView.findViewById(R.id.tv_active);

			voiceIcon = (ImageView) rootView.findViewById(R.id.iv_voice);
			voiceText = (TextView) rootView.findViewById(R.id.tv_voice);
			voiceDeleteButton = (ImageButton) rootView.findViewById(R.id.ibtn_voice_delete);

			ScreenAdapter.getInstance().setScaledSize(charmIcon, 72, 36);
			ScreenAdapter.getInstance().setScaledSize(wealthIcon, 90, 36);
			charmIcon.setDefaultImageResId(R.drawable.icon_charm_default);
			wealthIcon.setDefaultImageResId(R.drawable.icon_wealth_default);
			
			charmIcon.setOnClickListener(charmClickListener());
			charmLevText.setOnClickListener(charmClickListener());
			charmBar.setOnClickListener(charmClickListener());
			wealthIcon.setOnClickListener(wealthClickListener());
			wealthLevText.setOnClickListener(wealthClickListener());
			wealthBar.setOnClickListener(wealthClickListener());
			
			fansCountText.setOnClickListener(this);
			followCountText.setOnClickListener(this);
			voiceRecordLayout.setOnClickListener(this);
			voiceDeleteButton.setOnClickListener(this);
			
			animation = AnimationFactory.getInstance().createBubbleBreathAnimation(context, animationListener);
		}
		
		/**
		 * For each grade, GiftGradeCache maps the raw value to a grade object; a null grade leaves
		 * that row as it was. The remaining text is max minus the value. Charm 150 in a grade from
		 * 100 to 200 shows 50 left and a bar at 50 percent. The voice signature is a JSON object
		 * stored as a string, so it is parsed again here; an empty or "null" string hides the
		 * voice row.
		 */
		void bindInfo(JSONObject info) {
			this.info = info;
			try {
				fansCountText.setText(getString(R.string.stat_fans_count, info.getInt("followers")));
				followCountText.setText(getString(R.string.stat_follow_count, info.getInt("followings")));
				long charmVal = info.getLong("charm_value");
				long treasureVal = info.getLong("treasure_value");
				
				JSONObject charm = GiftGradeCache.getInstance().getCharmGrade(charmVal);
				if(charm != null) {
					charmIcon.setImageUrl(charm.getString("icon"), ImageUtil.get(context).getImageLoader());
					long charmMax = charm.getLong("max_value");
					long charmMin = charm.getLong("min_value");
					charmLevText.setText(getString(R.string.stat_lev_far,charmMax - charmVal));
					int charmPercent = percentOf(charmVal, charmMax, charmMin);
					charmBar.setProgress(charmPercent);
				}
				JSONObject treasure = GiftGradeCache.getInstance().getTreasureGrade(treasureVal);
				if(treasure != null) {
					wealthIcon.setImageUrl(treasure.getString("icon"), ImageUtil.get(context).getImageLoader());
					long treasureMax = treasure.getLong("max_value");
					long treasureMin = treasure.getLong("min_value");
					wealthLevText.setText(getString(R.string.stat_lev_far,treasureMax - treasureVal));
					int treasurePercent = percentOf(treasureVal, treasureMax, treasureMin);
					wealthBar.setProgress(treasurePercent);
				}
				long activeTime = info.getLong("active_time");
				activeText.setText(TimeUtil.getSampleConverTime(activeTime));
				
				if (info.has("voice_sign")) {
					String sign = info.getString("voice_sign");
					if(TextUtils.isEmpty(sign) || "null".equals(sign)) {
						voiceLayout.setVisibility(View.GONE);
					} else {
						JSONObject voiceSign = new JSONObject(sign);
						voiceIcon.setImageResource(R.drawable.icon_voice_03);
						voiceText.setText(getString(R.string.voice_duration_sec, voiceSign.getInt("duration")));
						voiceLayout.setVisibility(View.VISIBLE);
						// The delete button appears only when a logged-in viewer looks at their
						// own page.
						if(UserManager.getInstance().isLoggedIn()  && UserManager.getInstance().isCurrentUser(info.getString("id"))) {
							voiceDeleteButton.setVisibility(View.VISIBLE);
						} else {
							voiceDeleteButton.setVisibility(View.GONE);
						}
						// FlagStore's second flag, keyed by the clip URL, records whether the clip
						// was played. An unplayed clip starts the breathing animation unless it is
						// already running.
						boolean played = FlagStore.getInstance().getSecondFlag(voiceSign.getString("url"));
						if (!played && !animStarted) {
							animStarted = true;
							voiceRecordLayout.startAnimation(animation);
						}
					}
				} else {
					voiceLayout.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Steps the voice icon through three frames: frame 4 gives 4 % 3 = 1 and shows
		 * icon_voice_02. A negative frame gives a negative remainder and leaves the icon
		 * unchanged. The duration argument is not used.
		 */
		void updateVoiceIcon(int frame, int duration) {
			switch (frame % 3) {
			case 0:
				voiceIcon.setImageResource(R.drawable.icon_voice_01);
				break;
			case 1:
				voiceIcon.setImageResource(R.drawable.icon_voice_02);
				break;
			case 2:
				voiceIcon.setImageResource(R.drawable.icon_voice_03);
				break;
			default:
				break;
			}
		}
		
		/**
		 * Records the delete event, then asks the server to remove the voice signature.
		 * RemoveVoiceCallback handles the result.
		 */
		void deleteVoiceSign() {
			EventTracker.getInstance().trackEventInApp("VoiceSignDelete");
			ApiClient.getInstance().deleteVoiceSign(new RemoveVoiceCallback(this));
		}
		
		/**
		 * Shows the delete confirmation. DeleteTaskConfirmListener handles the delete button and
		 * DialogCancelListener handles cancel.
		 */
		void confirmDeleteVoice() {
			Anchor.this.showConfirmDialog(R.string.dialog_title_default,R.string.remove_voice_confirm,R.string.dialog_btn_detele,R.string.dialog_btn_cancel,new DeleteTaskConfirmListener(this),new DialogCancelListener(this));
		}
		
		/**
		 * Releases any previous player first, so only one clip plays at a time. The URL is marked
		 * as played before playback starts, so later binds no longer start the breathing hint even
		 * if this playback fails. prepareAsync prepares without blocking the UI thread.
		 * VoicePreparedListener, VoiceCompletionListener and VoiceErrorListener receive the
		 * player's events. Exceptions from setDataSource or a malformed voice_sign are printed.
		 */
		void playVoice() {
			try {
				if (info != null && info.has("voice_sign")) {
					stopVoice();
					
					String path = new JSONObject(info.getString("voice_sign")).getString("url");
					boolean played = FlagStore.getInstance().getSecondFlag(path);
					if (!played) {
						FlagStore.getInstance().setSecondFlag(path);
					}
					player = new MediaPlayer();
					player.setDataSource(path);
					player.setOnCompletionListener(new VoiceCompletionListener(this));
					player.setOnErrorListener(new VoiceErrorListener(this));
					player.setOnPreparedListener(new VoicePreparedListener(this));
					player.prepareAsync();
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * The progress runnable is removed before stop and release, so it cannot run against a
		 * released player. Setting player to null lets onClick and playVoice tell that nothing is
		 * playing. The icon always returns to icon_voice_03, the same image bindInfo shows.
		 */
		void stopVoice() {
			if (player != null) {
				Anchor.this.handler.removeCallbacks(progressUpdater);
				player.stop();
				player.release();
				player = null;
			}
			voiceIcon.setImageResource(R.drawable.icon_voice_03);
		}
		
		/**
		 * The follow and fan lists open only for a logged-in viewer on their own page; on other
		 * pages those taps do nothing. Tapping the voice area toggles: a playing clip stops;
		 * otherwise the breathing animation is cleared, animStarted is reset and playback starts.
		 * Delete asks for confirmation, again only on the viewer's own page.
		 */
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_follow_count:
				try {
					if (info != null && UserManager.getInstance().isLoggedIn() && UserManager.getInstance().isCurrentUser(info.getString("id"))) {
						Intent intent = new Intent(context, FollowList.class);
						UriRouter.getInstance().startActivity(context, intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case R.id.tv_fans_count:
				try {
					if (info != null && UserManager.getInstance().isLoggedIn() && UserManager.getInstance().isCurrentUser(info.getString("id"))) {
						Intent intent = new Intent(context, FansList.class);
						UriRouter.getInstance().startActivity(context, intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case R.id.layout_voice_record:
				if (player != null && player.isPlaying()) {
					stopVoice();
				} else {
					animStarted = false;
					voiceRecordLayout.clearAnimation();
					playVoice();
				}
				break;
			case R.id.ibtn_voice_delete:
				try {
					if (info != null && UserManager.getInstance().isLoggedIn() && UserManager.getInstance().isCurrentUser(info.getString("id"))) {
						confirmDeleteVoice();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Lists the users returned by getMyIdols as round avatar tiles with charm badges, plus a
	 * button that opens the full IdolList screen. FollowerListCallback receives the response of
	 * loadIdols.
	 */
	class IdolSection implements View.OnClickListener {
		Context context;
		View rootView;
		TextView tagText;
		ViewGroup idolContainer;
		View moreButton;
		JSONObject info;
		JSONArray idols;
		/**
		 * Only page 1 with five entries is requested, since nothing in this class changes these
		 * values.
		 */
		int pageSize = 5;
		int pageIndex = 1;
		
		public IdolSection(Context context) {
			super();
			this.context = context;
		}
		
		/**
		 * Each tile has a 104-unit avatar and a 72 by 36 charm badge with a top margin of 85. The
		 * avatar arrives through FollowerAvatarListener. A JSON error skips the rest of the
		 * binding, but the tile is still added.
		 */
		void addIdolTile(JSONObject data) {
			View item = LayoutInflater.from(context).inflate(R.layout.item_anchor_idol, null);
			ImageView coverImage = (ImageView) item.findViewById(R.id.iv_cover);
			NetworkImageView charmImage = (NetworkImageView) item.findViewById(R.id.iv_charm);
			ScreenAdapter.getInstance().setViewSize(coverImage, 104);
			ScreenAdapter.getInstance().setScaledSize(charmImage, 72, 36);
			ScreenAdapter.getInstance().setScaledTopLeftMargin(charmImage, 0, 85);
			try {
				ImageUtil.get(context).getRoundImageMiniBitmap(data.getString("avatar"), new FollowerAvatarListener(this, coverImage));
				long charmVal = data.getLong("charm_value");
				JSONObject charmGrade = GiftGradeCache.getInstance().getCharmGrade(charmVal);
				if(charmGrade != null) {
					charmImage.setImageUrl(charmGrade.getString("icon"), ImageUtil.get(context).getImageLoader());
				}
				coverImage.setOnClickListener(new FollowerItemClickListener(this, data));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			idolContainer.addView(item);
		}
		
		/**
		 * Appends count empty sofa tiles. A zero or negative count adds none.
		 */
		void addSofaTiles(int count) {
			for (int i = 0; i < count; i++) {
				addSofaTile();
			}
		}

		void addSofaTile() {
			View item = LayoutInflater.from(context).inflate(R.layout.item_anchor_sofa, null);
			ImageView coverImage = (ImageView) item.findViewById(R.id.iv_sofa);
			ScreenAdapter.getInstance().setViewSize(coverImage, 104);
			idolContainer.addView(item);
		}
		
		/**
		 * Stores the profile for the more button. The tag text differs when the shown id belongs
		 * to the current user.
		 */
		void bindInfo(JSONObject userInfo) {
			info = userInfo;
			try {
				String userId = userInfo.getString("id");
				if(UserManager.getInstance().isCurrentUser(userId)) {
					tagText.setText(R.string.tag_idol_self);
				} else {
					tagText.setText(R.string.tag_idol_other);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		void loadIdols(String userId) {
			ApiClient.getInstance().getMyIdols(userId, pageIndex, pageSize, new FollowerListCallback(this));
		}
		
		/**
		 * The section is hidden here, and nothing in this class makes it visible again.
		 */
		void bindViews(View root) {
			rootView = root.findViewById(R.id.layout_anchor_idol);
			idolContainer = (ViewGroup) rootView.findViewById(R.id.layout_idol);
			moreButton = rootView.findViewById(R.id.layout_idol_more);
			tagText = (TextView) rootView.findViewById(R.id.tv_tag);
			moreButton.setOnClickListener(this);
			rootView.setVisibility(View.GONE);
		}
		
		/**
		 * The more button opens IdolList only after bindInfo has stored the profile, which is
		 * passed under "anchor".
		 */
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.layout_idol_more:
				if(info != null) {
					Intent intent = new Intent(context, IdolList.class);
					intent.putExtra("anchor", info.toString());
					UriRouter.getInstance().startActivity(context, intent);
				}
				break;
			}
		}
	}
	
	/**
	 * Same tile layout as IdolSection, filled from getUserBigFans. Each tile has a 90 by 36 wealth
	 * badge from the treasure grade, and the more button records an event before opening
	 * BigFansList.
	 */
	class FansSection implements View.OnClickListener{
		Context context;
		View rootView;
		TextView tagText;
		ViewGroup fansContainer;
		View moreButton;
		JSONObject info;
		JSONArray fans;
		int pageSize = 5;
		int pageIndex = 1;
		
		public FansSection(Context context) {
			super();
			this.context = context;
		}
		
		/**
		 * The badge comes from the treasure value mapped through GiftGradeCache. When no grade
		 * matches, no image URL is set on it. The tile is added even after a JSON error.
		 */
		void addFanTile(JSONObject data) {
			View item = LayoutInflater.from(context).inflate(R.layout.item_anchor_sfans, null);
			ImageView coverImage = (ImageView) item.findViewById(R.id.iv_cover);
			NetworkImageView wealthImage = (NetworkImageView) item.findViewById(R.id.iv_wealth);
			ScreenAdapter.getInstance().setViewSize(coverImage, 104);
			ScreenAdapter.getInstance().setScaledSize(wealthImage, 90, 36);
			ScreenAdapter.getInstance().setScaledTopLeftMargin(wealthImage, 0, 85);
			try {
				ImageUtil.get(context).getRoundImageMiniBitmap(data.getString("avatar"), new FansAvatarListener(this, coverImage));
				long treasureVal = data.getLong("treasure_value");
				JSONObject treasureGrade = GiftGradeCache.getInstance().getTreasureGrade(treasureVal);
				if(treasureGrade != null) {
					wealthImage.setImageUrl(treasureGrade.getString("icon"), ImageUtil.get(context).getImageLoader());
				}
				coverImage.setOnClickListener(new FansItemClickListener(this, data));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			fansContainer.addView(item);
		}
		
		void addSofaTiles(int count) {
			for (int i = 0; i < count; i++) {
				addSofaTile();
			}
		}

		void addSofaTile() {
			View item = LayoutInflater.from(context).inflate(R.layout.item_anchor_sofa, null);
			ImageView coverImage = (ImageView) item.findViewById(R.id.iv_sofa);
			ScreenAdapter.getInstance().setViewSize(coverImage, 104);
			fansContainer.addView(item);
		}
		
		void bindInfo(JSONObject userInfo) {
			info = userInfo;
			try {
				String userId = userInfo.getString("id");
				if(UserManager.getInstance().isCurrentUser(userId)) {
					tagText.setText(R.string.tag_fans_self);
				} else {
					tagText.setText(R.string.tag_fans_other);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Requests page 1 with five entries. FansListCallback receives the list.
		 */
		void loadFans(String userId) {
			ApiClient.getInstance().getUserBigFans(userId, pageIndex, pageSize, new FansListCallback(this));
		}
		
		void bindViews(View root) {
			rootView = root.findViewById(R.id.layout_anchor_sfans);
			fansContainer = (ViewGroup)rootView.findViewById(R.id.layout_fans);
			moreButton = rootView.findViewById(R.id.layout_fans_more);
			tagText = (TextView) rootView.findViewById(R.id.tv_tag);
			moreButton.setOnClickListener(this);
			rootView.setVisibility(View.GONE);
		}
		
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.layout_fans_more:
				if(info != null) {
					EventTracker.getInstance().trackEventInApp("TouchBigFansMore");
					Intent intent = new Intent(context,BigFansList.class);
					intent.putExtra("anchor", info.toString());
					UriRouter.getInstance().startActivity(context, intent);
				}
				break;
			}
		}
	}
	
	/**
	 * Shows up to three of the user's topics as tiles. A tap opens a topic through
	 * TopicClickListener with the tile's position. A long press lets the owner delete the topic,
	 * or lets another logged-in viewer report it, through dialogs on the activity.
	 */
	class TopicSection implements View.OnClickListener,View.OnLongClickListener{
		final Anchor anchor = Anchor.this;
		Context context;
		View rootView;
		TextView tagText;
		ViewGroup topicContainer;
		View moreButton;
		JSONObject info;
		JSONArray topicsCache;
		int pageSize = 3;
		int pageIndex = 1;
		
		public TopicSection(Context context) {
			this.context = context;
		}
		
		/**
		 * The topic JSON is stored as the tile's tag so onLongClick can read its id. Every text
		 * field is read before addView, so a topic missing any of them throws out of this method
		 * and adds no tile. The cover shows pic_default until ImageFadeListener receives the
		 * image.
		 */
		void addTopicTile(JSONObject data,int position) throws JSONException {
			View item = LayoutInflater.from(context).inflate(R.layout.item_anchor_topic, null);
			item.setTag(data);
			ImageView coverImage = (ImageView) item.findViewById(R.id.iv_cover);
			TextView nameTv = (TextView) item.findViewById(R.id.tv_name);
			TextView titleTv = (TextView) item.findViewById(R.id.tv_title);
			TextView playTv = (TextView) item.findViewById(R.id.tv_play_count);
			TextView preTv = (TextView) item.findViewById(R.id.tv_pre_count);
			TextView comTv = (TextView) item.findViewById(R.id.tv_com_count);
			ScreenAdapter.getInstance().setViewSize(coverImage, 140);
			nameTv.setText(data.getJSONObject("user").getString("first_name"));
			titleTv.setText(data.getString("title"));
			playTv.setText(data.getString("play_times"));
			preTv.setText(data.getString("present_times"));
			comTv.setText(data.getString("lines"));
			coverImage.setImageResource(R.drawable.pic_default);
			String url = data.getString("cover");
			ImageUtil.get(context).getImageMiniBitmap(url, new ImageFadeListener(this, coverImage));
			item.setOnClickListener(new TopicClickListener(this, position));
			item.setOnLongClickListener(this);
			topicContainer.addView(item);
		}
		
		void bindViews(View root) {
			rootView = root.findViewById(R.id.layout_anchor_topic);
			topicContainer = (ViewGroup) rootView.findViewById(R.id.layout_topics);
			moreButton = rootView.findViewById(R.id.tv_more);
			tagText = (TextView) rootView.findViewById(R.id.tv_tag);
			moreButton.setOnClickListener(this);
			rootView.setVisibility(View.GONE);
		}
		
		/**
		 * The header shows total_topics through the tag_topic format string, and the profile is
		 * stored for the more button.
		 */
		void bindInfo(JSONObject userInfo) {
			info = userInfo;
			try {
				tagText.setText(getString(R.string.tag_topic, userInfo.getInt("total_topics")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * pageIndex and pageSize stay at 1 and 3, so only the first three topics are requested.
		 */
		void loadTopics(String userId) {
			ApiClient.getInstance().getUserTopics(userId, pageIndex, pageSize, new AnchorTopicListCallback(this));
		}
		
		/**
		 * Sends removeTopic for the given topic id. TopicRemoveCallback handles the result.
		 */
		void loadTopicSummary(String topicId) {
			ApiClient.getInstance().removeTopic(topicId, new TopicRemoveCallback(this));
		}
		
		/**
		 * Shows the report loading dialog, then submits the topic id followed by the reason.
		 * ReportCallback receives the outcome.
		 */
		public void reportTopic(String reason, String topicId) {
			LoadingDialog.show(Anchor.this, R.string.do_report_task);
			RestRequests.getInstance().submit(topicId, reason, new ReportCallback(this));
		}
		
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.tv_more:
				if(info != null) {
					EventTracker.getInstance().trackEventInApp("TouchTopicMore");
					Intent intent = new Intent(context,TopicList.class);
					intent.putExtra("anchor", info.toString());
					UriRouter.getInstance().startActivity(context, intent);
				}
				break;
			}
		}
		
		/**
		 * The owner check compares the logged-in user's id with the id in anchorInfo. The owner
		 * gets a delete confirmation, a logged-in non-owner gets report options, and a logged-out
		 * viewer gets nothing. Returning true consumes the press, so the tile's click listener
		 * does not also fire.
		 */
		@Override
		public boolean onLongClick(View v) {
			JSONObject obj = (JSONObject) v.getTag();
			if(obj!= null) {
				try {
					if(UserManager.getInstance().getUserId().equals(Anchor.this.anchorInfo.getString("id"))) {
						String topicId = obj.getString("id");
						Anchor.this.showConfirmDialog(R.string.dialog_title_warning,R.string.remove_topic_confirm,R.string.dialog_btn_detele,R.string.dialog_btn_cancel,new DeleteTaskClickListener(this, topicId),new CancelDialogListener(this));
					} else if (UserManager.getInstance().isLoggedIn()){
						showReportOptions(obj.getString("id"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return true;
		}
		
		/**
		 * First dialog of the report flow. OptionDismissListener receives the option list and the
		 * topic id. The dialog closes on an outside touch and is registered with the activity.
		 */
		public void showReportOptions(final String id) {
			final String[] options = getResources().getStringArray(R.array.report_opt);
			AlertDialog ad = new AlertDialog.Builder(Anchor.this)
			.setTitle(R.string.dialog_opt_title)
			.setItems(options, new OptionDismissListener(this, options, id))
			.create();
			ad.setCanceledOnTouchOutside(true);
			ad.show();
			registerDialog(ad);
		}
		
		/**
		 * Second report dialog, listing the reasons. OptionSelectListener receives the reasons and
		 * the topic id. Like the options dialog, it closes on an outside touch and is registered
		 * with the activity.
		 */
		public void showReportReasons(final String id) {
			final String[] reasons = getResources().getStringArray(R.array.report_reason);
			AlertDialog ad = new AlertDialog.Builder(Anchor.this)
			.setTitle(R.string.dialog_report_title)
			.setItems(reasons, new OptionSelectListener(this, reasons, id))
			.create();
			ad.setCanceledOnTouchOutside(true);
			ad.show();
			registerDialog(ad);
		}
	}
	
	/**
	 * Gift wall that lays out the user's received gifts four to a row. Gift ids 21 to 24 come
	 * first whenever the gift cache knows them, shown grey with count 0 when the user has none of
	 * that gift.
	 */
	class PresentSection {
		View rootView;
		ViewGroup presentContainer;
		TextView presentCountText;
		JSONObject info;
		JSONArray gifts;
		/**
		 * Entries for gift ids 21 to 24, kept across renders. Each holds either the server's entry
		 * or one built by buildGiftEntry with count 0.
		 */
		JSONObject specialGift21;
		JSONObject specialGift22;
		JSONObject specialGift23;
		JSONObject specialGift24;
		Context context;

		public PresentSection(Context context) {
			super();
			this.context = context;
		}
		
		void bindViews(View root) {
			rootView = root.findViewById(R.id.layout_anchor_present);
			presentContainer = (ViewGroup) rootView.findViewById(R.id.layout_present);
			presentCountText = (TextView) rootView.findViewById(R.id.tv_pre_count);
		}
		
		/**
		 * Shows the total received gift count from the "gifts" field.
		 */
		void bindInfo(JSONObject userInfo) {
			info = userInfo;
			try {
				presentCountText.setText(getString(R.string.tag_pre,info.getInt("gifts")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Builds an entry for a gift id with count 0 and the cached gift data. Returns null when
		 * the cache does not know the id.
		 */
		JSONObject buildGiftEntry(String id) {
			try {
				JSONObject gift = GiftGradeCache.getInstance().getPresentById(id);
				if (gift != null) {
					JSONObject entry = new JSONObject();
					entry.put("gift", id);
					entry.put("count", 0);
					entry.put("data", gift);
					return entry;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
		
		/**
		 * A null gift adds an invisible tile, so a short last row still has four equal slots. An
		 * owned gift (count above 0) shows the colour thumbnail and a pink name; any other shows
		 * picture_gray and the text_black_third name colour.
		 */
		void addGiftTile(ViewGroup container, final JSONObject gift) throws JSONException {
			View item = LayoutInflater.from(context).inflate(R.layout.item_anchor_present, null);
			NetworkImageView coverImage = (NetworkImageView)item.findViewById(R.id.iv_icon);
			TextView nameText = (TextView)item.findViewById(R.id.tv_name);
			TextView countText = (TextView)item.findViewById(R.id.tv_count);
			ScreenAdapter.getInstance().setViewSize(coverImage, 140);
			if(gift == null) {
				item.setVisibility(View.INVISIBLE);
			} else {
				JSONObject data = gift.getJSONObject("data");
				int count = gift.getInt("count");
				if(count > 0) {
					coverImage.setImageUrl(data.getString("thumbnail"), ImageUtil.get(context).getImageLoader());
					nameText.setTextColor(getResources().getColor(R.color.text_pink_first));
				} else {
					coverImage.setImageUrl(data.getString("picture_gray"), ImageUtil.get(context).getImageLoader());
					nameText.setTextColor(getResources().getColor(R.color.text_black_third));
				}
				
				nameText.setText(data.getString("name"));
				countText.setText(new StringBuilder().append(count).toString());
			}
			container.addView(item);
		}

		/**
		 * AnchorGiftListCallback receives the list. Both passes in renderGifts drop entries that
		 * GiftGradeCache cannot resolve, so present data must already be cached.
		 */
		void loadGifts(String userId) {
			ApiClient.getInstance().getUserGifts(userId,new AnchorGiftListCallback(this));
		}
		
		/**
		 * Requires the gifts field to hold a new array, which renderGifts sets just before calling
		 * this. Missing special entries are built on demand. The four specials go in first, in
		 * order 21 to 24, followed by the remaining server gifts in their original order. The
		 * parameter shadows the field: this.gifts is the output and gifts is the input.
		 */
		void appendSpecialGifts(JSONArray gifts){
			if(specialGift21 == null) specialGift21 = buildGiftEntry("21");
			if(specialGift22 == null) specialGift22 = buildGiftEntry("22");
			if(specialGift23 == null) specialGift23 = buildGiftEntry("23");
			if(specialGift24 == null) specialGift24 = buildGiftEntry("24");
			if(specialGift21 != null) this.gifts.put(specialGift21);
			if(specialGift22 != null) this.gifts.put(specialGift22);
			if(specialGift23 != null) this.gifts.put(specialGift23);
			if(specialGift24 != null) this.gifts.put(specialGift24);
			for (int i = 0; i < gifts.length(); i++) {
				try {
					this.gifts.put(gifts.get(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		/**
		 * A null response returns early and leaves the previous wall on screen. Otherwise the
		 * container is cleared and the response is split: entries unknown to the cache are
		 * dropped, ids 21 to 24 go into the special fields, and the rest go into remainGifts.
		 * Because the special fields persist, an id seen in an earlier response keeps its entry
		 * when a later response omits it.
		 */
		void renderGifts(JSONArray data) {
			if(data == null) return;
			presentContainer.removeAllViews();
			gifts = new JSONArray();
			JSONArray remainGifts = new JSONArray();
			for (int i = 0; i < data.length(); i++) {
				try {
					JSONObject gift = data.getJSONObject(i);
					int giftId = gift.getInt("gift");
					JSONObject giftData = GiftGradeCache.getInstance().getPresentById(String.valueOf(giftId));
					if(giftData != null) {
						gift.put("data", giftData);
						if (giftId == 21){ 
							specialGift21 = gift;
						}
						else if (giftId == 22){ specialGift22 = gift;}
						else if (giftId == 23){ specialGift23 = gift;}
						else if (giftId == 24){ specialGift24 = gift;}
						else{remainGifts.put(gift);}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			appendSpecialGifts(remainGifts);
			// The row count is the number of gifts divided by four, rounded up. Example: 6 gifts
			// give 6 / 4 = 1 with remainder 2, so 2 rows; the second row holds 2 gifts and 2
			// invisible tiles.
			int xc = 4;
			int rowCount = gifts.length() / xc;
			
			if(gifts.length() % xc != 0 ) rowCount++;
			for (int i = 0; i < rowCount; i++) {
				LinearLayout layout = new LinearLayout(context);
				layout.setOrientation(LinearLayout.HORIZONTAL);
				ViewGroup.LayoutParams llp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				layout.setLayoutParams(llp);
				layout.setGravity(Gravity.CENTER);
				for (int j = 0; j < xc; j++) {
					int pos = i * xc + j;
					try {
						if(pos >= gifts.length()) {
							addGiftTile(layout, null);
						} else {
							JSONObject gift = gifts.getJSONObject(pos);
							String id = gift.getString("gift");
							// The id is read as a string here. Server entries hold it as a number
							// and built entries as a string, and getString accepts both. An entry
							// the cache cannot resolve adds no tile, which leaves that row
							// shorter.
							JSONObject giftData =GiftGradeCache.getInstance().getPresentById(id);
							if(giftData != null) {
								gift.put("data", giftData);
								addGiftTile(layout, gift);
							}
							
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} 
				}
				presentContainer.addView(layout);
			}
		}
	}
	
	/**
	 * Shows the user's room card when the room is active, and opens the room screen on tap.
	 */
	class RoomSection implements View.OnClickListener{
		Context context;
		View rootView;
		TextView tagText;
		TextView nameText;
		TextView roomNoText;
		TextView onAirText;
		ImageView coverImage;
		JSONObject info;

		
		public RoomSection(Context context) {
			super();
			this.context = context;
		}
		
		void bindViews(View root) {
			rootView = root.findViewById(R.id.layout_anchor_room);
			coverImage = (ImageView) rootView.findViewById(R.id.iv_room_cover);
			nameText = (TextView) rootView.findViewById(R.id.tv_room_name);
			roomNoText = (TextView) rootView.findViewById(R.id.tv_room_no);
			onAirText = (TextView) rootView.findViewById(R.id.tv_room_onair);
			tagText = (TextView) rootView.findViewById(R.id.tv_tag);
			rootView.setOnClickListener(this);
		}
		
		/**
		 * The room is a JSON object stored as a string inside the profile. A room missing id or
		 * status, or with status 0, hides the card. If the profile has no "room" field, the card's
		 * visibility is left as it was. Any parse or field error is printed and stops the binding.
		 */
		void bindInfo(JSONObject userInfo) {
			info = userInfo;
			try {
				if(userInfo.has("room")) {
					String roomStr = userInfo.getString("room");
					JSONObject room = new JSONObject(roomStr);
					if(!room.has("id") || !room.has("status") || room.getInt("status") == 0) {
						rootView.setVisibility(View.GONE);
					} else {
						rootView.setVisibility(View.VISIBLE);
						if(UserManager.getInstance().isCurrentUser(userInfo.getString("id"))) {
							tagText.setText(R.string.tag_room_self);
						} else {
							tagText.setText(R.string.tag_room_other);
						}
						ImageUtil.get(context).getRoundImageMiniBitmap(room.getString("cover"), new HeaderAvatarListener(this));
						roomNoText.setText(getString(R.string.anchor_room_no,room.getString("room_no")));
						nameText.setText(room.getString("name"));
						if(room.getBoolean("is_live")) {
							onAirText.setVisibility(View.VISIBLE);
						} else {
							onAirText.setVisibility(View.GONE);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * A tap needs a stored profile and a logged-in viewer; others are sent to Login. The room
		 * id is parsed again from the stored profile and passed as "room_id".
		 */
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.layout_anchor_room:
				if(info != null) {
					if(!UserManager.getInstance().isLoggedIn()) {
						Intent intent = new Intent(context,Login.class);
						UriRouter.getInstance().startActivity(context, intent);
						return;
					}
					try {
						JSONObject room = new JSONObject(info.getString("room"));
						String roomid = room.getString("id");
						Intent intent = new Intent(context,Room.class);
						intent.putExtra("room_id", roomid);
						UriRouter.getInstance().startActivity(context, intent);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			}
		}
	}
	
	/**
	 * Photo strip of four tiles. The owner's page shows the album photos plus an add tile; other
	 * pages show the photos plus a more tile. Invisible placeholders pad the rest.
	 * chooseAlbumPhoto shows the image source list, handled by PhotoSourceClickListener.
	 */
	class AlbumSection implements View.OnClickListener{
		final Anchor anchor = Anchor.this;
		Context context;
		View rootView;
		TextView albumCountText;
		TextView favourCountText;
		ViewGroup albumContainer;
		View moreButton;
		JSONArray albums;
		JSONObject albumInfo;
		String userId;
		/**
		 * Requests page 1 with four photos, matching the four tile slots in renderAlbums.
		 */
		int pageIndex = 1;
		int pageSize = 4;
		
		public AlbumSection(Context context) {
			this.context = context;
		}
		
		/**
		 * Shows pic_default until AnchorAvatarImageListener delivers the photo. A missing "image"
		 * field keeps the default but still adds a clickable tile with its position.
		 */
		void addAlbumTile(JSONObject data, int position) {
			View coverLayout = LayoutInflater.from(context).inflate(R.layout.item_anchor_album_cover, null);
			ImageView coverImage = (ImageView) coverLayout.findViewById(R.id.iv_cover);
			ScreenAdapter.getInstance().setViewSize(coverImage, 140);
			coverImage.setImageResource(R.drawable.pic_default);
			try {
				String url = data.getString("image");
				ImageUtil.get(context).getImageMiniBitmap(url, new AnchorAvatarImageListener(this, coverImage));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			coverImage.setOnClickListener(new AnchorAlbumClickListener(this, position));
			albumContainer.addView(coverLayout);
		}
		
		/**
		 * The tile is invisible rather than gone, so it keeps its width and the visible tiles stay
		 * in their slots.
		 */
		void addPlaceholderTile() {
			View coverLayout = LayoutInflater.from(context).inflate(R.layout.item_anchor_album_cover, null);
			ImageView coverImage = (ImageView) coverLayout.findViewById(R.id.iv_cover);
			ScreenAdapter.getInstance().setViewSize(coverImage, 140);
			coverLayout.setVisibility(View.INVISIBLE);
			albumContainer.addView(coverLayout);
		}

		/**
		 * Tile with the photo_add image. Taps go to AnchorRetryClickListener.
		 */
		void addAddTile() {
			View coverLayout = LayoutInflater.from(context).inflate(R.layout.item_anchor_album_cover, null);
			ImageView coverImage = (ImageView) coverLayout.findViewById(R.id.iv_cover);
			ScreenAdapter.getInstance().setViewSize(coverImage, 140);
			coverImage.setImageResource(R.drawable.photo_add);
			albumContainer.addView(coverLayout);
			coverImage.setOnClickListener(new AnchorRetryClickListener(this));
		}

		/**
		 * Tile with the photo_more image. AnchorAddPhotoClickListener receives the user id.
		 */
		void addMoreTile(String userId) {
			View coverLayout = LayoutInflater.from(context).inflate(R.layout.item_anchor_album_cover, null);
			ImageView coverImage = (ImageView) coverLayout.findViewById(R.id.iv_cover);
			ScreenAdapter.getInstance().setViewSize(coverImage, 140);
			coverImage.setImageResource(R.drawable.photo_more);
			albumContainer.addView(coverLayout);
			coverImage.setOnClickListener(new AnchorAddPhotoClickListener(this, userId));
		}

		/**
		 * Remembers the user id for renderAlbums, which does nothing until both albums and userId
		 * are set.
		 */
		void loadAlbums(String userId) {
			this.userId = userId;
			ApiClient.getInstance().getUserAlbum(userId, pageIndex, pageSize, new AnchorAlbumsCallback(this));
		}

		/**
		 * Fills exactly four slots whenever at most four photos are present. An owner with n
		 * photos, n below 4, gets the add tile, the photos, then 3 - n placeholders (the loop runs
		 * from 1 to below 4 - n): n = 2 gives add, 2 photos and 1 placeholder. With 4 photos there
		 * is no add tile. Other viewers get the photos, then a more tile and 3 - n placeholders
		 * when n is below 4. With no photos, the add or more tile comes first, followed by three
		 * placeholders.
		 */
		void renderAlbums() {
			if (albums != null && userId != null) {
				albumContainer.removeAllViews();

				if(UserManager.getInstance().isLoggedIn() && UserManager.getInstance().isCurrentUser(userId)) {
					if(albums.length() > 0) {
						if(albums.length() < 4) addAddTile();
						for (int i = 0; i < albums.length(); i++) {
							try {
								addAlbumTile(albums.getJSONObject(i), i);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						for (int i = 1; i < 4 - albums.length(); i++) {
							addPlaceholderTile();
						}
					} else {
						addAddTile();
						addPlaceholderTile();
						addPlaceholderTile();
						addPlaceholderTile();
					}
				} else {
					if(albums.length() > 0) {
						for (int i = 0; i < albums.length(); i++) {
							try {
								addAlbumTile(albums.getJSONObject(i), i);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						if(albums.length() < 4) {
							addMoreTile(userId);
							for (int i = 1; i < 4 - albums.length(); i++) {
								addPlaceholderTile();
							}
						}
					} else {
						addMoreTile(userId);
						addPlaceholderTile();
						addPlaceholderTile();
						addPlaceholderTile();
					}
				}
			}
		}

		/**
		 * Requests getAskPhotos for the album id. AskPhotoCallback handles the response.
		 */
		void loadAlbumSummary(String albumId) {
			ApiClient.getInstance().getAskPhotos(albumId, new AskPhotoCallback(this));
		}
		
		/**
		 * Calls ApiManager.uploadPhotoEvent. UploadRewardCallback receives the response.
		 */
		void loadFavourites(){
			ApiManager.getInstance().uploadPhotoEvent(new UploadRewardCallback(this));
		}

		/**
		 * Calls addAlbumPhoto with the given user id. AddPhotoCallback receives the response.
		 */
		void loadAlbumCover(String directUserId) {
			ApiClient.getInstance().addAlbumPhoto(directUserId,
					new AddPhotoCallback(this));
		}

		/**
		 * Lists the image_choose options. PhotoSourceClickListener receives the picked index. The
		 * dialog closes on an outside touch and is registered with the activity.
		 */
		void chooseAlbumPhoto() {
			String[] options = getResources().getStringArray(R.array.image_choose);
			AlertDialog ad = new AlertDialog.Builder(context)
			.setTitle(R.string.dialog_upload_photo)
			.setItems(options,new PhotoSourceClickListener(this))
			.create();
			ad.setCanceledOnTouchOutside(true);
			ad.show();
			registerDialog(ad);
		}
		
		void bindViews(View root) {
			rootView = root.findViewById(R.id.layout_anchor_album);
			albumContainer = (ViewGroup)rootView.findViewById(R.id.layout_albums);
			moreButton = rootView.findViewById(R.id.layout_album_more);
			albumCountText = (TextView) rootView.findViewById(R.id.tv_album_count);
			favourCountText = (TextView) rootView.findViewById(R.id.tv_favour_count);
			moreButton.setOnClickListener(this);
		}
		
		/**
		 * A logged-out viewer goes to Login before any event is recorded. The Album screen opens
		 * only after bindInfo has stored the profile.
		 */
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.layout_album_more:
				if(!UserManager.getInstance().isLoggedIn()) {
					Intent intent = new Intent(context,Login.class);
					UriRouter.getInstance().startActivity(context, intent);
					return;
				}
				EventTracker.getInstance().trackEventInApp("TouchAlbumMore");
				if(albumInfo != null) {
					Intent intent = new Intent(context,Album.class);
					intent.putExtra("anchor", albumInfo.toString());
					UriRouter.getInstance().startActivity(context, intent);
				}
				break;
			}
		}
		
		/**
		 * favour_count may be a JSON null, which getString reports as "null", so that case shows
		 * 0. Any other non-empty value must convert to an int. A missing photo_count throws before
		 * the favour text is set.
		 */
		void bindInfo(JSONObject userInfo) {
			albumInfo = userInfo;
			try {
				albumCountText.setText(getString(R.string.tag_album, userInfo.getInt("photo_count")));
				if(!TextUtils.isEmpty(userInfo.getString("favour_count")) && !"null".equals(userInfo.getString("favour_count"))){
					favourCountText.setText(getString(R.string.tag_favour, userInfo.getInt("favour_count")));
				}else{
					favourCountText.setText(getString(R.string.tag_favour, 0 ));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Lists films, books, music and pets as text rows. The section starts hidden. bindInfo shows
	 * it on the viewer's own page, and any non-empty list shows it on any page. On the owner's
	 * page, tapping the empty view or the tag area opens Edit.
	 */
	class InterestSection implements View.OnClickListener{
	
		View rootView;
		View emptyView,filmSection,bookSection,musicSection,petSection,tagSection;
		ViewGroup itemContainer;
		ImageButton editButton;
		JSONObject info;
		Context context;
		public InterestSection(Context context) {
			super();
			this.context = context;
		}
		
		/**
		 * Resets to the empty state (empty view shown, edit button hidden) before filling the
		 * lists, so any non-empty list then hides the empty view. Each list is first read as a
		 * string to skip empty and JSON null values, then read again as an array. A value that is
		 * not an array throws and stops the remaining lists.
		 */
		void bindInfo(JSONObject userInfo) {
			this.info = userInfo;
			try {
				String userId = userInfo.getString("id");
				if(UserManager.getInstance().isCurrentUser(userId)) {
					rootView.setVisibility(View.VISIBLE);
					tagSection.setOnClickListener(this);
					emptyView.setOnClickListener(this);
				}
				emptyView.setVisibility(View.VISIBLE);
				editButton.setVisibility(View.GONE);
				
				if (!TextUtils.isEmpty(userInfo.getString("films"))
						&& !"null".equals(userInfo.getString("films"))) {
					showFilms(userInfo.getJSONArray("films"));
				}
				if (!TextUtils.isEmpty(userInfo.getString("books"))
						&& !"null".equals(userInfo.getString("books"))) {
					showBooks(userInfo.getJSONArray("books"));
				}
				if (!TextUtils.isEmpty(userInfo.getString("music"))
						&& !"null".equals(userInfo.getString("music"))) {
					showMusic(userInfo.getJSONArray("music"));
				}
				if (!TextUtils.isEmpty(userInfo.getString("pets"))
						&& !"null".equals(userInfo.getString("pets"))) {
					showPets(userInfo.getJSONArray("pets"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * All four list methods follow this pattern. A non-empty array shows the section and this
		 * block and hides the empty view. It shows the edit button when anchorId is the current
		 * user, and rebuilds the rows from each entry's "name" through interest_text. A null or
		 * empty array hides the block and clears its old rows. An entry without "name" is skipped.
		 */
		void showFilms(JSONArray array) {
			if(array != null && array.length() > 0) {
				emptyView.setVisibility(View.GONE);
				rootView.setVisibility(View.VISIBLE);
				if(UserManager.getInstance().isCurrentUser(anchorId)) {
					editButton.setVisibility(View.VISIBLE);
				}
				filmSection.setVisibility(View.VISIBLE);
				TextView tag = (TextView) filmSection.findViewById(R.id.tv_tag);
				tag.setText(R.string.film_header);
				ViewGroup items = (ViewGroup) filmSection.findViewById(R.id.layout_items);
				items.removeAllViews();
				for (int i = 0; i < array.length(); i++) {
					try {
						View item = LinearLayout.inflate(context,  R.layout.item_anchor_interest_text, null);
						JSONObject obj = array.getJSONObject(i);
						TextView tv = (TextView) item.findViewById(R.id.tv_text);
						tv.setText(getString(R.string.interest_text, obj.getString("name")));
						items.addView(item);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				filmSection.setVisibility(View.GONE);
				ViewGroup items = (ViewGroup) filmSection.findViewById(R.id.layout_items);
				items.removeAllViews();
			}
		}
		
		/**
		 * Same steps as showFilms, applied to the book block with the book_header title.
		 */
		void showBooks(JSONArray array) {
			if(array != null && array.length() > 0) {
				emptyView.setVisibility(View.GONE);
				rootView.setVisibility(View.VISIBLE);
				if(UserManager.getInstance().isCurrentUser(anchorId)) {
					editButton.setVisibility(View.VISIBLE);
				}
				bookSection.setVisibility(View.VISIBLE);
				TextView tag = (TextView) bookSection.findViewById(R.id.tv_tag);
				tag.setText(R.string.book_header);
				ViewGroup items = (ViewGroup) bookSection.findViewById(R.id.layout_items);
				items.removeAllViews();
				for (int i = 0; i < array.length(); i++) {
					try {
						View item = LinearLayout.inflate(context,  R.layout.item_anchor_interest_text, null);
						JSONObject obj = array.getJSONObject(i);
						TextView tv = (TextView) item.findViewById(R.id.tv_text);
						tv.setText(getString(R.string.interest_text, obj.getString("name")));
						items.addView(item);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				bookSection.setVisibility(View.GONE);
				ViewGroup items = (ViewGroup) bookSection.findViewById(R.id.layout_items);
				items.removeAllViews();
			}
		}
		
		/**
		 * Same steps as showFilms, applied to the music block with the music_header title.
		 */
		void showMusic(JSONArray array) {
			if(array != null && array.length() > 0) {
				emptyView.setVisibility(View.GONE);
				rootView.setVisibility(View.VISIBLE);
				if(UserManager.getInstance().isCurrentUser(anchorId)) {
					editButton.setVisibility(View.VISIBLE);
				}
				musicSection.setVisibility(View.VISIBLE);
				TextView tag = (TextView) musicSection.findViewById(R.id.tv_tag);
				tag.setText(R.string.music_header);
				ViewGroup items = (ViewGroup) musicSection.findViewById(R.id.layout_items);
				items.removeAllViews();
				for (int i = 0; i < array.length(); i++) {
					try {
						View item = LinearLayout.inflate(context,  R.layout.item_anchor_interest_text, null);
						JSONObject obj = array.getJSONObject(i);
						TextView tv = (TextView) item.findViewById(R.id.tv_text);
						tv.setText(getString(R.string.interest_text, obj.getString("name")));
						items.addView(item);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				musicSection.setVisibility(View.GONE);
				ViewGroup items = (ViewGroup) musicSection.findViewById(R.id.layout_items);
				items.removeAllViews();
			}
		}
		
		/**
		 * Same steps as showFilms, applied to the pet block with the pet_header title.
		 */
		void showPets(JSONArray array) {
			if(array != null && array.length() > 0) {
				emptyView.setVisibility(View.GONE);
				rootView.setVisibility(View.VISIBLE);
				if(UserManager.getInstance().isCurrentUser(anchorId)) {
					editButton.setVisibility(View.VISIBLE);
				}
				petSection.setVisibility(View.VISIBLE);
				TextView tag = (TextView) petSection.findViewById(R.id.tv_tag);
				tag.setText(R.string.pet_header);
				ViewGroup items = (ViewGroup) petSection.findViewById(R.id.layout_items);
				items.removeAllViews();
				for (int i = 0; i < array.length(); i++) {
					try {
						View item = LinearLayout.inflate(context,  R.layout.item_anchor_interest_text, null);
						JSONObject obj = array.getJSONObject(i);
						TextView tv = (TextView) item.findViewById(R.id.tv_text);
						tv.setText(getString(R.string.interest_text, obj.getString("name")));
						items.addView(item);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				petSection.setVisibility(View.GONE);
				ViewGroup items = (ViewGroup) petSection.findViewById(R.id.layout_items);
				items.removeAllViews();
			}
		}
		
		/**
		 * Finds each list block. The whole section starts GONE until bindInfo or a non-empty list
		 * shows it.
		 */
		void bindViews(View root) {
			rootView = root.findViewById(R.id.layout_anchor_interest);
			itemContainer = (ViewGroup) rootView.findViewById(R.id.layout_interests);
			emptyView = rootView.findViewById(R.id.layout_interest_empty);
			filmSection = rootView.findViewById(R.id.layout_interest_film);
			bookSection = rootView.findViewById(R.id.layout_interest_book);
			musicSection = rootView.findViewById(R.id.layout_interest_music);
			petSection = rootView.findViewById(R.id.layout_interest_pet);
			tagSection = rootView.findViewById(R.id.layout_interest_tag);
			editButton = (ImageButton) rootView.findViewById(R.id.ibtn_edit);
			rootView.setVisibility(View.GONE);
		}

		/**
		 * The tag area and the empty view both open Edit. bindInfo attaches their listeners only
		 * on the owner's page.
		 */
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.layout_interest_tag:
			case R.id.layout_interest_empty:
				Intent intent = new Intent(context,com.sytetec.music.ui.Edit.class);
				UriRouter.getInstance().startActivity(context, intent);
				break;
			}
		}
	}

	/**
	 * Bottom tabs: edit and record for the owner, chat and follow for other viewers, and a gift
	 * tab for everyone. bindViews styles every tab once. bindInfo then picks which tabs are
	 * visible and which follow and chat styles apply.
	 */
	class ActionTabsSection implements View.OnClickListener {
		final Anchor anchor = Anchor.this;
		Context context;
		View rootView;
		View editButton;
		View recordButton;
		View chatButton;
		View followButton;
		View preButton;
		JSONObject info;
		/**
		 * Set by recordVoiceSign, so repeated taps do not resend the qualification request.
		 */
		boolean voiceSignRequested;
		
		/**
		 * Created once and reused. getGiftDialog updates its owner on every call.
		 */
		PresentPopupWindow giftDialog;
		PresentPopupWindow.OnGiftSentDetailListener progressListener = new InstantChatCallback(this);
		
		public ActionTabsSection(Context context) {
			this.context = context;
		}
		
		/**
		 * Each style method sets the tab's background plus the icon and text of its iv_icon and
		 * tv_tag children.
		 */
		void styleEdit() {
			editButton.setBackgroundResource(R.drawable.btn_tab_dark);
			ImageView iconView = (ImageView) editButton.findViewById(R.id.iv_icon);
			TextView textView = (TextView) editButton.findViewById(R.id.tv_tag);
			iconView.setImageResource(R.drawable.icon_btn_comment);
			textView.setText(R.string.tab_bottom_edit_text);
		}
		
		void styleRecord() {
			recordButton.setBackgroundResource(R.drawable.btn_tab_dark);
			ImageView iconView = (ImageView) recordButton.findViewById(R.id.iv_icon);
			TextView textView = (TextView) recordButton.findViewById(R.id.tv_tag);
			iconView.setImageResource(R.drawable.icon_btn_record);
			textView.setText(R.string.tab_bottom_record_text);
		}
		
		void styleChat() {
			chatButton.setBackgroundResource(R.drawable.btn_tab_dark);
			ImageView iconView = (ImageView) chatButton.findViewById(R.id.iv_icon);
			TextView textView = (TextView) chatButton.findViewById(R.id.tv_tag);
			iconView.setImageResource(R.drawable.icon_btn_chat);
			textView.setText(R.string.tab_bottom_chat_text);
		}
		
		/**
		 * Same as styleChat but with the btn_tab_active background. bindInfo uses it when a chat
		 * session with this user is active or the viewer's VIP is active.
		 */
		void styleActiveChat() {
			chatButton.setBackgroundResource(R.drawable.btn_tab_active);
			ImageView iconView = (ImageView) chatButton.findViewById(R.id.iv_icon);
			TextView textView = (TextView) chatButton.findViewById(R.id.tv_tag);
			iconView.setImageResource(R.drawable.icon_btn_chat);
			textView.setText(R.string.tab_bottom_chat_text);
		}
		
		/**
		 * Red background with the follow text; taps go to FollowClickListener. bindViews calls
		 * this before any profile is bound, and the null check on info skips the JSON update in
		 * that case.
		 */
		void styleFollow() {
			followButton.setBackgroundResource(R.drawable.btn_tab_red);
			ImageView iconView = (ImageView) followButton.findViewById(R.id.iv_icon);
			TextView textView = (TextView) followButton.findViewById(R.id.tv_tag);
			iconView.setImageResource(R.drawable.icon_btn_follow);
			textView.setText(R.string.tab_bottom_follow_text);
			followButton.setOnClickListener(new FollowClickListener(this));
			if(info != null) {
				try {
					info.put("is_followed", true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		/**
		 * Dark background with the unfollow text; taps go to UnfollowClickListener. bindInfo picks
		 * this style when is_followed is true.
		 */
		void styleUnfollow() {
			followButton.setBackgroundResource(R.drawable.btn_tab_dark);
			ImageView iconView = (ImageView) followButton.findViewById(R.id.iv_icon);
			TextView textView = (TextView) followButton.findViewById(R.id.tv_tag);
			iconView.setImageResource(R.drawable.icon_btn_follow);
			textView.setText(R.string.tab_bottom_unfollow_text);
			followButton.setOnClickListener(new UnfollowClickListener(this));
			if(info != null) {
				try {
					info.put("is_followed", false);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		void stylePreButton() {
			preButton.setBackgroundResource(R.drawable.btn_tab_dark);
			ImageView iconView = (ImageView) preButton.findViewById(R.id.iv_icon);
			TextView textView = (TextView) preButton.findViewById(R.id.tv_tag);
			iconView.setImageResource(R.drawable.icon_btn_pre);
			textView.setText(R.string.tab_bottom_pre_text);
			this.getGiftDialog();
		}
		
		/**
		 * Creates the popup on the activity the first time, then on every call sets the current
		 * profile as owner and attaches the InstantChatCallback listener. A popup created before
		 * bindInfo therefore still gets the profile when the gift tab opens it.
		 */
		PresentPopupWindow getGiftDialog() {
			if (giftDialog == null) {
				giftDialog = new PresentPopupWindow(Anchor.this);
			}
			giftDialog.setOwner(info);
			giftDialog.setDetailListener(progressListener);
			return giftDialog;
		}
		
		/**
		 * Styles every tab before attaching listeners. The follow tab's listener comes from
		 * styleFollow, not from this class's onClick.
		 */
		void bindViews(View root) {
			rootView = root.findViewById(R.id.layout_anchor_tab);
			editButton = rootView.findViewById(R.id.layout_edit);
			recordButton = rootView.findViewById(R.id.layout_record);
			chatButton = rootView.findViewById(R.id.layout_chat);
			followButton = rootView.findViewById(R.id.layout_follow);
			preButton = rootView.findViewById(R.id.layout_pre);
			styleEdit();
			styleRecord();
			styleChat();
			styleFollow();
			stylePreButton();
			editButton.setOnClickListener(this);
			recordButton.setOnClickListener(this);
			chatButton.setOnClickListener(this);
			preButton.setOnClickListener(this);
		}
		
		/**
		 * On the viewer's own page, edit and record are visible and chat and follow are hidden. On
		 * other pages it is the reverse, and the follow tab takes the unfollow style when
		 * is_followed is true. The chat tab uses the active style when a session with this id is
		 * active or the viewer's VIP is active.
		 */
		void bindInfo(JSONObject userInfo) {
			this.info = userInfo;
			try {
				String uid = userInfo.getString("id");
				if(UserManager.getInstance().isCurrentUser(uid)) {
					editButton.setVisibility(View.VISIBLE);
					recordButton.setVisibility(View.VISIBLE);
					chatButton.setVisibility(View.GONE);
					followButton.setVisibility(View.GONE);
				} else {
					editButton.setVisibility(View.GONE);
					recordButton.setVisibility(View.GONE);
					chatButton.setVisibility(View.VISIBLE);
					followButton.setVisibility(View.VISIBLE);
					if(userInfo.has("is_followed") && userInfo.getBoolean("is_followed")) {
						styleUnfollow();
					} else {
						styleFollow();
					}
				}
				if(InstantMessageManager.getInstance().isSessionActive(uid) || UserManager.getInstance().isVipActive()) {
					styleActiveChat();
				} else {
					styleChat();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Sends the follow request for the stored user with the given action value.
		 * FollowResponseCallback receives the response and the same action value.
		 */
		void sendAction(int action) {
			if(info != null) {
				try {
					String userId = info.getString("id");
					ApiClient.getInstance().follow(userId, action,new FollowResponseCallback(this, action));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		/**
		 * Asks for confirmation with dialog_follow_cancel. CloseAnchorDialogListener handles the
		 * confirm button, and no listener is passed for cancel.
		 */
		void showUnfollowDialog() {
			showConfirmDialog(R.string.dialog_title_default,R.string.dialog_follow_cancel,R.string.dialog_btn_sure,R.string.dialog_btn_cancel,new CloseAnchorDialogListener(this),null);
		}
		
		/**
		 * Shows the dialog_follow_limit message with a VIP button handled by VipOpenListener.
		 */
		void showFollowLimitDialog() {
			showConfirmDialog(R.string.dialog_title_default,R.string.dialog_follow_limit,R.string.dialog_btn_vip,R.string.dialog_btn_cancel,new VipOpenListener(this),null);
		}

		// the request is only sent once
		void recordVoiceSign() {
			// While the flag is set, further taps do nothing. RecordQualifyCallback receives the
			// qualification response.
			if (!voiceSignRequested) {
				voiceSignRequested = true;
				EventTracker.getInstance().trackEventInApp("TouchVoiceSign");
				ApiClient.getInstance().getVoiceQualification(new RecordQualifyCallback(this));
			}
		}
		
		/**
		 * Record sends the one-time qualification request. The gift tab needs login and shows the
		 * popup at the tapped tab. Edit records an event and opens the Edit screen.
		 */
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			
			case R.id.layout_record:
				recordVoiceSign();
				break;
			case R.id.layout_pre:
				if(!UserManager.getInstance().isLoggedIn()) {
					Intent intent = new Intent(context,Login.class);
					UriRouter.getInstance().startActivity(context, intent);
					return;
				}
				getGiftDialog().showAt(v);
				break;
			case R.id.layout_edit:
				EventTracker.getInstance().trackEventInApp("TouchEditProfile");
				Intent intent = new Intent(context,com.sytetec.music.ui.Edit.class);
				UriRouter.getInstance().startActivity(context, intent);
				break;
			case R.id.layout_chat:
				try {
					if(!UserManager.getInstance().isLoggedIn()) {
						Intent uintent = new Intent(context,Login.class);
						UriRouter.getInstance().startActivity(context, uintent);
						return;
					}
					// Chat reads the activity's anchorInfo, not this section's info, and does
					// nothing while it is null. A viewer cannot chat with themselves. Without an
					// active session or VIP, the start-talk dialog opens instead; otherwise the
					// profile is turned into an MConversation and passed to InstantChat.
					if(anchorInfo != null) {

						EventTracker.getInstance().trackEventInApp("TouchOpenChat");
						String userId = anchorInfo.getString("id");
						
						if(UserManager.getInstance().isCurrentUser(userId)) {
							return;
						}
						if(!InstantMessageManager.getInstance().isSessionActive(userId) && !UserManager.getInstance().isVipActive()) {
							showStartTalkDialog(userId);
							return;
						}
						
						MConversation conversation = InstantMessageManager.getInstance().parseConversation(anchorInfo);
						Intent i = new Intent(context, com.sytetec.music.ui.InstantChat.class);
						i.putExtra("conversation", conversation);
						UriRouter.getInstance().startActivity(context, i);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}
	
	/**
	 * Offers three ways to go on: send a gift (ChatPresentClickListener), buy VIP
	 * (ChatVipBuyClickListener with the user id), or decline with no listener. An outside touch
	 * also closes the dialog, which is registered with the activity.
	 */
	private void showStartTalkDialog(String userId) {
		AlertDialog dl = new AlertDialog.Builder(this)
		.setMessage(R.string.instant_tipstostarttalk)
		.setPositiveButton(R.string.instant_sendgift, new ChatPresentClickListener(this))
		.setNeutralButton(R.string.instant_buyvip, new ChatVipBuyClickListener(this,userId))
		.setNegativeButton(R.string.instant_no, null)
		.create();
		dl.setCanceledOnTouchOutside(true);
		dl.show();
		registerDialog(dl);
	}

}
