/*
 * Drives one-to-one chat end to end against StubServer under Robolectric. setUp registers two
 * users through ApiClient, connects the app's RainbowManager as the second one (me), and gives the
 * first one a raw RainbowClient through Peer, which also sends HTTP requests with his login
 * headers. A BroadcastReceiver records each chat broadcast action, in both its plain form and with
 * the peer's id appended, so tests can wait on them. Most tests call peer.gift() first, and later
 * steps depend on the session it opens. await() pumps the main looper until its condition holds or
 * ten seconds pass.
 */
package com.sytetec.music.instant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sytetec.music.App;
import com.sytetec.music.R;
import com.sytetec.music.Singletons;
import com.sytetec.music.api.ApiClient;
import com.sytetec.music.common.UrlConfig;
import com.sytetec.music.database.InstantDatabase;
import com.sytetec.music.instant.callback.InstantMessageManager;
import com.sytetec.music.instant.imageselector.ImageSelector;
import com.sytetec.music.instant.callback.RainbowManager;
import com.sytetec.music.instant.push.MessageSyncManager;
import com.sytetec.music.instant.timer.ConversationTimer;
import com.sytetec.music.model.MConversation;
import com.sytetec.music.model.MMessage;
import com.sytetec.music.ui.InstantChat;
import com.sytetec.music.ui.MessageCenterList;
import com.sytetec.music.ui.room.ConversationListFragment;
import com.sytetec.rainbow.RainbowClient;
import com.sytetec.rainbow.listener.ClientListener;
import com.sytetec.rainbow.net.RainbowCallbackBase;
import com.sytetec.rainbow.protocol.Protocol.QosLevel;
import com.sytetec.stub.server.StubServer;
import com.sytetec.tools.rest.RestCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * One-to-one chat from the start against the stand-in server: the app's user (RainbowManager)
 * and a second user (a raw Rainbow client and plain HTTP with his headers).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	/**
	 * Prefix of each recorded broadcast action; some actions are also sent with the peer's id
	 * appended.
	 */
	static final String BR = "com.sytetec.music.instant.br.";
	/**
	 * Actions are kept in arrival order with duplicates, so a test can count repeats of one
	 * action. The copy-on-write list lets conditions stream over it while the receiver appends.
	 */
	final List<String> broadcasts = new CopyOnWriteArrayList<String>();
	/**
	 * The user registered last, whose login the app keeps.
	 */
	JSONObject me;
	Peer peer;

	@Before
	public void setUp() throws Exception {
		// Clears the singletons and cached instances before the server starts and users register,
		// so no user or connection from a previous test carries over.
		reset();
		StubServer.start();
		// The peer registers first, so me, registered second, is the user the app stays logged in
		// as.
		peer = new Peer(register());
		me = register();
		BroadcastReceiver recorder = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				broadcasts.add(intent.getAction());
			}
		};
		IntentFilter filter = new IntentFilter();
		// Each action is registered both bare and with the peer's id appended, because tests wait
		// for both forms.
		for (String a : new String[] { "sendmessagedone", "sendmessageerror", "wspush.newdelivermsg", "blockuserdone",
				"wspush.occupylogin", "getmynoticelistdone", "getnewmessagedone" }) {
			filter.addAction(BR + a);
			filter.addAction(BR + a + peer.id());
		}
		App.getApp().registerReceiver(recorder, filter);
		RainbowManager.getInstance().connect();
		// The peer connects only after the app's connection is up.
		await(() -> RainbowManager.getInstance().isConnected());
		// "peer-device" is the same device id that post() sends, so the peer's socket and his HTTP
		// requests share one device.
		peer.connect("peer-device");
	}

	@After
	public void tearDown() throws Exception {
		RainbowManager.getInstance().disconnect();
		if (peer != null && peer.client != null) {
			// The peer can still be null if setUp failed before creating him.
			peer.client.reset();
		}
		reset();
	}

	@Test
	public void aGiftOpensAFiveMinuteSession() throws Exception {
		// In seconds, to compare with the session's start_time.
		long before = System.currentTimeMillis() / 1000;
		JSONObject reply = peer.gift(me.getString("id"));
		// The session arrives as a JSON string inside the reply and is parsed a second time.
		JSONObject session = new JSONObject(reply.getString("session"));
		assertEquals(1, session.getInt("status"));
		// the gift's picture reaches the receiver as a chat message, then the running session
		await(() -> conversation() != null && conversation().getSessionStatus() == 1);
		MConversation chat = conversation();
		assertEquals("[礼物]", chat.getContent());
		assertTrue(chat.getStartTime() >= before);
		// The app's start time equals the server's value exactly, not a local clock reading.
		assertEquals(session.getLong("start_time"), chat.getStartTime());

		// A one-element array, so the anonymous listener can store the latest tick.
		final int[] left = new int[1];
		ConversationTimer timer = new ConversationTimer(chat);
		timer.setListener(new ConversationTimer.TimerListener() {
			public void onClosed(MConversation c) {}
			public void onExpired(MConversation c) {}
			public void onTick3(int time, String text) { left[0] = time; }
		});
		timer.setStartTime(chat.getStartTime());
		// One simulated second lets the timer tick. left must fall in (290, 300]: a five-minute
		// session less the time already passed since it started.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		assertTrue(left[0] > 290 && left[0] <= 300);
		// the other side sees the same session, and it counts in the open-session list
		JSONArray open = new JSONArray(peer.request(10, "{}"));
		// Entry 0's opposite is me, so this is the peer's view of the same session.
		assertEquals(me.getString("id"), open.getJSONObject(0).getString("opposite"));
	}

	@Test
	public void textGoesBothWaysOnlyWithinASession() throws Exception {
		// no session yet: the server refuses and the chat hears of it
		assertNotNull(InstantMessageManager.getInstance().createTextMessage(peer.id(), 0, "在吗"));
		// The error broadcast carries the peer's id suffix.
		await(() -> broadcasts.contains(BR + "sendmessageerror" + peer.id()));

		peer.gift(me.getString("id"));
		// Sent after gift(), so this time the server accepts it.
		MMessage sent = InstantMessageManager.getInstance().createTextMessage(peer.id(), 1, "你好");
		await(() -> broadcasts.contains(BR + "sendmessagedone" + peer.id()));
		// Once the send is confirmed, the text is not found in the local table under its id. The
		// image test below expects the opposite for a sent image.
		assertNull(InstantDatabase.getInstance().getMessage(sent.getMsgId()));
		// deliveries() waits for the peer's next batch; entry 0 is the text just sent.
		JSONArray got = peer.deliveries();
		assertEquals("你好", got.getJSONObject(0).getString("content"));
		assertEquals(me.getString("id"), got.getJSONObject(0).getString("sender"));

		// The peer's text comes back to the app as a listed message with isSend 2.
		peer.send("收到");
		await(() -> InstantMessageManager.getInstance().listMessages(peer.id(), 0).stream()
				.anyMatch(m -> "收到".equals(m.getContent()) && m.getIsSend() == 2));
		// The push broadcast has already arrived by the time the message is listed.
		assertTrue(broadcasts.contains(BR + "wspush.newdelivermsg" + peer.id()));
	}

	/** The picture goes from the gallery (a file:// Uri) through the picker to the chat screen. */
	@Test
	public void anImageIsUploadedSentAndBurnsOnceOpened() throws Exception {
		peer.gift(me.getString("id"));
		await(() -> conversation() != null && conversation().getSessionStatus() == 1);
		File photo = new File(App.getApp().getCacheDir(), "photo.png");
		try (InputStream in = App.getApp().getResources().openRawResource(R.drawable.pic_task_default);
				FileOutputStream out = new FileOutputStream(photo)) {
			in.transferTo(out);
		}
		InstantChat chat = openChat();
		chat.findViewById(R.id.ibtn_chat_image).performClick();
		// Item 1 of the dialog makes the chat start ImageSelector for a result; the next line
		// captures that request.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent picking = shadowOf(chat).getNextStartedActivityForResult().intent;
		ImageSelector picker = Robolectric.buildActivity(ImageSelector.class, picking).setup().get();
		// The selector starts its own activity. Answering it with the photo's Uri makes the
		// selector set the result that is passed on below.
		shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(photo)));
		// The selector's result goes back to the chat as the answer to its original request.
		shadowOf(chat).receiveResult(picking, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		// Half a simulated second lets the upload and the send proceed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		JSONObject image = peer.deliveries().getJSONObject(0);
		// msg_type is 2 here, while the peer's texts use "0".
		assertEquals(2, image.getInt("msg_type"));
		String url = new JSONObject(image.getString("content")).getString("url");
		assertTrue(url.startsWith("http://img.cdn.example/"));
		// The uploaded file can be fetched back with a non-empty body.
		assertTrue(peer.read(url).length > 0);
		await(() -> broadcasts.contains(BR + "sendmessagedone" + peer.id()));
		String id = image.getString("id");
		// Unlike the text earlier, the sent image stays in the local table until it is opened.
		assertNotNull(InstantDatabase.getInstance().getMessage(id));

		// the receiver opens it: the sender is told and the picture leaves his chat
		assertEquals(0, new JSONObject(peer.request(6, new JSONObject().put("msg_id", id).toString())).getInt("errno"));
		// Request 6 for this msg_id is answered with errno 0, and the app then drops the message;
		// this waits for that.
		await(() -> InstantDatabase.getInstance().getMessage(id) == null);
		// Request 7 reports a positive open_time for the opened id; the id is placed unquoted in
		// the JSON array.
		assertTrue(new JSONArray(peer.request(7, "{\"msg_ids\":[" + id + "]}")).getJSONObject(0).getLong("open_time") > 0);
	}

	@Test
	public void aBlockedUserCannotWrite() throws Exception {
		peer.gift(me.getString("id"));
		InstantMessageManager.getInstance().blockUser(peer.id());
		await(() -> broadcasts.contains(BR + "blockuserdone" + peer.id()));
		assertTrue(InstantMessageManager.getInstance().isBlocked(peer.id()));
		// Once blocked, the peer's send is answered with errno 5003.
		assertEquals(5003, new JSONObject(peer.send("hi")).getInt("errno"));

		// the list comes back from the server after a fresh start of the local list
		InstantDatabase.getInstance().replaceBlockList(new java.util.ArrayList<>());
		RainbowManager.getInstance().fetchBlockUserList();
		await(() -> InstantMessageManager.getInstance().isBlocked(peer.id()));
		// Unblocking also goes through the server, and await covers the round trip.
		InstantMessageManager.getInstance().unblockUser(peer.id());
		await(() -> !InstantMessageManager.getInstance().isBlocked(peer.id()));
	}

	@Test
	public void loggingInElsewhereDropsThisConnection() throws Exception {
		// A second Peer on me's own account logs in from another device id.
		Peer again = new Peer(me);
		again.connect("another-phone");
		await(() -> broadcasts.contains(BR + "wspush.occupylogin"));
		// After the push, the app's connection is down.
		assertFalse(RainbowManager.getInstance().isConnected());
		// tearDown resets only peer.client, so this second socket is closed here.
		again.client.reset();
	}

	@Test
	public void sessionStatusFollowsTheNewestSeq() throws Exception {
		peer.gift(me.getString("id"));
		await(() -> conversation() != null && conversation().getSessionStatus() == 1);
		// The stored seq is a string, parsed as a double so pushes one below and one above it can
		// be built.
		String seq = InstantDatabase.getInstance().getSeq(peer.id());
		// With a stored "5", this push carries "4.0" and is ignored, so the status stays 1; the
		// next one carries "6.0" and is applied.
		RainbowManager.getInstance().onRainbowMessage(15, status(2, Double.parseDouble(seq) - 1));
		assertEquals(1, conversation().getSessionStatus());
		RainbowManager.getInstance().onRainbowMessage(15, status(2, Double.parseDouble(seq) + 1));
		assertEquals(2, conversation().getSessionStatus());
		// The expired session also replaces the conversation's summary text.
		assertEquals("[已过期]", conversation().getContent());
	}

	@Test
	public void unreadCountsUntilTheChatIsRead() throws Exception {
		peer.gift(me.getString("id"));
		peer.send("一");
		peer.send("二");
		// the gift and two texts
		await(() -> conversation() != null && conversation().getUnreadCount() == 3);
		// The app-wide count includes these three but may hold more, hence >=.
		assertTrue(InstantMessageManager.getInstance().getUnreadCount() >= 3);
		InstantMessageManager.getInstance().markSenderRead(peer.id());
		assertEquals(0, conversation().getUnreadCount());
	}

	@Test
	public void aNewNoticeIsFetchedForTheMessageCentre() throws Exception {
		// a gift leaves a notice for its receiver, announced by a new-message push
		peer.gift(me.getString("id"));
		await(() -> broadcasts.contains(BR + "getmynoticelistdone"));
		// The newest notice's data is itself a JSON string, parsed here to read its content.
		assertEquals("鲜花", new JSONObject(InstantDatabase.getInstance().getLastNotice().getData()).getString("content"));
		// Notices are summarised under the conversation key "-1", as comments are under "-2".
		assertEquals(1, InstantDatabase.getInstance().getConversation("-1").getUnreadCount());
		InstantMessageManager.getInstance().markNoticesRead();
		assertEquals(0, InstantDatabase.getInstance().getConversation("-1").getUnreadCount());
		// Cleared so the next wait sees a broadcast from this sync, not an earlier one.
		broadcasts.clear();
		MessageSyncManager.getInstance().syncNewMessages();
		await(() -> broadcasts.contains(BR + "getnewmessagedone"));
	}

	@Test
	public void theConversationListShowsUnreadChatsAndOpensThem() throws Exception {
		peer.gift(me.getString("id"));
		peer.send("你好");
		// Two deliveries are awaited: the gift's message and the text.
		await(() -> broadcasts.stream().filter((BR + "wspush.newdelivermsg" + peer.id())::equals).count() == 2);
		FragmentActivity home = Robolectric.setupActivity(FragmentActivity.class);
		ConversationListFragment list = new ConversationListFragment();
		home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commit();
		// executePendingTransactions attaches the fragment now, so getView() below is not null.
		home.getSupportFragmentManager().executePendingTransactions();
		ListView rows = (ListView) list.getView().findViewById(R.id.listview);
		int at = -1;
		// Rows are built through the adapter directly. The row showing the text must show an
		// unread count of 2.
		for (int i = 0; i < rows.getCount(); i++) {
			View row = rows.getAdapter().getView(i, null, rows);
			if ("你好".equals(((TextView) row.findViewById(R.id.tv_messsge_content)).getText().toString())) {
				assertEquals("2", ((TextView) row.findViewById(R.id.tv_message_unread)).getText().toString());
				at = i;
			}
		}
		// Clicking that row must start InstantChat with the peer's conversation as its extra.
		rows.performItemClick(null, at, at);
		Intent chat = shadowOf(home).getNextStartedActivity();
		assertEquals(InstantChat.class.getName(), chat.getComponent().getClassName());
		assertEquals(peer.id(), ((MConversation) chat.getParcelableExtra("conversation")).getOpposite());
	}

	@Test
	public void theChatScreenShowsTheHistoryAndSends() throws Exception {
		peer.gift(me.getString("id"));
		peer.send("你好");
		await(() -> broadcasts.stream().filter((BR + "wspush.newdelivermsg" + peer.id())::equals).count() == 2);
		InstantChat chat = openChat();
		ListView rows = (ListView) chat.findViewById(R.id.lv_chat_message);
		// The list is filled asynchronously, so the wait covers both the adapter and the two rows.
		await(() -> rows.getAdapter() != null && shown(rows) == 2);
		// the messages are read now
		await(() -> conversation().getUnreadCount() == 0);

		((EditText) chat.findViewById(R.id.et_chat_content)).setText("我也好");
		// The typed text reaches the peer, and the list then grows to three rows.
		chat.findViewById(R.id.btn_chat_send).performClick();
		assertEquals("我也好", peer.deliveries().getJSONObject(0).getString("content"));
		await(() -> shown(rows) == 3);
	}

	@Test
	public void messagesCloseInTimeShareOneTimeHeaderWhenTheClockIsAhead() throws Exception {
		// the device clock runs two minutes ahead of the server's
		App.getApp().getSharedPreferences("com_sytetec_music_config", 0).edit().putLong("server_time_offset", 120).commit();
		peer.gift(me.getString("id"));
		peer.send("你好");
		await(() -> broadcasts.stream().filter((BR + "wspush.newdelivermsg" + peer.id())::equals).count() == 2);
		ListView rows = (ListView) openChat().findViewById(R.id.lv_chat_message);
		await(() -> rows.getAdapter() != null && shown(rows) == 2);
		// The second message sits one row after the header views. Its time header is hidden
		// because both messages arrive close together.
		View second = rows.getAdapter().getView(rows.getHeaderViewsCount() + 1, null, rows);
		assertEquals(View.GONE, second.findViewById(R.id.item_chat_time).getVisibility());
	}

	@Test
	public void theSessionRunsOutOnTheChatScreen() throws Exception {
		peer.gift(me.getString("id"));
		await(() -> conversation() != null && conversation().getSessionStatus() == 1);
		InstantChat chat = openChat();
		// 301 simulated seconds run one second past the five-minute session.
		shadowOf(Looper.getMainLooper()).idleFor(301, TimeUnit.SECONDS);
		assertEquals(2, conversation().getSessionStatus());
		assertEquals(App.getApp().getString(R.string.instant_expired),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The waiting view is present on the expired screen.
		assertTrue(chat.findViewById(R.id.tv_chat_waiting) != null);
	}

	@Test
	public void theMessageCentreListsNoticesAndSystemMessages() throws Exception {
		peer.gift(me.getString("id"));
		await(() -> InstantDatabase.getInstance().getConversation("-1") != null
				&& InstantDatabase.getInstance().getConversation("-1").getUnreadCount() == 1);
		// Each kind opens its own MessageCenterList through the type extra, and the first data row
		// must start with the expected text.
		for (String[] kind : new String[][] { { "notice", "鲜花" }, { "sys_msg", "欢迎" } }) {
			MessageCenterList centre = Robolectric.buildActivity(MessageCenterList.class,
					new Intent(App.getApp(), MessageCenterList.class).putExtra("type", kind[0])).setup().get();
			ListView rows = (ListView) centre.findViewById(R.id.listview);
			await(() -> shown(rows) > 0);
			View row = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
			assertTrue(((TextView) row.findViewById(R.id.tv_messsge_content)).getText().toString().startsWith(kind[1]));
		}
		// After both lists have been shown, the unread count under "-1" is zero.
		assertEquals(0, InstantDatabase.getInstance().getConversation("-1").getUnreadCount());
	}

	/**
	 * Counts only data rows: the adapter count less headers and footers; for example, 3 entries
	 * with 1 header give 2.
	 */
	static int shown(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/**
	 * Window focus is given after setup, as a screen on display would have it.
	 */
	InstantChat openChat() {
		Intent intent = new Intent(App.getApp(), InstantChat.class).putExtra("conversation", conversation());
		ActivityController<InstantChat> controller = Robolectric.buildActivity(InstantChat.class, intent).setup();
		controller.windowFocusChanged(true);
		return controller.get();
	}

	/**
	 * Body for onRainbowMessage. seq is sent as the text of the double, e.g. 5.0 becomes "5.0";
	 * start_time is fixed at 1.
	 */
	String status(int status, double seq) throws Exception {
		return new JSONObject().put("opposite", peer.id()).put("start_time", 1).put("status", status)
				.put("seq", String.valueOf(seq)).toString();
	}

	/**
	 * Read from the database on each call, so wait conditions see updates; null until the peer's
	 * first message is stored.
	 */
	MConversation conversation() {
		return InstantDatabase.getInstance().getConversation(peer.id());
	}

	/**
	 * Polls for up to 10 s of real time, idling the main looper and sleeping 20 ms between checks.
	 * The final assert fails the test if the condition never held.
	 */
	static void await(BooleanSupplier condition) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean()
				&& System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Registers a new user through the app, who stays logged in. */
	static JSONObject register() throws Exception {
		JSONObject[] got = new JSONObject[1];
		ApiClient.getInstance().register("139" + System.nanoTime() % 100000000, "secret1",
				new RestCallback.OnResponseCallback<JSONObject>() {
					public void onSuccess(JSONObject data) { got[0] = data; }
					public void onError(String error) { throw new AssertionError(error); }
					public void onCache(JSONObject data) {}
				});
		await(() -> got[0] != null);
		return got[0];
	}

	static void reset() throws Exception {
		// Besides Singletons.reset, nulls the private static instance field of five classes by
		// reflection, so none of them keeps the previous test's object.
		Singletons.reset();
		// the phone's storage holds the cache folders (the chat's log and pictures)
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		for (String c : new String[] { "api.CacheManager", "instant.callback.RainbowManager", "instant.callback.InstantMessageManager",
				"instant.callback.InstantSessionCache", "instant.push.MessageSyncManager" }) {
			java.lang.reflect.Field f = Class.forName("com.sytetec.music." + c).getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	/** The other user: his own Rainbow connection and HTTP requests with his headers. */
	class Peer {
		final JSONObject user;
		/**
		 * Filled by the client's listener and drained by deliveries().
		 */
		final BlockingQueue<JSONArray> delivered = new LinkedBlockingQueue<JSONArray>();
		RainbowClient client;

		Peer(JSONObject user) {
			this.user = user;
		}

		String id() {
			return user.optString("id");
		}

		/**
		 * One header map authenticates both the socket and the HTTP posts; only the device id
		 * varies.
		 */
		Map<String, String> headers(String device) {
			Map<String, String> h = new HashMap<String, String>();
			h.put("X-USERNAME", user.optString("username"));
			h.put("X-PWD", user.optString("pwd"));
			h.put("X-DEVICEID", device);
			return h;
		}

		void connect(String device) throws Exception {
			boolean[] open = new boolean[1];
			client = new RainbowClient.Builder().setToken("ws://connectd.musicapp.example/connect/").setRetries(10000)
					.setListener(new ClientListener() {
						// Returns null for every message and queues only type-17 bodies.
						public String onRainbowMessage(int type, String body) {
							if (type == 17) {
								try {
									delivered.add(new JSONArray(body));
								} catch (Exception e) {
									// A body that is not a JSON array makes the listener throw
									// rather than be dropped silently.
									throw new IllegalStateException(e);
								}
							}
							return null;
						}
						public void onRainbowConnect() { open[0] = true; }
						public void onRainbowDisconnect(int code, String reason) {}
						public void onRainbowConnectionError(String message) {}
						public void onRainbowLog(String message) {}
					}).build();
			client.setHeaders(headers(device));
			client.connect();
			// Connecting returns only after onRainbowConnect has fired.
			await(() -> open[0]);
		}

		/** The reply body of one request. */
		String request(int type, String body) throws Exception {
			BlockingQueue<String> reply = new LinkedBlockingQueue<String>();
			client.send(new byte[] { (byte) (type >> 8), (byte) type }, body.getBytes(StandardCharsets.UTF_8),
					QosLevel.QOS_ONLY_ONES, new RainbowCallbackBase() {
						public void onResponse(String response) { reply.add(response); }
						public void onNotConnected() { reply.add("timeout"); }
					});
			return reply.poll(10, TimeUnit.SECONDS);
		}

		JSONArray deliveries() throws Exception {
			// Each call waits for a batch and consumes the oldest one.
			await(() -> !delivered.isEmpty());
			return delivered.poll();
		}

		/** Earns a few coins with a task, then sends a flower to the user. */
		JSONObject gift(String to) throws Exception {
			post("task/", "key=share_wechat_friend");
			return post("present/", "gift_id=1&number=1&user_id=" + URLEncoder.encode(to, "UTF-8"));
		}

		/**
		 * Returns the raw reply so callers can read errno; msg_type and session_status are sent as
		 * strings.
		 */
		String send(String text) throws Exception {
			return request(3, new JSONObject().put("opposite", me.optString("id")).put("msg_type", "0").put("session_status", "1")
					.put("content", text).toString());
		}

		/**
		 * The form is written as UTF-8 with the peer-device headers. Returns the reply's data
		 * object, so a reply without data throws.
		 */
		JSONObject post(String path, String form) throws Exception {
			HttpURLConnection c = (HttpURLConnection) new URL(UrlConfig.apiBaseUrl + path).openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			headers("peer-device").forEach(c::setRequestProperty);
			c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
			try (InputStream in = c.getInputStream()) {
				return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data");
			}
		}

		byte[] read(String url) throws Exception {
			// Reads the whole body; used to check that an uploaded file can be fetched.
			try (InputStream in = new URL(url).openStream()) {
				return in.readAllBytes();
			}
		}
	}
}
