package com.sytetec.music.ui;

import static com.sytetec.music.ui.TopicFixtures.data;
import static com.sytetec.music.ui.TopicFixtures.idle;
import static com.sytetec.music.ui.TopicFixtures.register;
import static com.sytetec.music.ui.TopicFixtures.toast;
import static com.sytetec.music.ui.TopicFixtures.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sytetec.music.R;
import com.sytetec.music.Singletons;
import com.sytetec.music.api.ApiClient;
import com.sytetec.music.api.ApiManager;
import com.sytetec.music.api.FlagStore;
import com.sytetec.music.api.GiftGradeCache;
import com.sytetec.music.api.UserManager;
import com.sytetec.music.common.UrlConfig;
import com.sytetec.music.database.InstantDatabase;
import com.sytetec.music.ui.dialog.LoadingDialog;
import com.sytetec.music.ui.popup.PresentPopupWindow;
import com.sytetec.music.ui.popup2.CheckinDialog;
import com.sytetec.music.ui.popup2.TaskDoneDialog;
import com.sytetec.music.wxapi.WXEntryActivity;
import com.sytetec.stub.server.StubServer;
import com.tencent.mm.sdk.modelbase.BaseResp;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Coins against the stand-in server: top-up plans paid through the billing stand-ins (which answer
 * unpaid), VIP plans bought with coins, gifts from the gift sheet, the free-coin tasks with their
 * reward dialog and daily check-in, and the advertisement on the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CoinsTest {

	/** A screen tall enough for all seven free tasks. */
	static final String TASKS_ON_SCREEN = "h1000dp";

	@BeforeClass
	public static void server() {
		StubServer.start();
	}

	@Before
	@After
	public void reset() throws Exception {
		// Home's requests are answered within the test: a late answer would open its ad dialog in the next test's set-up
		TopicFixtures.settle();
		Singletons.reset();
	}

	/** Coins of a top-up plan for the logged-in user: Alipay's notice that the order is paid, sent by the test. */
	@SuppressWarnings("unchecked")
	static void fund(String planId) throws Exception {
		String order = data(cb -> ApiClient.getInstance().createOrder(planId, cb)).getString("id");
		HttpURLConnection c = (HttpURLConnection) new URL(UrlConfig.alipayCallbackUrl).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		c.getOutputStream().write(("out_trade_no=" + order + "&trade_status=TRADE_SUCCESS").getBytes(StandardCharsets.UTF_8));
		assertEquals(200, c.getResponseCode());
		score();
	}

	/** The server's score of the logged-in user, saved as the app saves a fetched profile. */
	@SuppressWarnings("unchecked")
	static String score() throws Exception {
		return data(cb -> ApiClient.getInstance().getUserInfo(cb)).getString("score");
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The row of a list once laid out. */
	static View row(ListView list, int position) {
		try {
			until(() -> list.getChildCount() > position);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		return list.getChildAt(position);
	}

	/** The balance on the gift sheet (its gift cells have a tv_money too). */
	static String balance(View sheet) {
		return text(sheet.findViewById(R.id.layout_pay), R.id.tv_money);
	}

	static ListView page(PayMoney screen, int page) {
		return (ListView) screen.pages.get(page).findViewById(R.id.listview);
	}

	/** The button of a free task (its view id is the task id, 1-7). */
	static TextView task(PayMoney screen, int id) {
		return (TextView) row(page(screen, 1), id - 1).findViewById(id);
	}

	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** The next screen started, as Android would be asked to. */
	static Intent started() throws Exception {
		until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** WeChat's answer to the last request: the stand-in's cancel, or the given code (the test playing WeChat). */
	static void wechatAnswers(int errCode) throws Exception {
		Intent intent = started();
		assertEquals(WXEntryActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(BaseResp.ErrCode.ERR_USER_CANCEL, intent.getIntExtra(BaseResp.KEY_ERRCODE, 0));
		Robolectric.buildActivity(WXEntryActivity.class, intent.putExtra(BaseResp.KEY_ERRCODE, errCode)).create();
		idle(0);
	}

	/** Runs the main looper's messages one by one until the next is for a handler of this class, then that too. */
	static void handled(String handler) throws Exception {
		MessageQueue queue = Looper.getMainLooper().getQueue();
		Field head = MessageQueue.class.getDeclaredField("mMessages");
		head.setAccessible(true);
		for (long end = System.currentTimeMillis() + 10000;;) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Message m;
			synchronized (queue) {
				m = (Message) head.get(queue);
			}
			if (m != null && m.getTarget() != null && m.getTarget().getClass().getSimpleName().equals(handler)) {
				idle(0);
				return;
			} else if (m != null && m.getWhen() <= SystemClock.uptimeMillis()) {
				shadowOf(Looper.getMainLooper()).runOneTask();
			} else {
				Thread.sleep(5);
			}
		}
	}

	@Test
	public void payMoneyListsCoinPlansAndAnOrderPaidNeitherWayAddsCoins() throws Exception {
		register("充值");
		PayMoney screen = open(PayMoney.class, new Intent());
		ListView plans = page(screen, 0);
		View plan = row(plans, 0);
		assertEquals(3, plans.getAdapter().getCount());
		assertEquals("6元获", text(plan, R.id.tv_money));
		assertEquals("60金币", text(plan, R.id.tv_desc));

		// Alipay: order, the site's signature, then the stand-in's "not paid" to the screen's handler
		plan.findViewById(R.id.btn_task).performClick();
		popup().getContentView().findViewById(R.id.layout_alipay).performClick();
		handled("AlipayResultHandler");
		// WeChat pay: order, the server's signed pay request, then WeChat's answer (a cancel)
		plan.findViewById(R.id.btn_task).performClick();
		popup().getContentView().findViewById(R.id.layout_wechat).performClick();
		wechatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL);
		idle(3000);
		assertEquals(View.GONE, screen.findViewById(R.id.layout_tuhao).getVisibility());
		assertEquals(screen.getString(R.string.text_balance_prefix) + "0", text(screen.getWindow().getDecorView(), R.id.tv_money));
		assertEquals("0", score());
	}

	@Test
	public void vipBuysAPlanWithCoinsAndWithoutEnoughOpensPayMoney() throws Exception {
		register("会员");
		Vip screen = open(Vip.class, new Intent());
		ListView list = (ListView) screen.findViewById(R.id.listview);
		// below the header, once the plans are in (a footer of the pull view comes first)
		until(() -> row(list, 1).findViewById(R.id.btn_buy) != null);
		View first = row(list, 1);
		assertEquals("VIP月卡", text(first, R.id.tv_name));
		assertEquals("300", text(first, R.id.tv_money));
		assertEquals(screen.getString(R.string.upgrade_vip_tips), text(screen.headerView.rootView, R.id.tv_time));

		first.findViewById(R.id.btn_buy).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(PayMoney.class.getName(), started().getComponent().getClassName());
		assertEquals(screen.getString(R.string.purchase_vip_fail), toast());

		fund("2");
		first.findViewById(R.id.btn_buy).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> UserManager.getInstance().isVipActive());
		assertEquals("0", UserManager.getInstance().getScore());
		long expires = UserManager.getInstance().getUserInfo().getLong("expired_time");
		assertEquals(System.currentTimeMillis() / 1000 + 30 * 86400, expires, 60);
		assertEquals(screen.getString(R.string.vip_expired_time_tips, UserManager.getInstance().getExpiredTimeText(
				UserManager.getInstance().getUserInfo())), text(screen.headerView.rootView, R.id.tv_time));
		assertEquals("0", score());
	}

	@Test
	public void theGiftSheetSendsACountOfAGiftToAUserOrTopicAndOpensTheirChat() throws Exception {
		JSONObject anchor = register("主播");
		JSONObject topic = TopicFixtures.topic("夜曲", 60);
		register("粉丝");
		fund("1");
		GiftGradeCache.getInstance().refresh();
		until(() -> GiftGradeCache.getInstance().getPresentList() != null
				&& GiftGradeCache.getInstance().getPresentGroupList() != null);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		PresentPopupWindow sheet = new PresentPopupWindow(host);
		JSONObject[] sent = new JSONObject[2];
		sheet.setDetailListener((gift, message, session) -> {
			sent[0] = gift;
			sent[1] = session;
		});
		sheet.setOwner(anchor);
		sheet.showAt(host.getWindow().getDecorView());
		View view = sheet.getContentView();
		assertEquals("60", balance(view));
		assertEquals(1, ((ViewPager) view.findViewById(R.id.viewpager)).getAdapter().getCount());

		// the count picker lists the gift groups; 10 "十全十美" of the first gift (a flower, 1 coin)
		view.findViewById(R.id.layout_gift_count).performClick();
		ViewGroup groups = (ViewGroup) popup().getContentView()
				.findViewById(R.id.layout_group_parent);
		assertEquals(5, groups.getChildCount());
		assertEquals("十全十美", text(groups.getChildAt(1), R.id.tv_tag));
		groups.getChildAt(1).performClick();
		assertEquals("10", text(view, R.id.tv_count));
		view.findViewById(R.id.btn_send).performClick();
		until(() -> {
			idle(200);
			return sent[0] != null;
		});
		assertEquals("鲜花", sent[0].getString("name"));
		assertEquals("50", balance(view));
		assertEquals(anchor.getString("id"), sent[1].getString("opposite"));
		assertEquals(1, InstantDatabase.getInstance().getConversation(anchor.getString("id")).getSessionStatus());

		// to a topic: its author gets the gift
		sheet.setOwner(null);
		sheet.setPromoter(topic);
		view.findViewById(R.id.btn_send).performClick();
		until(() -> "40".equals(balance(view)));
		assertEquals("40", score());
		assertEquals(10, data(cb -> ApiClient.getInstance().getTopic(topic.getString("id"), cb)).getInt("present_times"));
	}

	@Test
	@Config(qualifiers = TASKS_ON_SCREEN)
	public void freeTasksCheckInShareAndCollectThePhotoRewardWithTheRewardDialog() throws Exception {
		register("任务");
		data(cb -> ApiClient.getInstance().addAlbumPhoto("photo.jpg", cb));
		PayMoney screen = open(PayMoney.class, new Intent().putExtra("position", 1));
		until(() -> screen.getString(R.string.btn_collect_coins).equals(task(screen, 6).getText().toString()));

		// check-in: the streak, then a share to WeChat Moments that WeChat reports done
		task(screen, 5).performClick();
		until(() -> dialog() instanceof CheckinDialog);
		assertEquals(screen.getString(R.string.dialog_checkin_tips, 0, 10, "0%"), text(dialog().getWindow()
				.getDecorView(), R.id.tv_text));
		dialog().findViewById(R.id.btn_checkin).performClick();
		wechatAnswers(BaseResp.ErrCode.ERR_OK);
		until(() -> dialog() instanceof TaskDoneDialog);
		assertEquals(screen.getString(R.string.dialog_task_done_tips, 10), text(dialog().getWindow().getDecorView(),
				R.id.tv_text));
		assertEquals(screen.getString(R.string.btn_checkin_done), task(screen, 5).getText().toString());
		dialog().findViewById(R.id.btn_done).performClick();

		// a share WeChat cancels gives nothing; a share it reports done gives its coins
		task(screen, 1).performClick();
		wechatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL);
		assertFalse(LoadingDialog.dialog.isShowing());
		task(screen, 1).performClick();
		wechatAnswers(BaseResp.ErrCode.ERR_OK);
		until(() -> screen.getString(R.string.do_share_success).equals(toast()));
		idle(500);
		assertEquals(screen.getString(R.string.text_balance_prefix) + 15, text(screen.getWindow().getDecorView(),
				R.id.tv_money));

		// the photo task's reward
		task(screen, 6).performClick();
		until(() -> dialog() instanceof TaskDoneDialog && dialog().isShowing());
		assertEquals(screen.getString(R.string.task_upload_photo_done), text(dialog().getWindow().getDecorView(),
				R.id.tv_title));
		assertEquals(screen.getString(R.string.btn_collect_coins_done), task(screen, 6).getText().toString());
		assertEquals("35", score());
	}

	@Test
	@Config(qualifiers = TASKS_ON_SCREEN)
	public void checkInCountsOncePerDay() throws Exception {
		register("签到");
		assertTrue(data(cb -> ApiManager.getInstance().checkinEvent(cb)).getBoolean("valid"));
		assertFalse(data(cb -> ApiManager.getInstance().checkinEvent(cb)).getBoolean("valid"));
		PayMoney screen = open(PayMoney.class, new Intent().putExtra("position", 1));
		until(() -> screen.getString(R.string.btn_checkin_done).equals(task(screen, 5).getText().toString()));
		assertTrue(UserManager.getInstance().shouldShowCheckin());

		// checking in again through the screen: the share goes out, the server counts nothing
		task(screen, 5).performClick();
		until(() -> dialog() instanceof CheckinDialog);
		dialog().findViewById(R.id.btn_checkin).performClick();
		wechatAnswers(BaseResp.ErrCode.ERR_OK);
		until(() -> !LoadingDialog.dialog.isShowing());
		assertFalse(dialog() instanceof TaskDoneDialog);
		assertFalse(UserManager.getInstance().shouldShowCheckin());
		assertEquals("10", score());
	}

	@Test
	public void notEnoughCoinsForAGiftLeavesTheBalance() throws Exception {
		JSONObject anchor = register("主播");
		register("穷粉丝");
		GiftGradeCache.getInstance().refresh();
		until(() -> GiftGradeCache.getInstance().getPresentList() != null);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		PresentPopupWindow sheet = new PresentPopupWindow(host);
		sheet.setOwner(anchor);
		sheet.showAt(host.getWindow().getDecorView());
		sheet.getContentView().findViewById(R.id.btn_send).performClick();
		until(() -> "金币不足，请先充值".equals(toast()));
		assertEquals("0", balance(sheet.getContentView()));
		assertEquals("0", score());
	}

	@Test
	public void anAdvertisementSeenBeforeIsNotShownAgain() throws Exception {
		register("看广告");
		FlagStore.getInstance().setFirstFlag(data(cb -> ApiClient.getInstance().getAdvertisement(cb)).getString("id"));
		open(Home.class, new Intent());
		// no advertisement: Home goes on to the day's check-in prompt
		until(() -> dialog() instanceof CheckinDialog);
	}
}
