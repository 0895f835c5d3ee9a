/*
 * Hosts the main screen: a ViewPager of five pages driven by a TabBar, with the title bar
 * rewritten per tab in onSelect. onCreate checks login state, builds the tabs and starts push,
 * update and advertisement requests. onResume starts a five-minute Timer for trend checks,
 * connects instant messaging once and registers MessageReceiver. The receiver maps each broadcast
 * action to a refresh on one pager fragment, and this activity sends some of those broadcasts
 * itself after a gender or location change. A finished YysSDK recording returns through
 * onYysFinish and is saved as a topic draft.
 */
package com.sytetec.music.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;

import com.igexin.push.GetuiSDK;
import com.sytetec.music.App;
import com.sytetec.music.R;
import com.sytetec.music.adapter.HomePagerAdapter;
import com.sytetec.music.api.WxLoginManager;
import com.sytetec.music.api.ApiClient;
import com.sytetec.music.api.ApiManager;
import com.sytetec.music.api.EventTracker;
import com.sytetec.music.api.LocationManager2;
import com.sytetec.music.api.OnlineParamsManager;
import com.sytetec.music.api.PushManager;
import com.sytetec.music.api.UriRouter;
import com.sytetec.music.api.UserManager;
import com.sytetec.music.common.Logger;
import com.sytetec.music.database.InstantDatabase;
import com.sytetec.music.instant.callback.InstantBroadcastUtil;
import com.sytetec.music.instant.callback.InstantMessageManager;
import com.sytetec.music.instant.callback.NetworkUtil;
import com.sytetec.music.instant.callback.RainbowManager;
import com.sytetec.music.instant.push.MessageSyncManager;
import com.sytetec.music.ui.popup.GenderPopupWindow;
import com.sytetec.music.ui.popup.GenderPopupWindow.OnGenderSelectListener;
import com.sytetec.music.ui.room.ConversationListFragment;
import com.sytetec.music.ui.toast.CustomToast;
import com.sytetec.utils.listener.OnLazyClickListener;
import com.sytetec.widget.tabbar.TabBar;
import com.sytetec.widget.tabbar.TabItem;
import com.sytetec.yyssdk.YysInfo;
import com.sytetec.yyssdk.YysSDK;
import com.sytetec.yyssdk.listener.OnEventListener;
import com.sytetec.yyssdk.listener.YysListener;
import com.umeng.update.UmengUpdateAgent;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class Home extends LocationActivity implements
		OnGenderSelectListener, TabBar.OnTabItemSelectListener, YysListener {
	/**
	 * Guards the one-time setup in onResume: timer creation, intent routing and the first
	 * parameter sync.
	 */
	boolean initialized;
	ViewPager viewPager;
	TabBar tabBar;
	TabItem messageTab;
	HomePagerAdapter pagerAdapter;
	Timer refreshTimer;
	/**
	 * Guards the one-time connection and receiver registration in onResume, so the receiver is
	 * registered at most once per instance.
	 */
	boolean sessionChecked;
	TabItem meTab;
	GenderPopupWindow genderPopup;
	private MessageReceiver messageReceiver;
	/**
	 * Time of the last back press in milliseconds; 0 means no earlier press has been recorded.
	 */
	long lastBackPressTime = 0;
	Handler handler = new Handler();
	/**
	 * Set by onUserLeaveHint together with leaveTime, and consumed by the next onResume.
	 */
	boolean returnedFromBackground = false;
	long leaveTime = 0;
	/**
	 * 5 * 60 * 1000 = 300000 ms, i.e. five minutes. It is both the Timer period and the minimum
	 * time away before onResume resyncs online parameters.
	 */
	long refreshInterval = 5 * 60 * 1000;

	/**
	 * Covers instant-messaging results and pushes, local app actions and connectivity changes;
	 * MessageReceiver sorts them. Called only from the sessionChecked branch of onResume.
	 */
	private void registerMessageReceiver() {
		messageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.sytetec.music.instant.br.getmessagelistdone");
		filter.addAction("com.sytetec.music.instant.br.getmessagelisterror");
		filter.addAction("com.sytetec.music.instant.br.getunexpiredsessionlistdone");
		filter.addAction("com.sytetec.music.instant.br.getunexpiredsessionlisterror");
		filter.addAction("com.sytetec.music.instant.br.getnewmessagedone");
		
		filter.addAction("com.sytetec.music.instant.br.wspush.newinstantchat");
		filter.addAction("com.sytetec.music.instant.br.wspush.newcommentmessage");
		filter.addAction("com.sytetec.music.instant.br.wspush.newnoticemessage");
		filter.addAction("com.sytetec.music.instant.br.wspush.newsysmsgmessage");
		filter.addAction("com.sytetec.music.instant.br.wspush.occupylogin");
		
		filter.addAction("com.sytetec.music.instant.br.conversationchange");
		filter.addAction("com.sytetec.music.instant.br.contactinfochange");
		filter.addAction("com.sytetec.music.instant.br.sessionstatuschange");
				
		filter.addAction("com.sytetec.music.action.checkfollowtread");
		filter.addAction("com.sytetec.music.action.profileedit");
		filter.addAction("com.sytetec.music.action.moneychange");
		filter.addAction("com.sytetec.music.action.updatelocation_home");
		filter.addAction("com.sytetec.music.action.updatelocation_rank");
		filter.addAction("com.sytetec.music.action.changetopicdraftcount");
		filter.addAction("com.sytetec.music.action.selfroomstoplive");
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// No earlier receiver is unregistered here, which is why the caller guards with
		// sessionChecked; onDestroy unregisters it.
		registerReceiver(messageReceiver, filter);
	}

	void loadProfile() {
		ApiClient.getInstance().getAdvertisement(new HomeResponseCallback(this));
	}

	@Override
	public void onGenderSelected(int selected) {
		// Relabels the filter button with the newly selected gender text before the home page
		// reloads.
		setSecondRightButton(getString(R.string.btn_filter, genderPopup.getGenderText()), lazyClickListener);
		pagerAdapter.getHomeFragment().setCategory(selected + "");
		// This activity's own MessageReceiver turns this broadcast into loadPage(1) on the home
		// fragment, so the new category applies from the first page.
		InstantBroadcastUtil.sendBroadcast2("com.sytetec.music.action.updatelocation_home", null);
	}

	void fetchMessageList() {
		
		// The check-in request is sent only when UserManager says check-in should be shown;
		// otherwise nothing happens.
		if (UserManager.getInstance().shouldShowCheckin())
			ApiManager.getInstance().fetchCheckin(new HomeStatusCallback(this));
		
	}

	/**
	 * Runs on the Timer's background thread when called from RefreshTask, and on the main thread
	 * when the checkfollowtread broadcast arrives; the response goes to UnreadCountCallback.
	 */
	void refreshData() {
		long last_check_time = InstantDatabase.getInstance()
				.getFollowReadTime();
		// Integer division by 1000 drops the last three digits, e.g. 1234567 becomes 1234.
		last_check_time = last_check_time / 1000;
		ApiClient.getInstance().checkTrend(last_check_time,
				new UnreadCountCallback(this));
	}

	/**
	 * Three outcomes. A logged-out user is sent to HotHall and this activity finishes. A user with
	 * an incomplete profile gets a toast and is sent to Profile while this activity stays open.
	 * Otherwise the occupyLogin request is made.
	 */
	void ensureLoggedIn() {
		if (!UserManager.getInstance().isLoggedIn()) {
			UriRouter.getInstance().startActivity(HotHall.class);
			finish();
		} else if (!UserManager.getInstance().isProfileComplete()) {
			CustomToast.createToast(this,
					R.string.notice_need_require_info, 0).show();
			UriRouter.getInstance().startActivity(Profile.class);
		} else {
			ApiClient.getInstance().occupyLogin(new OccupiedCallback(this));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on the result code rather than the request code.
		switch (resultCode) {
		case 1004:
			// Stores the picked geocode and province in both LocationManager2 and UserManager,
			// then relabels the left button from LocationManager2.
			LocationManager2.getInstance().setAdCodeAndProvince(
					data.getStringExtra("geocode"),
					data.getStringExtra("province"));
			UserManager.getInstance().setProvince(
					data.getStringExtra("province"));
			UserManager.getInstance().setAreaCode(data.getStringExtra("geocode"));
			setLeftButton(LocationManager2.getInstance().getProvinceName(),
					R.drawable.icon_unfold, lazyClickListener);
			// MessageReceiver reloads the home fragment from page 1 on this broadcast.
			InstantBroadcastUtil.sendBroadcast2("com.sytetec.music.action.updatelocation_home", null);
			break;
		case 1005:
			LocationManager2.getInstance().setCityInfo(
					data.getStringExtra("geocode"),
					data.getStringExtra("province"));
			setClickableTitle(LocationManager2.getInstance().getCityName()
					+ getString(R.string.title_rank), lazyClickListener);
			// MessageReceiver calls refreshTabs on the first fragment on this broadcast.
			InstantBroadcastUtil.sendBroadcast2("com.sytetec.music.action.updatelocation_rank",
					null);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Two presses within 2000 ms exit. A press at 10000 then one at 11500 differ by 1500, so
		// the activity finishes. A second press at 12500 differs by 2500, so it only shows the
		// toast again and restarts the window.
		if (lastBackPressTime > 0
				&& System.currentTimeMillis() - lastBackPressTime < 2000) {
			finish();
		} else {
			CustomToast.createToast(this, R.string.exit_tips, 0).show();
			lastBackPressTime = System.currentTimeMillis();
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		genderPopup = new GenderPopupWindow(this);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		// finish() inside ensureLoggedIn does not stop this method, so the views, tabs and SDKs
		// below are still set up.
		ensureLoggedIn();
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		tabBar = (TabBar) findViewById(R.id.tabbar);
		pagerAdapter = new HomePagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		// Keeps all pages attached when off-screen, not just the neighbours of the current page.
		viewPager.setOffscreenPageLimit(viewPager.getAdapter().getCount());

		tabBar.setChildResID(R.layout.item_tabbar);
		// Tabs are added in the order HOTHALL, RANK, MIC, MESSAGE, ME, each keyed by its TabType
		// so onSelect can branch on it; the MIC tab is built without a title string.
		tabBar.addTabItem(new TabItem(TabType.HOTHALL, getString(R.string.tab_title_hothall), getResources().getDrawable(R.drawable.icon_tab_home)));
		tabBar.addTabItem(new TabItem(TabType.RANK, getString(R.string.tab_title_rank), getResources().getDrawable(R.drawable.icon_tab_cup)));
		tabBar.addTabItem(new TabItem(TabType.MIC, getResources().getDrawable(R.drawable.icon_tab_mic), false));
		// Kept in a field so MessageReceiver can update its unread badge.
		messageTab = new TabItem(TabType.MESSAGE, getString(R.string.tab_title_message), getResources().getDrawable(R.drawable.icon_tab_message));
		tabBar.addTabItem(messageTab);
		meTab = new TabItem(TabType.ME, getString(R.string.tab_title_me), getResources().getDrawable(R.drawable.icon_tab_me));
		tabBar.addTabItem(meTab);
		tabBar.setOnTabItemSelectListener(this);
		// Selects the first tab before the ViewPager is attached.
		tabBar.setCurrentItemPosition(0);
		tabBar.setViewPager(viewPager);
		GetuiSDK.getInstance().initialize(this);
		GetuiSDK.getInstance().setGetuiListener(
				PushManager.getInstance().getListener());
		UmengUpdateAgent.silentUpdate(this);
		loadProfile();
	}

	@Override
	protected void onDestroy() {
		// The receiver is registered only in onResume, so an activity finished before its first
		// resume has nothing to unregister.
		if (messageReceiver != null) {
			this.unregisterReceiver(messageReceiver);
		}
		super.onDestroy();
		// Cancelling stops further RefreshTask runs, which would otherwise keep calling
		// refreshData after the activity is gone.
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}
		App.getApp().setActiveStat(false);
	}

	/**
	 * Runs on the Timer's own thread, not the main thread.
	 */
	class RefreshTask extends TimerTask {
		@Override
		public void run() {
			refreshData();
		}
	}

	/**
	 * Field initializers run during construction, before onCreate, so these listeners receive the
	 * activity before any view exists.
	 */
	OnEventListener yysEventListener = new HomeEventListener(this);
	
	@Override
	protected void onResume() {
		super.onResume();
		if (!initialized) {
			initialized = true;
			if (refreshTimer == null) {
				refreshTimer = new Timer();
				// Zero delay makes refreshData fire right away, then every refreshInterval.
				refreshTimer.scheduleAtFixedRate(new RefreshTask(), 0,
						refreshInterval);
			}
			// The launch intent goes through both the legacy and the schema handlers, once per
			// instance.
			UriRouter.getInstance().routeLegacyIntent(this, getIntent());
			UriRouter.getInstance().routeSchemaIntent(this, getIntent());
			OnlineParamsManager.getInstance().syncParams();
		}
		// 需要每次都设置
		YysSDK.get().setYysListener(this);
		// 刷新服务器时间
		UserManager.getInstance().refreshServerTime();
		// 刷新自己房间状态
		pagerAdapter.getHomeFragment().refreshRoomHeader();
		// Connection is attempted only for a logged-in user who is not already connected. The
		// three message fetches run only on first login, and markFirstLogin is called first so
		// they are not repeated.
		if (!sessionChecked) {
			sessionChecked = true;
			if (UserManager.getInstance().isLoggedIn()) {
				if (!RainbowManager.getInstance().isConnected()) {
					RainbowManager.getInstance().connect();
					if (UserManager.getInstance().isFirstLogin()) {
						UserManager.getInstance().markFirstLogin();
						MessageSyncManager.getInstance().fetchMyNotices();
						MessageSyncManager.getInstance().fetchSysmsgs();
						MessageSyncManager.getInstance().fetchMyComments();
					}
				}
			}
			registerMessageReceiver();
		}
		try {
			// Resets the message manager and refreshes the conversation list on every resume; any
			// exception is caught so the rest of onResume still runs.
			InstantMessageManager.getInstance().reset();
			ConversationListFragment fragment = pagerAdapter
					.getSecondFragment();
			if (fragment != null) {
				fragment.refreshList();
			}
		} catch (Exception e) {

		}
		PushManager.getInstance().resetNotificationCount();

		if (returnedFromBackground) {
			returnedFromBackground = false;
			// Resyncs only after more than refreshInterval away: 360000 ms away exceeds 300000 and
			// syncs, while 120000 ms does not.
			if (System.currentTimeMillis() - leaveTime > refreshInterval) {
				OnlineParamsManager.getInstance().syncParams();
			}
		}

	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		// Records when the user leaves, e.g. via the Home key, and flags the next onResume to
		// compare against it.
		leaveTime = System.currentTimeMillis();
		returnedFromBackground = true;
	}

	enum TabType {
		HOTHALL, RANK, MIC, MESSAGE, ME
	}

	@Override
	public void onSelect(TabItem item) {
		// Only items keyed by TabType are handled; anything else is ignored.
		if (item.getKey() != null && item.getKey() instanceof TabType) {
			TabType key = (TabType) item.getKey();
			switch (key) {
			case HOTHALL:
				EventTracker.getInstance().trackEventInApp("TouchOpenHothall");
				setTitleText(getString(R.string.title_hothall));
				setLeftButton(LocationManager2.getInstance().getProvinceName(), R.drawable.icon_unfold, lazyClickListener);
				setSecondRightButton(getString(R.string.btn_filter, genderPopup.getGenderText()), lazyClickListener);
				genderPopup.setListener(this);
				hideRightButton();
				break;
			case RANK:
				setClickableTitle(LocationManager2.getInstance().getCityName() + getString(R.string.title_rank), lazyClickListener);
				hideLeftButton();
				setRightButton(getString(R.string.btn_location_change), lazyClickListener);
				hideSecondRightButton();
				break;
			// The MIC tab leaves the title bar untouched and launches the YysSDK flow. Its result
			// returns through onYysFinish because onResume sets this activity as the YysListener.
			case MIC:
				EventTracker.getInstance().trackEventInApp("TouchOpenYysSDK");
				YysSDK.get().setOnEventListener(yysEventListener);
				YysSDK.get().setRecordPremissionDefineHelp(OnlineParamsManager.getInstance().getRecordHelpUrl());
				YysSDK.get().startYys("");
				break;
			case MESSAGE:
				EventTracker.getInstance().trackEventInApp("TouchOpenChat");
				setTitleText(getString(R.string.title_message));
				hideLeftButton();
				hideRightButton();
				hideSecondRightButton();
				break;
			case ME:
				EventTracker.getInstance().trackEventInApp("TouchOpenMe");
				setTitleText(getString(R.string.title_me));
				hideLeftButton();
				hideRightButton();
				hideSecondRightButton();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onYysCancel() {

	}

	@Override
	public void onYysError(String message) {

	}

	@Override
	public void onYysFinish(final YysInfo info) {
		try {
			// A null result is ignored without any message.
			if (info != null) {
				JSONObject data= new JSONObject();
				data.put("title", info.getTitle());
				data.put("cover", info.getImage());
				data.put("audio", info.getAudio());
				data.put("duration", info.getDuration());

				long _id = InstantDatabase.getInstance().insertTopicDraft(data);
				// A negative id marks a failed insert; otherwise the draft is read back by id.
				// Only when it is found is the local draft count refreshed and LocalRecord opened.
				// Each failure path, including any exception, shows topic_save_fail.
				if(_id>-1){
					if (InstantDatabase.getInstance().getTopicDraft(_id+"") != null) {
						
						pagerAdapter.getThirdFragment().refreshLocalCount();
						Intent record = new Intent(this, LocalRecord.class);
						UriRouter.getInstance().startActivity(
								this,
								record);
					} else {
						CustomToast.createToast(this, R.string.topic_save_fail, 0).show();
					}
				}else{
					CustomToast.createToast(this, R.string.topic_save_fail, 0).show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			CustomToast.createToast(this, R.string.topic_save_fail, 0).show();
		}

	}
	
	/**
	 * Shared by the left button, the clickable title and both right buttons set in onSelect,
	 * onGenderSelected and onActivityResult.
	 */
	OnLazyClickListener lazyClickListener = new HomeClickListener(this);

	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Each action matches at most one branch of the chain below.
			String action = intent.getAction();
			Logger.logVerbose("MessageCenterReceiver", action + "");
			if ("com.sytetec.music.instant.br.getmessagelistdone".equals(action)
					|| "com.sytetec.music.instant.br.getunexpiredsessionlistdone"
							.equals(action)
					|| "com.sytetec.music.instant.br.getnewmessagedone".equals(action) || 
					
					"com.sytetec.music.instant.br.wspush.newcommentmessage".equals(action) ||
					"com.sytetec.music.instant.br.wspush.newinstantchat".equals(action) ||
					"com.sytetec.music.instant.br.wspush.newnoticemessage".equals(action) ||
					"com.sytetec.music.instant.br.wspush.newsysmsgmessage".equals(action) ||
					
					"com.sytetec.music.instant.br.conversationchange".equals(action) || 
					"com.sytetec.music.instant.br.contactinfochange".equals(action) || 
					"com.sytetec.music.instant.br.sessionstatuschange".equals(action) 
					) {
				
				// Conversation and message actions refresh the conversation list when the pager
				// and its second fragment exist, then update the message tab's unread badge.
				if (viewPager != null && viewPager.getAdapter() != null) {
					ConversationListFragment fragment = pagerAdapter
							.getSecondFragment();
					if (fragment != null) {
						fragment.refreshList();
					}
				}
				int unread = InstantMessageManager.getInstance().getUnreadCount();
				if (messageTab != null) {
					messageTab.showUnread(unread);
				}
			} else if ("com.sytetec.music.instant.br.getmessagelisterror".equals(action)
					|| "com.sytetec.music.instant.br.getunexpiredsessionlisterror".equals(
							action)
					|| "com.sytetec.music.instant.br.getnewmessageerror".equals(action)) {

			} else if ("com.sytetec.music.instant.br.wspush.occupylogin".equals(action)) {
				// On the occupylogin push the user is logged out before the occupied dialog is
				// shown.
				WxLoginManager.getInstance().logout();
				showOccupiedDialog();
			} else if ("com.sytetec.music.action.checkfollowtread".equals(action)) {
				refreshData();
			} else if ("com.sytetec.music.action.profileedit".equals(action)) {
				pagerAdapter.getThirdFragment().loadUserInfo();
			} else if ("com.sytetec.music.action.moneychange".equals(action)) {
				pagerAdapter.getThirdFragment().refreshMoney();
			} else if ("com.sytetec.music.action.updatelocation_home".equals(action)) {
				pagerAdapter.getHomeFragment().loadPage(1);
			} else if ("com.sytetec.music.action.updatelocation_rank".equals(action)) {
				pagerAdapter.getFirstFragment().refreshTabs();
			} else if ("com.sytetec.music.action.changetopicdraftcount".equals(action)) {
				pagerAdapter.getThirdFragment().refreshLocalCount();
			} else if ("com.sytetec.music.action.selfroomstoplive".equals(action)) {
				pagerAdapter.getHomeFragment().refreshRoomHeader();
			} else {
				if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
					System.out.println("============NetManager.isNetValid============"+NetworkUtil.isNetworkAvailable());
					// On a connectivity change, reconnects only when a network is available and
					// the connection is down.
					if (NetworkUtil.isNetworkAvailable()&&!RainbowManager.getInstance().isConnected()) {
						RainbowManager.getInstance().reconnect();
					}
				}
			}
		}
	}
}
