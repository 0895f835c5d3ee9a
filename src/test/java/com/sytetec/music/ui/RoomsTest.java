/*
 * Runs the live room screen (Room) end to end under Robolectric against StubServer and
 * VoiceServer. The app's own user acts through the UI, while two Peer users, the broadcaster and a
 * listener, each hold their own RainbowClient connection and send HTTP with their own headers.
 * setUp resets singletons, starts both servers, binds AiLiaoService as the voice service,
 * registers three users, gives the broadcaster a named room and connects everyone. Tests act
 * through views or Peer.request, read what others were told through Peer.pushed, and poll the UI
 * with await, which also drives the main looper. tearDown disconnects the app and both peers and
 * clears the singletons again.
 */
package com.sytetec.music.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sytetec.music.R;
import com.sytetec.music.Singletons;
import com.sytetec.music.api.ApiClient;
import com.sytetec.music.api.GiftGradeCache;
import com.sytetec.music.api.RoomManager;
import com.sytetec.music.api.UserManager;
import com.sytetec.music.api.VoiceChannelManager;
import com.sytetec.music.api.VoiceChannelTest;
import com.sytetec.music.common.UrlConfig;
import com.sytetec.music.instant.callback.RainbowManager;
import com.sytetec.music.ui.popup.PresentPopupWindow;
import com.sytetec.music.ui.room.ListenFragment;
import com.sytetec.music.ui.room.MicListFragment;
import com.sytetec.music.ui.room.RoomChatFragment;
import com.sytetec.rainbow.RainbowClient;
import com.sytetec.rainbow.listener.ClientListener;
import com.sytetec.rainbow.net.RainbowCallbackBase;
import com.sytetec.rainbow.protocol.Protocol.QosLevel;
import com.sytetec.stub.server.StubServer;
import com.sytetec.stub.server.VoiceServer;
import com.sytetec.tools.rest.RestCallback;
import com.taldelor.service.AiLiaoService;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Live rooms from the start against the stand-in server: the app's user in Room, with a
 * broadcaster and listeners on their own Rainbow connections.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomsTest {

	/**
	 * anchor owns the room set up in setUp; listener is a second member. me is registered last,
	 * after both peers, so the app is left logged in as him.
	 */
	Peer anchor, listener;
	JSONObject me, room;
	/**
	 * Set by open() so tests can pause, resume or destroy the Room they opened.
	 */
	ActivityController<Room> controller;
	AiLiaoService service;

	@Before
	public void setUp() throws Exception {
		// Clears singleton state first so nothing from an earlier test leaks into the servers' new
		// sessions.
		reset();
		StubServer.start();
		VoiceServer.start();
		// Android's part of the voice channel: the bound service
		VoiceChannelTest.microphone();
		// Binding to AiLiaoService hands back this test's own service instance, which voice()
		// later feeds the started intents to.
		service = Robolectric.setupService(AiLiaoService.class);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), AiLiaoService.class), service.onBind(null));
		anchor = new Peer(register("主播"));
		listener = new Peer(register("小听"));
		me = register("我");
		anchor.vip();
		// The VIP broadcaster's room comes from room/info/; the setting call then names it 夜听 with
		// the notice 欢迎收听.
		room = (JSONObject) anchor.get("room/info/");
		anchor.post("room/setting/", "room_id=" + room.getString("id") + "&name=" + URLEncoder.encode("夜听", "UTF-8")
				+ "&notice=" + URLEncoder.encode("欢迎收听", "UTF-8"));
		RainbowManager.getInstance().connect();
		// The app's connection is up before the peers connect and the broadcaster enters.
		await(() -> RainbowManager.getInstance().isConnected());
		anchor.connect();
		listener.connect();
		anchor.enter();
	}

	@After
	public void tearDown() throws Exception {
		RainbowManager.getInstance().disconnect();
		for (Peer p : new Peer[] { anchor, listener }) {
			// Null checks cover a setUp that failed before a peer was built or connected.
			if (p != null && p.client != null) {
				p.client.reset();
			}
		}
		reset();
	}

	@Test
	public void enterByNumberOrFromTheListAndSeeTheRoom() throws Exception {
		anchor.request(1002, "notice_fans", false);
		listener.enter();
		listener.request(1014);
		// Opens the room by its number; open() returns only once both the screen and RoomManager
		// hold the room.
		Room screen = open("room_no", room.getString("room_no"));
		assertEquals("夜听", screen.roomNameView.getText().toString());
		// the room's info from its menu, with the member limit and the notice
		click(screen.menuPopup.getContentView().findViewById(R.id.btn_room_info));
		RoomInfo info = Robolectric.buildActivity(RoomInfo.class, shadowOf(screen).getNextStartedActivity()).setup().get();
		// The member limit shown is 100.
		assertEquals("100", ((TextView) info.findViewById(R.id.tv_roominfo_count)).getText().toString());
		assertEquals("欢迎收听", ((TextView) info.findViewById(R.id.tv_roominfo_notice)).getText().toString());
		await(() -> text(list(screen.pagerAdapter.getFirstFragment())).contains("公告：欢迎收听"));
		// the others are told; the tabs count the queue and both listeners
		anchor.pushed(2001, me);
		await(() -> "麦序(1)".equals(screen.tabTitles[1]) && "听众(2)".equals(screen.tabTitles[2]));
		await(() -> "小听\n".equals(text(list(screen.pagerAdapter.getSecondFragment()))));
		// The third tab's fragment gets a view only once it is paged to.
		page(screen, 2);
		await(() -> text(list(screen.pagerAdapter.getThirdFragment())).contains("小听"));
		// Ends the Room before opening the list, so RoomList starts as a fresh screen.
		controller.pause().stop().destroy();

		// from the room list: a tap on the room opens it by id
		RoomList rooms = Robolectric.setupActivity(RoomList.class);
		await(() -> rooms.rooms.size() > 0);
		int at = 0;
		// Finds the room's row by id; if the room is missing, get() runs past the end and throws
		// IndexOutOfBoundsException.
		while (!rooms.rooms.get(at).getString("id").equals(room.getString("id"))) {
			at++;
		}
		// The tap opens the room by room_id, not by room_no.
		rooms.listView.performItemClick(null, at, 0);
		Intent opened = shadowOf(rooms).getNextStartedActivity();
		assertEquals(room.getString("id"), opened.getStringExtra("room_id"));
	}

	@Test
	public void chatAndTheBanOnIt() throws Exception {
		Room screen = open("room_id", room.getString("id"));
		RoomChatFragment chat = screen.pagerAdapter.getFirstFragment();
		say(chat, "大家好");
		// The broadcaster gets the line as a push about me.
		assertEquals("大家好", anchor.pushed(2002, me).getString("content"));
		await(() -> text(list(chat)).contains("我：大家好"));
		// a second line within two seconds is held back here
		say(chat, "再说一句");
		assertTrue(text(list(chat)).contains(screen.getString(R.string.room_chat_send_limit)));

		// silenced by the broadcaster for 15 minutes: refused, with the time left
		anchor.request(1007, "user_id", me.getString("id"));
		await(() -> text(list(chat)).contains("我 被禁言了"));
		// Waits out the two-second limit, so the refusal that follows comes from the ban and not
		// from sending too soon.
		Thread.sleep(2000);
		say(chat, "还能说吗");
		assertEquals(screen.getString(R.string.room_banspeak_tips, "15分钟"), message(dialog()));
		// the ban is kept here too: no second try goes out
		dialog().dismiss();
		say(chat, "还能说吗");
		assertTrue(chat.isBanned());
		assertEquals(screen.getString(R.string.room_banspeak_tips, "15分钟"), message(dialog()));
		// tried again 400 s later and 400 s after that, both within the 15 minutes
		java.lang.reflect.Field checked = RoomChatFragment.class.getDeclaredField("lastTimeStamp");
		checked.setAccessible(true);
		for (int i = 0; i < 2; i++) {
			// Moves lastTimeStamp back 400,000 ms (400 s) each turn: after the two turns 800 s
			// have passed, still under the 900 s of a 15-minute ban.
			checked.setLong(chat, checked.getLong(chat) - 400_000);
			assertTrue(chat.isBanned());
		}
	}

	@Test
	public void queueForTheMicAndCancel() throws Exception {
		anchor.request(1002, "notice_fans", false);
		Room screen = open("room_id", room.getString("id"));
		View chat = screen.pagerAdapter.getFirstFragment().getView();
		// The wait button queues me; the broadcaster's push about me confirms it before the
		// waiting button shows.
		click(chat.findViewById(R.id.btn_room_wait));
		anchor.pushed(2005, me);
		await(() -> chat.findViewById(R.id.btn_room_waitting).getVisibility() == View.VISIBLE);
		click(chat.findViewById(R.id.btn_room_waitting));
		// The dialog's left button cancels the queueing, and the broadcaster is told so in a push
		// about me.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_left));
		anchor.pushed(2017, me);
		await(() -> chat.findViewById(R.id.btn_room_wait).getVisibility() == View.VISIBLE);
	}

	@Test
	public void broadcasterTakesTheQueueInOrder() throws Exception {
		// myRoom makes me a VIP and opens his own room, so he is the broadcaster from here on.
		Room screen = myRoom();
		goLive(screen);
		listener.enter();
		anchor.enter();
		// the first in line is shown beside the broadcaster: put through, then cut
		listener.request(1014);
		View live = screen.tabAdapter.getFirstFragment().getView();
		await(() -> "小听".equals(((TextView) live.findViewById(R.id.tv_listen_name)).getText().toString()));
		// Putting the first in line through is pushed to the broadcaster; the hang-up button then
		// shows, and hanging up is pushed about the listener.
		click(live.findViewById(R.id.ibtn_putthrough));
		anchor.pushed(2011, null);
		await(() -> live.findViewById(R.id.ibtn_hangup).getVisibility() == View.VISIBLE);
		click(live.findViewById(R.id.ibtn_hangup));
		anchor.pushed(2010, listener.user);

		// next: the first in line is passed over for the one after him
		anchor.request(1014);
		listener.request(1014);
		MicListFragment mics = screen.pagerAdapter.getSecondFragment();
		await(() -> text(list(mics)).equals("主播\n小听\n"));
		await(() -> "主播".equals(((TextView) live.findViewById(R.id.tv_listen_name)).getText().toString()));
		// Next passes over the first in line; the listener is told in a push about the
		// broadcaster, and 小听 is shown next.
		click(live.findViewById(R.id.ibtn_next));
		listener.pushed(2012, anchor.user);
		await(() -> "小听".equals(((TextView) live.findViewById(R.id.tv_listen_name)).getText().toString()));

		// moved to the top of the queue
		anchor.request(1014);
		await(() -> text(list(mics)).equals("小听\n主播\n"));
		// layout_front on 主播's row moves him to the front, and the listener is told in a push
		// about him.
		click(row(list(mics), "主播").findViewById(R.id.layout_front));
		await(() -> text(list(mics)).startsWith("主播\n"));
		listener.pushed(2021, anchor.user);
	}

	@Test
	public void startAndStopLiveTellingTheFans() throws Exception {
		// The listener follows me before he goes live, so the listener is the fan who is told.
		listener.post("follow/", "uid=" + me.getString("id") + "&follow=1");
		Room screen = myRoom();
		listener.enter();
		goLive(screen);
		assertEquals(room.getString("id"), listener.pushed(2003, null).getString("room_id"));
		// The listener's system news also says that me has started his live.
		assertTrue(listener.get("systemnews/").toString().contains("我开始直播了"));
		assertTrue(screen.liveTagView.getVisibility() == View.VISIBLE);
		// the live push brings his app into the room's voice channel, where his talk shows
		await(() -> voice(VoiceChannelManager.actionJoinChannel) != null);
		View talking = screen.tabAdapter.getFirstFragment().getView().findViewById(R.id.iv_talking);
		// speak pauses the choreographer for the rest of the test, so the awaits after it step
		// frames 16 ms at a time.
		speak(screen, MotionEvent.ACTION_DOWN);
		await(() -> talking.getVisibility() == View.VISIBLE);
		speak(screen, MotionEvent.ACTION_UP);
		await(() -> talking.getVisibility() == View.GONE);

		// Stopping the live brings back the second tab and sends the voice channel's exit
		// broadcast.
		screen.onStopLive();
		listener.pushed(2013, null);
		await(() -> screen.tabAdapter.getCount() == 2 && voice(VoiceChannelManager.actionExit) != null);
	}

	@Test
	public void theListenerPutThroughTalksInTheVoiceChannel() throws Exception {
		Room screen = open("room_id", room.getString("id"));
		anchor.request(1002, "notice_fans", false);
		await(() -> voice(VoiceChannelManager.actionJoinChannel) != null);
		click(screen.pagerAdapter.getFirstFragment().getView().findViewById(R.id.btn_room_wait));
		anchor.pushed(2005, me);
		anchor.request(1012, "user_id", me.getString("id"));
		await(() -> RoomManager.getInstance().isMicOwner());
		View talking = screen.tabAdapter.getFirstFragment().getView().findViewById(R.id.iv_listen_talking);
		speak(screen, MotionEvent.ACTION_DOWN);
		await(() -> talking.getVisibility() == View.VISIBLE);
		anchor.request(1021);
		await(() -> voice(VoiceChannelManager.actionExit) != null);
	}

	@Test
	public void guardiansSilenceAndKickAfterConfirming() throws Exception {
		Room screen = myRoom();
		listener.enter();
		// Gives the listener 10 coins directly in the server rows, so he can give gift 1, which
		// then shows as "贡献 1" in his row.
		user(listener.id()).put("score", 10);
		listener.request(1004, "user_id", me.getString("id"), "gift_id", "1", "number", 1);
		ListenFragment listen = screen.pagerAdapter.getThirdFragment();
		page(screen, 2);
		await(() -> text(list(listen)).contains("贡献 1"));
		// a listener who gave coins is made a guardian, then not
		click(row(list(listen), "小听").findViewById(R.id.layout_front));
		listener.pushed(2008, listener.user);
		await(() -> row(list(listen), "小听").findViewById(R.id.iv_guardian_sign).getVisibility() == View.VISIBLE);
		click(row(list(listen), "小听").findViewById(R.id.layout_front));
		listener.pushed(2009, listener.user);
		await(() -> row(list(listen), "小听").findViewById(R.id.iv_guardian_sign).getVisibility() == View.GONE);

		// silence, confirmed: refused for 15 minutes
		click(row(list(listen), "小听").findViewById(R.id.layout_silenced));
		click(dialog().getButton(DialogInterface.BUTTON_POSITIVE));
		listener.pushed(2007, listener.user);
		JSONObject refused = listener.request(1015, "content", "我想说话", "msg_type", 0);
		assertEquals(5004, refused.getInt("errno"));
		// More than 890 s remain: the 15-minute ban is 900 s, less the seconds the test took.
		assertTrue(refused.getJSONObject("data").getLong("remain_time") > 890);

		// kick, confirmed: out of the list, and kept out for 15 minutes
		click(row(list(listen), "小听").findViewById(R.id.layout_out));
		click(dialog().getButton(DialogInterface.BUTTON_POSITIVE));
		listener.pushed(2006, listener.user);
		await(() -> !text(list(listen)).contains("小听"));
		// Entering again after the kick is refused with errno 5003.
		JSONObject out = listener.enter();
		assertEquals(5003, out.getInt("errno"));
		assertTrue(out.getJSONObject("data").getLong("remain_time") > 890);
	}

	@Test
	public void giftInTheRoom() throws Exception {
		// Five coins for me, held both on the server and in UserManager; gift "1" costs one, so
		// the score falls to "4" after sending it.
		user(me.getString("id")).put("score", 5);
		GiftGradeCache.getInstance().refresh();
		await(() -> GiftGradeCache.getInstance().getPresentList() != null);
		UserManager.getInstance().setScore("5");
		Room screen = open("room_id", room.getString("id"));
		RoomChatFragment chat = screen.pagerAdapter.getFirstFragment();
		click(chat.getView().findViewById(R.id.btn_room_gift));
		// Advances the main looper by a second before the gift sheet is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The sheet is read from RoomChatFragment's private broadcasterView field through
		// reflection.
		java.lang.reflect.Field sheet = RoomChatFragment.class.getDeclaredField("broadcasterView");
		sheet.setAccessible(true);
		PresentPopupWindow gifts = (PresentPopupWindow) sheet.get(chat);
		assertTrue(gifts.isShowing());
		click(gifts.getContentView().findViewById(R.id.btn_send));
		JSONObject gift = anchor.pushed(2024, me);
		assertEquals("1", gift.getString("gift_id"));
		await(() -> "4".equals(UserManager.getInstance().getScore()));
		await(() -> text(list(chat)).contains("我 送给 主播 鲜花"));
	}

	@Test
	public void followTheBroadcasterAndReportTheRoom() throws Exception {
		Room screen = open("room_id", room.getString("id"));
		View follow = screen.tabAdapter.getFirstFragment().getView().findViewById(R.id.btn_follow);
		assertEquals(View.VISIBLE, follow.getVisibility());
		click(follow);
		await(() -> follow.getVisibility() == View.GONE);
		// me now shows in the broadcaster's fans list by id.
		assertTrue(anchor.get("fans/").toString().contains("\"id\":" + me.getString("id")));

		screen.onReportSelected("广告");
		await(() -> screen.getString(R.string.do_report_done).equals(toast()));
	}

	@Test
	public void leaveForAWhileAndForGood() throws Exception {
		Room screen = open("room_id", room.getString("id"));
		anchor.pushed(2001, me);
		// Pausing makes the app leave the room, which the broadcaster is told in a push, and
		// clears RoomManager's room; resuming enters again.
		controller.pause();
		anchor.pushed(2004, me);
		assertEquals(null, RoomManager.getInstance().getRoom());
		controller.resume();
		anchor.pushed(2001, me);
		await(() -> RoomManager.getInstance().getRoom() != null);

		// Back press leaves for good, and the screen finishes after the leave push.
		screen.onBackPressed();
		anchor.pushed(2004, me);
		await(screen::isFinishing);
	}

	@Test
	public void onlyTheBroadcasterAndGuardiansGetTheOptions() throws Exception {
		listener.enter();
		Room screen = open("room_id", room.getString("id"));
		ListenFragment listen = screen.pagerAdapter.getThirdFragment();
		page(screen, 2);
		await(() -> text(list(listen)).contains("小听"));
		// A plain member sees no options on others' rows.
		assertEquals(View.INVISIBLE, row(list(listen), "小听").findViewById(R.id.ibtn_opt).getVisibility());
		// made a guardian: options over the listeners, but not the guardian one
		anchor.request(1009, "user_id", me.getString("id"));
		await(() -> row(list(listen), "小听").findViewById(R.id.ibtn_opt).getVisibility() == View.VISIBLE);
		View row = row(list(listen), "小听");
		// A guardian's options lack layout_front, the one that makes or unmakes guardians.
		assertEquals(View.GONE, row.findViewById(R.id.layout_front).getVisibility());
		click(row.findViewById(R.id.layout_silenced));
		click(dialog().getButton(DialogInterface.BUTTON_POSITIVE));
		listener.pushed(2007, listener.user);
		// a guardian's own row never offers options
		assertEquals(View.INVISIBLE, row(list(listen), "我").findViewById(R.id.ibtn_opt).getVisibility());
	}

	// helpers

	/** The app's user opens his own room (a VIP's). */
	Room myRoom() throws Exception {
		// An expired_time a day ahead makes me a VIP, as Peer.vip does for the others.
		user(me.getString("id")).put("expired_time", System.currentTimeMillis() / 1000 + 86400);
		Peer self = new Peer(me);
		// Replaces the room field, so from here Peer.request targets me's room.
		room = (JSONObject) self.get("room/info/");
		self.post("room/setting/", "room_id=" + room.getString("id") + "&name=" + URLEncoder.encode("我的房间", "UTF-8"));
		return open("room_id", room.getString("id"));
	}

	/** The broadcaster starts the live through the confirm dialog, fans to be told. */
	static void goLive(Room screen) throws Exception {
		click(screen.tabAdapter.getFirstFragment().getView().findViewById(R.id.ibtn_live_start));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_start));
		// The live is on when the room says is_live and only one tab is left.
		await(() -> screen.room.optBoolean("is_live") && screen.tabAdapter.getCount() == 1);
	}

	/** The app's last broadcast of a voice-channel action; the voice service is started as Android would. */
	Intent voice(String action) {
		Intent last = null;
		// Drains every started-service intent and passes those for AiLiaoService to
		// onStartCommand, so the service sends the broadcasts that Android would start it to send.
		for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
			if (started.getComponent() != null && started.getComponent().getClassName().equals(AiLiaoService.class.getName())) {
				service.onStartCommand(started, 0, 1);
			}
		}
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			// Keeps the last matching broadcast, or null when none matches.
			last = action.equals(sent.getAction()) ? sent : last;
		}
		return last;
	}

	/**
	 * Presses or lets go of the chat's speak button. A talk shows as an endless blink, whose frames
	 * would keep idle() from ending: from here on frames run only as the clock moves (await).
	 */
	static void speak(Room screen, int action) {
		// Stays paused after this call; only await moves the frames on.
		ShadowChoreographer.setPaused(true);
		View button = screen.pagerAdapter.getFirstFragment().getView().findViewById(R.id.btn_room_speak);
		// A touch at (0,0) with down and event time 0 is enough for the button's touch listener.
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Turns the room's tabs to a page, which makes its fragment's view. */
	static void page(Room screen, int page) {
		((ViewPager) screen.tabPager.findViewById(R.id.widget_tab_pager)).setCurrentItem(page);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static ListView list(Fragment fragment) {
		return (ListView) fragment.getView().findViewById(R.id.listview);
	}

	/** The first row of a list showing a word. */
	static View row(ListView list, String word) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// getView with a null convertView builds a new row each time, not the view on screen,
			// so tests fetch the row again after each change.
			View row = list.getAdapter().getView(i, null, list);
			StringBuilder s = new StringBuilder();
			text(row, s);
			if (s.toString().contains(word)) {
				return row;
			}
		}
		// No row shows the word: fails with the word as its message.
		throw new AssertionError(word);
	}

	static void say(RoomChatFragment chat, String line) {
		((TextView) chat.getView().findViewById(R.id.et_room_content)).setText(line);
		click(chat.getView().findViewById(R.id.btn_room_send));
	}

	static void click(View view) {
		// performClick returns true only when a click listener ran, so a view with no listener
		// fails here.
		assertTrue(view.performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The dialog the screen shows (not the loading dialog), waiting for the server as needed. */
	static AlertDialog dialog() throws Exception {
		// ProgressDialog is itself an AlertDialog, so the loading dialog has to be left out by
		// type.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	static String toast() {
		// The toast uses a custom view, so its text is read from tv_message; with no toast yet it
		// returns null.
		return ShadowToast.getLatestToast() == null ? null
				: ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_message)).getText().toString();
	}

	Room open(String key, String value) throws Exception {
		// setup() runs the Room through create, start and resume; the controller is kept for later
		// lifecycle steps.
		controller = Robolectric.buildActivity(Room.class, new Intent().putExtra(key, value)).setup();
		Room screen = controller.get();
		await(() -> screen.room != null && RoomManager.getInstance().getRoom() != null);
		return screen;
	}

	/** The words a list's rows show. */
	static String text(ListView list) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			text(list.getAdapter().getView(i, null, list), s);
		}
		return s.toString();
	}

	static void text(View view, StringBuilder s) {
		// A view that is not VISIBLE is skipped along with all its children; each TextView adds
		// its text and a newline, so rows 主播 and 小听 give "主播\n小听\n".
		if (view.getVisibility() != View.VISIBLE) {
			return;
		} else if (view instanceof TextView) {
			s.append(((TextView) view).getText()).append('\n');
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				text(((ViewGroup) view).getChildAt(i), s);
			}
		}
	}

	static void await(BooleanSupplier condition) throws Exception {
		// Polls for up to 10 s, each turn running the main looper and then sleeping 20 ms so that
		// server and socket threads can answer; the final assert fails if the condition is still
		// false.
		for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean()
				&& System.currentTimeMillis() < end;) {
			// a frame a turn while the choreographer is paused (speak)
			if (ShadowChoreographer.isPaused()) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			} else {
				shadowOf(Looper.getMainLooper()).idle();
			}
			Thread.sleep(20);
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Registers a user through the app, who stays logged in, and names him. */
	static JSONObject register(String name) throws Exception {
		JSONObject[] got = new JSONObject[1];
		// Phone number is "139" plus nanoTime mod 100,000,000: nanoTime 123456789012 gives
		// "13956789012", and a remainder with fewer digits gives a shorter number such as
		// "1391234".
		ApiClient.getInstance().register("139" + System.nanoTime() % 100000000, "secret1",
				new RestCallback.OnResponseCallback<JSONObject>() {
					public void onSuccess(JSONObject data) { got[0] = data; }
					// Throws on the callback's thread, so a failed registration shows up in the
					// test only as await timing out.
					public void onError(String error) { throw new AssertionError(error); }
					public void onCache(JSONObject data) {}
				});
		await(() -> got[0] != null);
		// first_name is set straight in the server row, since register takes no name.
		user(got[0].getString("id")).put("first_name", name);
		return got[0];
	}

	/** A user's row in the stand-in server. */
	@SuppressWarnings("unchecked")
	static JSONObject user(String id) throws Exception {
		// Calls StubServer's private static rows("user") through reflection; the row returned is
		// the server's own object, so put() changes the server's data.
		Method rows = StubServer.class.getDeclaredMethod("rows", String.class);
		rows.setAccessible(true);
		for (JSONObject u : (List<JSONObject>) rows.invoke(null, "user")) {
			if (u.optString("id").equals(id)) {
				return u;
			}
		}
		throw new AssertionError(id);
	}

	static void reset() throws Exception {
		Singletons.reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Sets the static instance field of each class to null, so the next getInstance() call
		// builds a new one.
		for (String c : new String[] { "com.sytetec.music.api.CacheManager", "com.sytetec.music.api.RoomManager",
				"com.sytetec.music.api.VoiceChannelManager", "com.sytetec.music.instant.callback.RainbowManager",
				"com.sytetec.music.instant.callback.InstantMessageManager", "com.sytetec.music.instant.push.MessageSyncManager",
				"com.sytetec.qinjia_lib.QinjiaManager", "com.taldelor.api.voichannel.VoiChannelAPI" }) {
			java.lang.reflect.Field f = Class.forName(c).getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	/** Another user: his own Rainbow connection (with the pushes he got) and HTTP with his headers. */
	class Peer {
		final JSONObject user;
		/**
		 * One queue per push type, created on first use; queue() is synchronized because the
		 * connection's listener thread and the test thread both call it.
		 */
		final Map<Integer, BlockingQueue<JSONObject>> pushes = new HashMap<Integer, BlockingQueue<JSONObject>>();
		RainbowClient client;

		Peer(JSONObject user) {
			this.user = user;
		}

		String id() {
			return user.optString("id");
		}

		void vip() throws Exception {
			user(id()).put("expired_time", System.currentTimeMillis() / 1000 + 86400);
		}

		synchronized BlockingQueue<JSONObject> queue(int type) {
			return pushes.computeIfAbsent(type, t -> new LinkedBlockingQueue<JSONObject>());
		}

		/** The next push of a type about a user (any push of the type for null). */
		JSONObject pushed(int type, JSONObject about) throws Exception {
			// Waits up to 10 s for each push; pushes of this type about other users are dropped
			// while searching and cannot be read later.
			for (JSONObject body; (body = queue(type).poll(10, TimeUnit.SECONDS)) != null;) {
				// The push's user field is itself a JSON string, so it is parsed again.
				if (about == null || new JSONObject(body.getString("user")).getString("id").equals(about.getString("id"))) {
					return body;
				}
			}
			throw new AssertionError("no push " + type);
		}

		Map<String, String> headers() {
			Map<String, String> h = new HashMap<String, String>();
			h.put("X-USERNAME", user.optString("username"));
			h.put("X-PWD", user.optString("pwd"));
			return h;
		}

		void connect() throws Exception {
			boolean[] open = new boolean[1];
			// The connection retries up to 10000 times, and connect() waits for onRainbowConnect.
			client = new RainbowClient.Builder().setToken("ws://connectd.musicapp.example/connect/").setRetries(10000)
					.setListener(new ClientListener() {
						public String onRainbowMessage(int type, String body) {
							try {
								queue(type).add(new JSONObject(body));
							} catch (Exception e) {
								throw new IllegalStateException(e);
							}
							return null;
						}
						public void onRainbowConnect() { open[0] = true; }
						public void onRainbowDisconnect(int code, String reason) {}
						public void onRainbowConnectionError(String message) {}
						public void onRainbowLog(String message) {}
					}).build();
			client.setHeaders(headers());
			client.connect();
			await(() -> open[0]);
		}

		/** The reply of one room request. */
		JSONObject request(int type, Object... kv) throws Exception {
			JSONObject body = new JSONObject().put("room_id", room.getString("id"));
			for (int i = 0; i < kv.length; i += 2) {
				body.put((String) kv[i], kv[i + 1]);
			}
			BlockingQueue<String> reply = new LinkedBlockingQueue<String>();
			// The type goes out as two bytes, high byte first: 1014 becomes 0x03, 0xF6.
			client.send(new byte[] { (byte) (type >> 8), (byte) type }, body.toString().getBytes(StandardCharsets.UTF_8),
					QosLevel.QOS_ONLY_ONES, new RainbowCallbackBase() {
						public void onResponse(String response) { reply.add(response); }
						// Not being connected replies "{}", which parses to an empty object.
						public void onNotConnected() { reply.add("{}"); }
					});
			// With no reply in 10 s, poll returns null and building the JSONObject fails.
			return new JSONObject(reply.poll(10, TimeUnit.SECONDS));
		}

		JSONObject enter() throws Exception {
			return request(1001);
		}

		Object get(String path) throws Exception {
			HttpURLConnection c = (HttpURLConnection) new URL(UrlConfig.apiBaseUrl + path).openConnection();
			// The peer's username and pwd go as headers on each HTTP call.
			headers().forEach(c::setRequestProperty);
			return call(c);
		}

		Object post(String path, String form) throws Exception {
			HttpURLConnection c = (HttpURLConnection) new URL(UrlConfig.apiBaseUrl + path).openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			headers().forEach(c::setRequestProperty);
			c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
			return call(c);
		}

		Object call(HttpURLConnection c) throws Exception {
			try (InputStream in = c.getInputStream()) {
				// Returns the data field of the JSON reply; an HTTP error status makes
				// getInputStream throw.
				return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).get("data");
			}
		}
	}
}
