/*
 * Runs the screen for one live audio room: it builds the views and tab fragments in onCreate,
 * joins the room through RoomManager in onResume (unless a temporary leave is in progress), and
 * closes or exits it again from onPause and onBackPressed. Room state lives in the room JSON and
 * the micCount, listenCount, roomType, speaking and waiting fields. Broadcasts arrive in
 * RoomReceiver, which updates that state and forwards each event to the chat, mic-list and
 * listener fragments held by pagerAdapter and to the connection fragment held by tabAdapter. Gift
 * effects run one at a time through GiftEffectQueue, and share texts are built from a JSON
 * template fetched from online params. registerReceivers adds the room-scoped actions only when
 * RoomManager already holds a room, so it has to run after a join.
 */
package com.sytetec.music.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.PlatformActionListener;

import com.sytetec.music.R;
import com.sytetec.music.adapter.FragmentTabAdapter;
import com.sytetec.music.adapter.RoomTabPagerAdapter;
import com.sytetec.music.api.AnimationFactory;
import com.sytetec.music.api.EventTracker;
import com.sytetec.music.api.GiftGradeCache;
import com.sytetec.music.api.OnlineParamsManager;
import com.sytetec.music.api.RoomManager;
import com.sytetec.music.api.ScreenAdapter;
import com.sytetec.music.api.ShareManager;
import com.sytetec.music.api.UriRouter;
import com.sytetec.music.api.UserManager;
import com.sytetec.music.api.VoiceChannelManager;
import com.sytetec.music.api.ApiClient;
import com.sytetec.music.common.Logger;
import com.sytetec.music.common.UrlConfig;
import com.sytetec.music.ui.popup2.RoomTipsDialog;
import com.sytetec.music.ui.dialog.LoadingDialog;
import com.sytetec.music.ui.popup.RoomMenuPopupWindow;
import com.sytetec.music.ui.popup.SharePopup;
import com.sytetec.music.ui.room.RoomChatFragment;
import com.sytetec.playerservice.PlayerManager;
import com.sytetec.utils.image.ImageUtil;
import com.sytetec.widget.imagerotation.ImageRotation;
import com.sytetec.widget.tabviewpager.TabViewPager;
import com.sytetec.widget.viewpagertabicon.ViewPagerTabIcon;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class Room extends BaseActivity implements
		RoomMenuPopupWindow.OnRoomMenuActionListener,
		SharePopup.OnShareListener, RoomChatFragment.InputListener,
		RoomTipsDialog.Listener {
	/**
	 * Used as the log tag when onBackPressed cannot read is_live from the room JSON.
	 */
	final static String TAG = Room.class.getName();

	TextView roomNameView;
	TextView roomNoView;
	ImageView liveTagView;
	ViewPagerTabIcon tabIconView;
	// play animation
	ImageView waveView;
	ImageRotation rotationView;

	/**
	 * Taken from waveView's background in onCreate, so the layout must give iv_wave an
	 * AnimationDrawable background or the cast throws; it is started once there.
	 */
	AnimationDrawable waveAnimation;

	TabViewPager tabPager;

	/**
	 * Created and set up in onCreate after setContentView, because setup looks up iv_gift_anim.
	 */
	GiftEffectQueue giftQueue;
	// view pager compose fragments
	FragmentTabAdapter tabAdapter;
	RoomTabPagerAdapter pagerAdapter;

	/**
	 * Starts as R.array.room_tab and is rebuilt with live counts by updateTabTitles.
	 */
	String[] tabTitles;

	/**
	 * Room details as JSON; the code reads or writes broadcaster.id, broadcaster.first_name,
	 * is_live, is_online, role, notice and id, and several handlers skip their JSON work while it
	 * is null.
	 */
	JSONObject room;
	/**
	 * When roomType is 3, onInfo opens RoomEdit instead of RoomInfo, back during a live session
	 * asks for confirmation, and switchToMore/switchToOffline change the tab count.
	 */
	int micCount, listenCount, roomType;
	/**
	 * Guards the title-bar setup in onResume so it runs only on the first resume.
	 */
	boolean initialized = false;
	/**
	 * The three backgrounds that rotationView cycles through with a 1000 ms fade.
	 */
	int[] backgrounds = { R.drawable.room_live_bg_01,
			R.drawable.room_live_bg_02, R.drawable.room_live_bg_03 };

	/**
	 * Created at most once by registerReceivers and unregistered in onDestroy when non-null.
	 */
	RoomReceiver receiver;
	/**
	 * Set by onBackPressed before exitRoom so that onPause does not also call closeRoom; onResume
	 * clears it.
	 */
	boolean exiting = false;

	/**
	 * Set before opening RoomInfo so that onPause keeps the room open and the next onResume skips
	 * rejoining; onResume clears it.
	 */
	boolean temporaryLeave = false;
	/**
	 * Created during field initialisation of the activity, so posted tasks run on the main thread.
	 */
	Handler handler = new Handler();

	private RoomTipsDialog tipsDialog;

	/**
	 * speaking and waiting both keep the rotation and wave shown; setSpeaking and setWaiting hide
	 * them only when both are false and no room is playing.
	 */
	boolean speaking;
	boolean waiting;
	private InputMethodManager inputMethodManager;

	/**
	 * roomId may come from the saved state; onResume takes both ids from the launch intent
	 * whenever either one is null.
	 */
	String roomId = null;
	String roomNo = null;

	/**
	 * Set to 0 by onResume right before each joinRoom call.
	 */
	int joinCount = 0;
	int maxJoinRetry = 3;

	int messageLimit = 10;

	/**
	 * 绑定交互输入事件
	 */
	final void bindInputListener() {
		// Makes this activity the chat fragment's input listener so that onInputAction reaches
		// toggleKeyboard; it does nothing until the adapter and its first fragment exist.
		if (pagerAdapter != null) {
			RoomChatFragment firstFragment = pagerAdapter.getFirstFragment();
			if (firstFragment != null) {
				firstFragment.setInputListener(this);
			}
		}
	}

	@Override
	public void onInputAction(View anchorView, boolean showInputMethod) {
		toggleKeyboard(anchorView, showInputMethod);
	}

	private void showChatReady() {
		if (pagerAdapter != null) {
			RoomChatFragment fragment = pagerAdapter.getFirstFragment();
			if (fragment != null) {
				fragment.showReady();
			}
		}
	}

	/**
	 * Parses the share template from the "key_room_share_item" online param, falling back to
	 * OnlineParamsManager.shareTemplate; a parse failure is logged and null is returned.
	 */
	private JSONObject loadShareItem() {
		String text = OnlineParamsManager.getInstance().getParam(
				"key_room_share_item", OnlineParamsManager.shareTemplate);
		JSONObject json = null;
		try {
			json = new JSONObject(text);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Looks up key in the template and fills it with String.format. For example, a value "Room %s"
	 * with the argument "88" gives "Room 88". A null template gives ""; a missing key or a bad
	 * format is caught and also gives "".
	 */
	private String formatShare(String key, Object... args) {
		String text = "";
		try {
			JSONObject json = loadShareItem();
			text = json == null ? "" : String.format(json.getString(key), args);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return text;
	}

	private String getWeixinTitle() throws JSONException {
		return formatShare("weixin_title");
	}

	/**
	 * Only eventType and firstName reach the chat fragment; userId is not passed on.
	 */
	private void addEvent(int eventType, String userId, String firstName) {
		RoomChatFragment fragment = pagerAdapter.getFirstFragment();
		if (fragment != null) {
			fragment.addSystemEvent(eventType, firstName);
		}
	}

	private void addMessage(String userId, String name, String msg,
			String msgType, String time) {
		RoomChatFragment fragment = pagerAdapter.getFirstFragment();
		if (fragment != null) {
			fragment.addUserMessage(userId, name, msg, msgType, time);
		}
	}

	/**
	 * If the template yields an empty URL, this falls back to UrlConfig.siteBaseUrl + "room/" +
	 * roomId; for example, roomId "123" gives siteBaseUrl followed by "room/123".
	 */
	private String buildShareUrl(String roomId) throws JSONException {
		String url = formatShare("url", roomId);
		return TextUtils.isEmpty(url) ? (UrlConfig.siteBaseUrl + "room/"
				+ roomId) : url;
	}

	private String buildWeixinContent(String roomNo) throws JSONException {
		return formatShare("weixin_content", roomNo);
	}

	private String buildTimelineTitle(String roomNo) throws JSONException {
		return formatShare("weixin_timeline_title", roomNo);
	}

	private String buildWeiboContent(String roomNo) throws JSONException {
		return formatShare("weibo_content", roomNo);
	}

	/**
	 * Plays gift effects one at a time. enqueue adds a gift, and processNext starts the next one
	 * only while busy is false. Effect 1 is a chat banner and effect 2 is a full-width image; both
	 * hand this queue to their callback object, and busy stays true until something clears it and
	 * calls processNext again.
	 */
	class GiftEffectQueue {
		Queue<JSONObject> queue;
		Context context;
		boolean busy;
		ImageView giftAnimView;

		public GiftEffectQueue(Context context) {
			queue = new LinkedBlockingQueue<JSONObject>();
			this.context = context;
			queue = new LinkedBlockingQueue<JSONObject>();
		}

		/**
		 * Makes the animation view a square as wide as the screen.
		 */
		void setup() {
			giftAnimView = (ImageView) findViewById(R.id.iv_gift_anim);
			ScreenAdapter.getInstance().setRawSquareSize(giftAnimView,
					ScreenAdapter.getInstance().getScreenWidth());
		}

		/**
		 * If an effect is already running, the gift just waits in the queue.
		 */
		void enqueue(JSONObject json) {
			queue.add(json);
			processNext();
		}

		/**
		 * Counts every polled gift, including those whose effect type is skipped.
		 */
		int handledCount;

		/**
		 * Synchronized so that the busy check and the poll happen together when callbacks re-enter
		 * from other threads.
		 */
		synchronized void processNext() {
			// Once the activity is finishing, pending gifts are dropped instead of played.
			if (isFinishing()) {
				queue.clear();
				return;
			}
			if (busy || queue.isEmpty()) {
				return;
			}
			busy = true;
			JSONObject gift = queue.poll();
			handledCount++;
			try {
				// A gift without an int "effects" value throws JSONException; it is logged and
				// handled like the default case.
				switch (gift.getInt("effects")) {
				case 1:
					playBanner(gift);
					return;
				case 2:
					playImageEffect(gift);
					return;
				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Gifts with no playable effect release busy and recurse straight to the next gift, so
			// a run of them uses one stack frame each.
			busy = false;
			processNext();
		}

		void playBanner(JSONObject gift) throws JSONException {
			pagerAdapter.getFirstFragment().sendGiftBanner(gift,
					new RoomBannerCallback(this));
		}

		/**
		 * Resolves gift_id to a present through GiftGradeCache, then loads that present's picture;
		 * ImageLoadListener receives the bitmap.
		 */
		void playImageEffect(JSONObject gift) throws JSONException {
			JSONObject present = GiftGradeCache.getInstance().getPresentById(
					gift.getString("gift_id"));
			ImageUtil.get(context).getImageBitmap(
					present.getString("picture"), new ImageLoadListener(this));
		}
	}

	private void forwardRawMessage(JSONObject json) {
		RoomChatFragment fragment = pagerAdapter.getFirstFragment();
		if (fragment != null) {
			fragment.addRawMessage(json);
		}
	}

	/**
	 * Posts a typed chat message (type 1) made of the notice-update label followed by the new
	 * notice text.
	 */
	private void showNoticeChange(String message) {
		RoomChatFragment chatFragment = pagerAdapter.getFirstFragment();
		if (chatFragment != null) {
			chatFragment.addTypedMessage(1, getString(R.string.room_chat_notice_update) + message);
		}
	}

	/**
	 * 显示alert对话框
	 * 
	 * @param message
	 */
	void showAlert(String message) {
		// Leaves the room in RoomManager with no callback before the alert appears, so the user is
		// already out when the message shows.
		if (room != null) {
			RoomManager.getInstance().exitRoom(null);
		}
		// Skips showing a dialog on an activity that is finishing.
		if (!isFinishing()) {
			Dialog dialog = new android.app.AlertDialog.Builder(this)
					.setTitle(R.string.dialog_title_default)
					.setMessage(message)
					.setPositiveButton(R.string.dialog_btn_know, null).create();
			dialog.setCancelable(false);
			dialog.setOnDismissListener(new RoomDismissListener(this));
			// In the platform Dialog, setCanceledOnTouchOutside(true) turns cancelable back on, so
			// after this call both back and an outside touch close the dialog and reach
			// RoomDismissListener.
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
			registerDialog(dialog);
		}

	}

	/**
	 * Acts only while InputMethodManager.isActive() reports true; otherwise both a show request
	 * and a hide request do nothing.
	 */
	private void toggleKeyboard(View anchorView, boolean showKeyboard) {
		boolean isOpen = inputMethodManager.isActive();
		if (showKeyboard) {
			if (isOpen) {
				Logger.logDebug("Room", "***********open keyboard***********");
				inputMethodManager.showSoftInput(anchorView,
						InputMethodManager.SHOW_FORCED);
			}
		} else {
			if (isOpen) {
				Logger.logDebug("Room", "***********close keyboard**********");
				inputMethodManager.hideSoftInputFromWindow(
						anchorView.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	@Override
	public void onShare() {
		if (room != null) {
			sharePopup.showWithAnimation(getCurrentFocus());
		}
	}

	@Override
	public void onReport() {
		sharePopup.showReportDialog();
	}

	/**
	 * Shows the stopped state and hides the stop-live item and live tag; in roomType 3 it also
	 * cuts tabIconView to two tabs and sets the MORE block action.
	 */
	public void switchToMore() {
		showStoppedState();
		menuPopup.setStopLiveVisible(false);
		liveTagView.setVisibility(View.GONE);
		if (roomType == 3) {
			tabAdapter.setCount(2);
			tabIconView.setAdapter(tabAdapter);
			setBlockAction(BlockAction.MORE);
		}
	}

	/**
	 * Shows the living state with the stop-live item and live tag visible; in roomType 3 it resets
	 * the second tab fragment, shows a single tab and sets the OFFLINE block action.
	 */
	public void switchToOffline() {
		showLivingState();
		menuPopup.setStopLiveVisible(true);
		liveTagView.setVisibility(View.VISIBLE);
		if (roomType == 3) {
			tabAdapter.getSecondFragment().reset();
			tabAdapter.setCount(1);
			tabIconView.setAdapter(tabAdapter);
			setBlockAction(BlockAction.OFFLINE);
		}
	}

	@Override
	public void onStopLive() {
		EventTracker.getInstance().trackEventInApp("TouchRoomStopLive");
		tabAdapter.getFirstFragment().stopLive();
	}

	@Override
	public void onInfo() {
		if (room != null) {
			if (roomType == 3) {
				UriRouter.getInstance().startActivity(this,
						new Intent(this, RoomEdit.class));
			} else {
				setTemporaryLeave(true);
				Intent intent = new Intent(this, RoomInfo.class);
				intent.putExtra("room", room.toString());
				UriRouter.getInstance().startActivity(this, intent);
			}
		}
	}

	public boolean isTemporaryLeave() {
		return temporaryLeave;
	}

	public void setTemporaryLeave(boolean temporaryLeave) {
		this.temporaryLeave = temporaryLeave;
	}

	/**
	 * The loading dialog is shown only if none is visible, so repeated join calls do not stack
	 * dialogs; RoomJoinCallback receives the result.
	 */
	public void joinRoom() {
		if (LoadingDialog.dialog == null || !LoadingDialog.dialog.isShowing()) {
			LoadingDialog.show(Room.this, R.string.room_joining_room);
		}
		RoomManager.getInstance().joinRoom(roomId, roomNo,
				new RoomJoinCallback(this));
	}

	/**
	 * Confirming runs RoomExitClickListener; cancelling does nothing.
	 */
	void showExitAnchorDialog() {
		showConfirmDialog(
				R.string.dialog_title_default,
				R.string.dialog_anchor_exit_room,
				R.string.dialog_btn_exit,
				R.string.dialog_btn_cancel,
				new RoomExitClickListener(this), null);
	}

	/**
	 * Does nothing without room details; otherwise it shows a loading dialog while
	 * RoomLeaveCallback waits for the exit result.
	 */
	void exitRoom() {
		if (room != null) {
			LoadingDialog.show(Room.this, R.string.room_exit_room);
			RoomManager.getInstance().exitRoom(new RoomLeaveCallback(this));
		}
	}

	@Override
	public void onShareSelected(int item) {
		switch (item) {
		case 0:
			shareToPlatform(0);
			break;
		case 1:
			shareToPlatform(1);
			break;
		case 2:
			shareToPlatform(2);
			break;
		case 3:
			shareToPlatform(3);
			break;
		default:
			break;
		}
	}

	/**
	 * Negative counts are clamped to 0; for example, an exit event at listenCount 0 asks for -1
	 * and stores 0. Titles are rebuilt only once tabPager exists, and RoomLabelsRefresher applies
	 * them 500 ms later.
	 */
	void updateTabTitles(int micCount, int listenCount) {
		if (micCount < 0) {
			micCount = 0;
		}
		if (listenCount < 0) {
			listenCount = 0;
		}
		this.micCount = micCount;
		this.listenCount = listenCount;
		if (tabPager != null) {
			tabTitles = new String[] { getString(R.string.tab_tag_all),
					getString(R.string.tab_tag_mic, micCount),
					getString(R.string.tab_tag_listen, listenCount) };
			handler.postDelayed(new RoomLabelsRefresher(this), 500L);
		}
	}

	/**
	 * The message text comes from online params; listener runs on the positive button.
	 */
	public void showBanspeakDialog(DialogInterface.OnClickListener listener) {
		String message = OnlineParamsManager.getInstance()
				.getRoomBanspeakTips();
		showConfirmDialog(getString(R.string.dialog_title_default),
				message,
				getString(R.string.dialog_btn_sure),
				getString(R.string.dialog_btn_cancel), listener, null);
	}

	@Override
	public void onReportSelected(String content) {
		if (RoomManager.getInstance().getRoom() != null) {
			ApiClient.getInstance().reportContent(4,
					content, RoomManager.getInstance().getRoom().getTrackId(),
					new ReportRoomCallback(this));
		}
	}

	public void addChatMessage(JSONObject json) {
		if (json != null) {
			pagerAdapter.getFirstFragment().addRawMessage(json);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_room);

		roomNameView = (TextView) findViewById(R.id.tv_room_name);
		roomNoView = (TextView) findViewById(R.id.tv_room_no);
		liveTagView = (ImageView) findViewById(R.id.iv_room_tag_live);
		waveView = (ImageView) findViewById(R.id.iv_wave);
		rotationView = (ImageRotation) findViewById(R.id.imagerotation);
		tabIconView = (ViewPagerTabIcon) findViewById(R.id.viewpagertabicon);

		tabAdapter = new FragmentTabAdapter(getSupportFragmentManager());
		tabIconView.setAdapter(tabAdapter);

		waveAnimation = (AnimationDrawable) waveView.getBackground();

		rotationView.setResources(backgrounds);

		rotationView.setAnimation(AnimationFactory.getInstance()
				.createFadeAnimation(1000L));

		tabTitles = getResources().getStringArray(R.array.room_tab);

		tabPager = (TabViewPager) findViewById(R.id.tabviewpager);
		pagerAdapter = new RoomTabPagerAdapter(getSupportFragmentManager(),
				tabTitles);
		tabPager.setAdapter(pagerAdapter);
		tabIconView.setOnPageChangeListener(tabPageListener);
		tabPager.setOnPageChangeListener(pageSelectedListener);
		inputMethodManager = (InputMethodManager) Room.this
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		// Only room_id is restored here; roomNo stays null, so onResume rereads both ids from the
		// intent, and an intent room_id overrides the restored one.
		if (savedInstanceState != null) {
			roomId = savedInstanceState.getString("room_id");
		}

		// Keeps the screen on for as long as the room window is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setOnShareListener(this);

		waveAnimation.start();
		giftQueue = new GiftEffectQueue(this);
		giftQueue.setup();
		tipsDialog = new RoomTipsDialog(this);
		tipsDialog.setListener(this);
		// Stops playback in PlayerManager when the room opens.
		PlayerManager.get().stop(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	@Override
	protected void onPause() {
		if (room != null && !exiting && !isTemporaryLeave()) {
			temporaryLeave();
		}
		super.onPause();
	}

	/**
	 * Keeps the current listener count and changes only the mic count.
	 */
	public void updateMicCount(int count) {
		updateTabTitles(count, listenCount);
	}

	/**
	 * Closes the room in RoomManager without exiting it; TemporaryLeaveCallback handles the
	 * result.
	 */
	void temporaryLeave() {
		RoomManager.getInstance().closeRoom(new TemporaryLeaveCallback(this));
	}

	/**
	 * Takes the share values from RoomManager's current room: the track id as the room id, the
	 * duration as the room number and the track title as the title. The image is the cover URL,
	 * then the shuffle settings URL, then "". Any JSONException cancels the whole share.
	 */
	void shareToPlatform(int platform) {
		if (RoomManager.getInstance().getRoom() != null) {
			try {
				String roomId = RoomManager.getInstance().getRoom().getTrackId();
				String no = "" + RoomManager.getInstance().getRoom().getDuration();
				String title = RoomManager.getInstance().getRoom().getTrackTitle();
				String imageUrl = RoomManager.getInstance().getRoom().getCoverUrl();
				if (imageUrl == null || "".equals(imageUrl)) {
					imageUrl = RoomManager.getInstance().getRoom().getShuffleSettings().getUrl();
					if (imageUrl == null)
						imageUrl = "";
				}
				switch (platform) {
				case 0:
					EventTracker.getInstance().trackShareAnchor("sina");
					// Weibo content is the formatted text followed directly by the share URL, and
					// the URL is also passed separately.
					ShareManager.getInstance().shareWeibo(title,
							buildWeiboContent(no) + buildShareUrl(roomId),
							buildShareUrl(roomId), imageUrl,
							(PlatformActionListener) null);
					break;
				case 1:
					EventTracker.getInstance().trackShareAnchor("wechat");
					ShareManager.getInstance().shareWechatFriend(
							getWeixinTitle(), buildWeixinContent(no),
							buildShareUrl(roomId), imageUrl, (String) null);
					break;
				case 2:
					EventTracker.getInstance().trackShareAnchor(
							"wechatMoments");
					ShareManager.getInstance().shareWechatMoment(
							buildTimelineTitle(no), buildWeixinContent(no),
							buildShareUrl(roomId), imageUrl, (String) null);
					break;
				case 3:
					EventTracker.getInstance().trackShareAnchor("qzone");
					ShareManager.getInstance().shareQzone(title,
							buildWeiboContent(no), buildShareUrl(roomId),
							imageUrl, (PlatformActionListener) null);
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
	 * Starting always shows the rotation and wave; stopping hides them only if not waiting and
	 * RoomManager has no room or its room is not playing.
	 */
	public void setSpeaking(boolean speaking) {
		this.speaking = speaking;
		if (this.speaking) {
			rotationView.start();
			// 显示声波动画
			waveView.setVisibility(View.VISIBLE);
		} else {
			if (!this.waiting) {
				if (RoomManager.getInstance().getRoom() == null
						|| !RoomManager.getInstance().getRoom().isPlaying()) {
					// 停止旋转
					rotationView.stop();
					waveView.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * 注册系列广播
	 */
	void registerReceivers() {
		// Registers at most once. Room-scoped actions get the current track id appended, so
		// broadcasts for another room do not match. rechangup, recconnectline, recstoplive and
		// recvoicelive carry no suffix and are still added only when a room exists, while the
		// talking and playlist actions are always added.
		if (receiver == null) {
			receiver = new RoomReceiver();
			IntentFilter filter = new IntentFilter();
			if (RoomManager.getInstance().getRoom() != null) {
				// 用房间Key来标识监听事件
				String prefix = RoomManager.getInstance().getRoom().getTrackId();
				filter.addAction("com.sytetec.music.br.recenterroom"
						+ prefix);
				filter.addAction("com.sytetec.music.br.recexitroom"
						+ prefix);
				filter.addAction("com.sytetec.music.br.recwaitmicrophone"
						+ prefix);
				filter.addAction("com.sytetec.music.br.reckickedroom"
						+ prefix);
				filter.addAction("com.sytetec.music.br.recbanspeak"
						+ prefix);
				filter.addAction("com.sytetec.music.br.recupgradeguardian"
						+ prefix);
				filter.addAction("com.sytetec.music.br.reccancelguardian"
						+ prefix);
				filter.addAction("com.sytetec.music.br.rechangup");
				filter.addAction("com.sytetec.music.br.recconnectline");
				filter.addAction("com.sytetec.music.br.recnextone"
						+ prefix);
				filter.addAction("com.sytetec.music.br.recdelivermsg"
						+ prefix);
				filter.addAction("com.sytetec.music.br.recstoplive");
				filter.addAction("com.sytetec.music.br.recvoicelive");
				filter.addAction("com.sytetec.music.br.recmictop"
						+ prefix);
				filter.addAction("com.sytetec.music.br.groupgift"
						+ prefix);
				filter.addAction("com.sytetec.music.br.miccancel"
						+ prefix);
				filter.addAction("com.sytetec.music.br.changenotice"
						+ prefix);
				filter.addAction("com.sytetec.music.br.anchoronline"
						+ prefix);
				filter.addAction("com.sytetec.music.br.anchoroffline"
						+ prefix);

			}
			filter.addAction(VoiceChannelManager.actionStartTalking);
			filter.addAction(VoiceChannelManager.actionStopTalking);
			filter.addAction("com.sytetec.music.br.opplaylist");
			// The RECEIVER_NOT_EXPORTED constant exists from API 33, so older versions use the
			// two-argument form.
			if (Build.VERSION.SDK_INT >= 33) {
				registerReceiver(receiver, filter,
						Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(receiver, filter);
			}
			Logger.logError("Room", "-------------------->>>registerListenerReceiver");
		}
	}

	/**
	 * Handles the actions registered in registerReceivers, and only while RoomManager holds a
	 * room. Talking and playlist actions are handled first. After that, any intent whose room_id
	 * differs from the current track id is dropped. Other actions have the track id stripped and
	 * are compared with their base names; unsuffixed actions are compared in full.
	 */
	public class RoomReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String actionString = intent.getAction();

			Logger.logVerbose("RoomReceiver", "" + actionString);

			if (RoomManager.getInstance().getRoom() != null) {
				if (VoiceChannelManager.actionStartTalking.equals(actionString)) {
					String userId = intent.getStringExtra("userId");
					if (!TextUtils.isEmpty(userId)) {
						tabAdapter.getFirstFragment().startTalking(userId);
					}
				} else if (VoiceChannelManager.actionStopTalking
						.equals(actionString)) {
					String userId = intent.getStringExtra("userId");
					if (!TextUtils.isEmpty(userId)) {
						tabAdapter.getFirstFragment().stopTalking(userId);
					}
				} else if ("com.sytetec.music.br.opplaylist"
						.equals(actionString)) {
					// Shows or hides the live animation by the operation extra ("0" shows it), but
					// only when room_id matches the room JSON's id.
					String operation = intent.getStringExtra("operation");
					String roomId = intent.getStringExtra("room_id");
					try {
						if (room != null
								&& roomId.equals(room.getString("id"))) {
							setLiveVisible(operation.equals("0"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (intent.hasExtra("room_id")
						&& !intent.getStringExtra("room_id").equals(
								RoomManager.getInstance().getRoom().getTrackId())) {

				} else {

					// Both extras stay null when absent, and the handlers below pass them on as
					// they are.
					String userId = null;
					if (intent.hasExtra("id")) {
						userId = intent.getStringExtra("id");
					}
					// first_name may be null
					String firstName = null;
					if (intent.hasExtra("firstName")) {
						firstName = intent.getStringExtra("firstName");
					}
					String prefix = RoomManager.getInstance().getRoom().getTrackId();
					// Strips every occurrence of the track id; for example, with prefix "T9",
					// "com.sytetec.music.br.recenterroomT9" becomes
					// "com.sytetec.music.br.recenterroom".
					String action = actionString.replace(prefix, "");

					// Live start: adds event 2003; the owner gets the living state and everyone
					// else the ready state. It also shows the live tag and records is_live true.
					if ("com.sytetec.music.br.recvoicelive"
							.equals(actionString)) {
						if (intent.getStringExtra("room_id") != null
								&& intent.getStringExtra("room_id").equals(
										RoomManager.getInstance().getRoom()
												.getTrackId())) {
							addEvent(2003, null, null);
							if (RoomManager.getInstance().isOwner()) {
								showLivingState();
							} else {
								showChatReady();
							}
							liveTagView.setVisibility(View.VISIBLE);
							if (room != null) {
								try {
									room.put("is_live", true);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}

					} else if ("com.sytetec.music.br.recstoplive"
							.equals(actionString)) {
						// Live stop: clears speaking and waiting, closes the tips and waiting
						// dialogs, adds event 2013, clears the mic list, disconnects the connected
						// user, hides the live tag and records is_live false.
						if (intent.getStringExtra("room_id") != null
								&& intent.getStringExtra("room_id").equals(
										RoomManager.getInstance().getRoom()
												.getTrackId())) {
							setSpeaking(false);
							setWaiting(false);

							if (tipsDialog != null && tipsDialog.isShowing()) {
								tipsDialog.dismiss();
							}

							pagerAdapter.getFirstFragment()
									.setWaitingDialogVisible(false);

							addEvent(2013, null, null);

							showStoppedState();

							pagerAdapter.getSecondFragment().clearMics();
							tabAdapter.getFirstFragment().disconnect();
							liveTagView.setVisibility(View.GONE);
							if (room != null) {
								try {
									room.put("is_live", false);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					} else if ("com.sytetec.music.br.recenterroom"
							.equals(action)) {
						// The broadcaster joining does not raise the listener count; any other
						// user raises it by one.
						addEvent(2001, userId, firstName);
						if (room != null) {
							try {
								if (!room
										.getJSONObject("broadcaster")
										.getString("id").equals(userId)) {
									updateTabTitles(micCount, listenCount + 1);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					} else if ("com.sytetec.music.br.recexitroom"
							.equals(action)) {
						// The leaver is removed from the listener list. If hangUpUser returns true
						// in roomType 3, the mic list is refreshed; otherwise only that user's mic
						// entry is removed. The count drops unless the leaver is the broadcaster.
						addEvent(2004, userId, firstName);
						pagerAdapter.getThirdFragment().removeById(userId);
						if (tabAdapter.getFirstFragment().hangUpUser(userId)
								&& roomType == 3) {
							pagerAdapter.getSecondFragment().refresh();
						} else {
							pagerAdapter.getSecondFragment().removeMicUser(userId, false);
						}

						if (room != null) {
							try {
								if (!room
										.getJSONObject("broadcaster")
										.getString("id").equals(userId)) {
									updateTabTitles(micCount, listenCount - 1);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					} else if ("com.sytetec.music.br.recwaitmicrophone"
							.equals(action)) {
						// Only the queued user themself switches to the waiting state; roomType 3
						// refreshes the mic list at once, others request a refresh.
						if (UserManager.getInstance().isCurrentUser(userId)) {
							showWaitingState();
						}
						addEvent(2005, userId, firstName);
						if (roomType == 3) {
							pagerAdapter.getSecondFragment().refresh();
						} else {
							pagerAdapter.getSecondFragment().requestRefresh();
						}
					} else if ("com.sytetec.music.br.reckickedroom"
							.equals(action)) {
						// Handled like an exit, but the listener count always drops by one, and a
						// kicked current user gets the dialogs closed and an alert that also
						// leaves the room.
						addEvent(2004, userId, firstName);
						pagerAdapter.getThirdFragment().removeById(userId);
						if (tabAdapter.getFirstFragment().hangUpUser(userId)
								&& roomType == 3) {
							pagerAdapter.getSecondFragment().refresh();
						} else {
							pagerAdapter.getSecondFragment().removeMicUser(userId, false);
						}
						if (UserManager.getInstance().isCurrentUser(userId)) {
							if (tipsDialog != null && tipsDialog.isShowing()) {
								tipsDialog.dismiss();
							}
							pagerAdapter.getFirstFragment()
									.setWaitingDialogVisible(false);
							showAlert(getString(R.string.room_exit_tips));
						}
						updateTabTitles(micCount, listenCount - 1);
					} else if ("com.sytetec.music.br.recbanspeak"
							.equals(action)) {
						// 发言状态变更为发言拒绝
						addEvent(2007, userId, firstName);
						if (tabAdapter.getFirstFragment().hangUpUser(userId)
								&& roomType == 3) {
							pagerAdapter.getSecondFragment().refresh();
						} else {
							pagerAdapter.getSecondFragment().removeMicUser(userId, false);
						}
						// The banned current user returns to ready if the room is live and to
						// stopped otherwise, including when is_live cannot be read.
						if (UserManager.getInstance().isCurrentUser(userId)) {
							try {
								if (room.getBoolean("is_live")) {
									showChatReady();
								} else {
									showStoppedState();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								showStoppedState();
							}
						}
					} else if ("com.sytetec.music.br.recupgradeguardian"
							.equals(action)) {
						// 升级护卫
						addEvent(2008, userId, firstName);
						if (UserManager.getInstance().isCurrentUser(userId)) {
							try {
								// Role 2 is written on upgrade and role 1 on cancel; the listener
								// and mic fragments then reload from the updated room JSON.
								room.put("role", 2);
								pagerAdapter.getThirdFragment()
										.setUserInfo(room);
								pagerAdapter.getThirdFragment().loadFirstPage();
								pagerAdapter.getSecondFragment().setRoomInfo(room);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					} else if ("com.sytetec.music.br.reccancelguardian"
							.equals(action)) {
						// 取消护卫
						addEvent(2009, userId, firstName);
						if (UserManager.getInstance().isCurrentUser(userId)) {
							try {
								room.put("role", 1);
								pagerAdapter.getThirdFragment()
										.setUserInfo(room);
								pagerAdapter.getThirdFragment().loadFirstPage();
								pagerAdapter.getSecondFragment().setRoomInfo(room);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					} else if ("com.sytetec.music.br.rechangup"
							.equals(actionString)) {
						// 挂断
						if (UserManager.getInstance().isCurrentUser(userId)) {
							// Hang-up: the current user gets the tips dialog closed and returns to
							// ready; everyone disconnects the connected user and updates the mic
							// list.
							if (tipsDialog != null && tipsDialog.isShowing()) {
								tipsDialog.dismiss();
							}
							showChatReady();
						}
						addEvent(2010, userId, firstName);
						tabAdapter.getFirstFragment().disconnect();
						if (roomType == 3) {
							pagerAdapter.getSecondFragment().refresh();
						} else {
							pagerAdapter.getSecondFragment().requestRefresh();
						}
					} else if ("com.sytetec.music.br.recconnectline"
							.equals(actionString)) {
						// Connect: the user JSON needs id and first_name. The connected current
						// user moves from the waiting dialog to the tips dialog and the living
						// state, and everyone drops that user from the mic queue and shows them as
						// connected.
						String user = intent.getStringExtra("user");
						if (!TextUtils.isEmpty(user)) {
							try {
								JSONObject json = new JSONObject(user);
								String id = json.getString("id");
								String fname = json.getString("first_name");
								if (UserManager.getInstance()
										.isCurrentUser(id)) {
									pagerAdapter.getFirstFragment()
											.setWaitingDialogVisible(false);
									if (tipsDialog != null
											&& !tipsDialog.isShowing()) {
										tipsDialog.show();
									}
									showLivingState();
								}
								addEvent(2011, id, fname);
								pagerAdapter.getSecondFragment().removeMic(id);
								tabAdapter.getFirstFragment().setConnectedUser(json);
								if (roomType == 3) {
									pagerAdapter.getSecondFragment().refresh();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					} else if ("com.sytetec.music.br.recnextone"
							.equals(action)) {
						// Next-in-line: the named user leaves the mic queue, and if that is the
						// current user, the chat returns to ready.
						String user = intent.getStringExtra("user");
						if (!TextUtils.isEmpty(user)) {
							try {
								JSONObject json = new JSONObject(user);
								String id = json.getString("id");
								String fname = json.getString("first_name");
								if (UserManager.getInstance().isCurrentUser(id)) {
									showChatReady();
									pagerAdapter.getFirstFragment()
											.setWaitingDialogVisible(false);
								}
								pagerAdapter.getSecondFragment().removeMic(id);
								addEvent(2012, userId, fname);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					} else if ("com.sytetec.music.br.recdelivermsg"
							.equals(action)) {
						// Sender id comes from the "userId" extra, while the name comes from the
						// "firstName" extra read above.
						String uId = intent.getStringExtra("userId");
						String msgBody = intent.getStringExtra("content");
						String msgType = intent.getStringExtra("msgType");
						String time = intent.getStringExtra("createdTs");
						addMessage(uId, firstName, msgBody, msgType, time);
					} else if ("com.sytetec.music.br.recmictop"
							.equals(action)) {
						String userStr = intent.getStringExtra("user");
						if (!TextUtils.isEmpty(userStr)) {
							try {
								JSONObject userObj = new JSONObject(userStr);
								pagerAdapter.getSecondFragment().moveMicToTop(
										userObj.getString("id"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					} else if ("com.sytetec.music.br.groupgift"
							.equals(action)) {
						// Adds the broadcaster's first name as "to", then shows the same
						// JSONObject in chat and queues it for its effect.
						String data = intent.getStringExtra("data");
						if (!TextUtils.isEmpty(data)) {
							try {
								JSONObject json = new JSONObject(data);
								json.put("to",
										room.getJSONObject("broadcaster")
												.getString("first_name"));
								forwardRawMessage(json);
								giftQueue.enqueue(json);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					} else if ("com.sytetec.music.br.miccancel"
							.equals(action)) {
						// Cancelling a mic request clears waiting, removes or refreshes the mic
						// entry like an exit does, and adds event 2017.
						setWaiting(false);
						if (tabAdapter.getFirstFragment().hangUpUser(userId)
								&& roomType == 3) {
							pagerAdapter.getSecondFragment().refresh();
						} else {
							pagerAdapter.getSecondFragment().removeMicUser(userId, false);
						}
						addEvent(2017, userId, firstName);
					} else if ("com.sytetec.music.br.changenotice"
							.equals(action)) {
						// Empty notices are ignored; otherwise the room JSON is updated and the
						// change is announced in chat.
						String notice = intent.getStringExtra("notice");
						if (!TextUtils.isEmpty(notice)) {
							try {
								room.put("notice", notice);
								showNoticeChange(notice);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					} else if ("com.sytetec.music.br.anchoronline"
							.equals(action)) {
						// Records the broadcaster's online flag, then updates the connection
						// fragment.
						if (room != null) {
							try {
								room.put("is_online", true);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						tabAdapter.getFirstFragment().setAnchorOnline();
					} else if ("com.sytetec.music.br.anchoroffline"
							.equals(action)) {
						if (room != null) {
							try {
								room.put("is_online", false);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						tabAdapter.getFirstFragment().setAnchorOffline();
					}
				}

			}

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!initialized) {
			initialized = true;
			initTitleBar();
			setBlockAction(BlockAction.MORE);
			setTitleBarAlpha(0.0F);
			setOnMenuActionListener(this);
		}

		if (isTemporaryLeave()) {
			temporaryLeave = false;
		} else {
			if (exiting) {
				exiting = false;
			}
			VoiceChannelManager.getInstance().initSdk(this);
			if (roomId == null || roomNo == null) {
				Intent intent = getIntent();
				if (intent.hasExtra("room_id")) {
					roomId = intent.getStringExtra("room_id");
				}
				if (intent.hasExtra("room_no")) {
					roomNo = intent.getStringExtra("room_no");
				}
			}
			joinCount = 0;
			joinRoom();
		}
	}

	@Override
	public void onGiveUp() {
		pagerAdapter.getFirstFragment().showReady();
	}

	public void selectFirstTab() {
		// Passes page index 1 to tabIconView.setSelectPager.
		tabIconView.setSelectPager(1);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the room_id from the launch intent, not the roomId field.
		outState.putString("room_id", getIntent().getStringExtra("room_id"));
		super.onSaveInstanceState(outState);
	}

	public void showWaitingState() {
		if (pagerAdapter != null) {
			RoomChatFragment fragment = pagerAdapter.getFirstFragment();
			if (fragment != null) {
				fragment.showWaiting();
			}
		}
	}

	public void showStoppedState() {
		if (pagerAdapter != null) {
			RoomChatFragment fragment = pagerAdapter.getFirstFragment();
			if (fragment != null) {
				fragment.showStopped();
			}
		}
	}

	public void showLivingState() {
		if (pagerAdapter != null) {
			RoomChatFragment fragment = pagerAdapter.getFirstFragment();
			if (fragment != null) {
				fragment.showLiving();
			}
		}
	}

	/**
	 * These field initialisers run before onCreate, and onCreate attaches them to the two pagers.
	 */
	ViewPager.OnPageChangeListener pageSelectedListener = new RoomPageSelectedListener(
			this);

	ViewPager.OnPageChangeListener tabPageListener = new RoomPageListener(this);

	/**
	 * Mirrors setSpeaking, with speaking and waiting swapped.
	 */
	public void setWaiting(boolean waiting) {
		this.waiting = waiting;
		if (this.waiting) {
			rotationView.start();
			waveView.setVisibility(View.VISIBLE);
		} else {
			if (!this.speaking) {
				if (RoomManager.getInstance().getRoom() == null
						|| !RoomManager.getInstance().getRoom().isPlaying()) {
					rotationView.stop();
					waveView.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Unlike setSpeaking and setWaiting, hiding here ignores whether a room is playing and depends
	 * only on the speaking and waiting flags.
	 */
	public void setLiveVisible(boolean isVisible) {
		if (isVisible) {
			rotationView.start();
			waveView.setVisibility(View.VISIBLE);
		} else {
			if (!this.speaking) {
				if (!this.waiting) {
					rotationView.stop();
					waveView.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		if (room != null) {
			try {
				if (roomType == 3 && room.getBoolean("is_live")) {
					showExitAnchorDialog();
				} else {
					exiting = true;
					exitRoom();
				}
			} catch (JSONException e) {
				Log.e(TAG, e.getMessage(), e);
			}
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Shows the head of the mic queue beside the broadcaster.
	 */
	public void refreshConnection(JSONObject user) {
		tabAdapter.getFirstFragment().refreshConnection(user);
	}

	/**
	 * Drops the user from the mic list fragment.
	 */
	public void removeMember(String userId) {
		pagerAdapter.getSecondFragment().removeMic(userId);
	}

	public void addMemberMessage(String id) {
		// Copies a member's JSON from the mic list fragment into the chat as a raw message.
		JSONObject json = pagerAdapter.getSecondFragment().getMember(id);
		pagerAdapter.getFirstFragment().addRawMessage(json);
	}

	public void showKickedDialog(DialogInterface.OnClickListener listener) {
		// Same as showBanspeakDialog, but with the kicked tips from online params.
		String message = OnlineParamsManager.getInstance()
				.getRoomKickedTips();
		showConfirmDialog(getString(R.string.dialog_title_default),
				message,
				getString(R.string.dialog_btn_sure),
				getString(R.string.dialog_btn_cancel), listener, null);
	}

}
