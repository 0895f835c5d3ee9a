/*
 * Shows the user's coin balance above a two-page ViewPager: a tab of paid plans loaded with
 * ApiClient.getPlans, and a tab of free tasks built from a fixed JSON list whose statuses come
 * from ApiManager.fetchList. Tapping a free task dispatches on its "key" and "status" to a
 * check-in request, a reward claim, the Album or MyWebView screen, or WeChat binding. A receiver
 * registered in onCreate updates the balance text, marks tasks done when their completion
 * broadcasts arrive, and reloads statuses after WeChat binding.
 */
package com.sytetec.music.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sytetec.music.R;
import com.sytetec.music.adapter.FreeTaskAdapter;
import com.sytetec.music.adapter.MoneyAdapter;
import com.sytetec.music.adapter.ViewListPagerAdapter;
import com.sytetec.music.api.ApiClient;
import com.sytetec.music.api.ApiManager;
import com.sytetec.music.api.OnlineParamsManager;
import com.sytetec.music.api.WxLoginManager;
import com.sytetec.music.api.UriRouter;
import com.sytetec.music.api.UserManager;
import com.sytetec.music.ui.dialog.LoadingDialog;
import com.sytetec.widget.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayMoney extends BaseActivity implements View.OnClickListener {

	ViewPager viewPager;
	View moneyLayout;
	ImageView tuhaoImage;
	CirclePageIndicator pageIndicator;
	TextView moneyText;
	/**
	 * Filled by the two tab builders in onCreate: the plan tab at index 0 and the task tab at
	 * index 1, which the intent's "position" extra selects between.
	 */
	List<View> pages = new ArrayList<View>();
	MoneyAdapter taskAdapter;
	Handler handler = new Handler();
	TaskPanel taskPanel;
	ShareTasks shareTasks;
	MoneyChangeReceiver receiver;
	FreeTaskAdapter shareAdapter;

	/**
	 * Registered in onCreate and unregistered in onDestroy, so it listens for the activity's whole
	 * life, not just while it is visible.
	 */
	private void registerMoneyReceiver() {
		receiver = new MoneyChangeReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.sytetec.music.action.moneychange");
		filter.addAction("com.sytetec.music.action.taskcheckindone");
		filter.addAction("com.sytetec.music.action.taskuploadphotodone");
		filter.addAction("com.sytetec.music.action.tasksubscribepublicdone");
		filter.addAction("com.sytetec.music.action.wechat_bind_finish");

		registerReceiver(receiver, filter);
	}

	/**
	 * Adds the amount to the stored score for display: score "300" and money "100" show the prefix
	 * followed by 400. Nothing here writes the score back; a profile-edit broadcast follows, and
	 * non-numeric values make parseInt throw NumberFormatException.
	 */
	void updateBalance(String money) {
		long balance = Integer.parseInt(UserManager.getInstance().getScore())
				+ Integer.parseInt(money);
		moneyText.setText(getString(R.string.text_balance_prefix) + balance);
		Intent intent = new Intent();
		intent.setAction("com.sytetec.music.action.profileedit");
		sendBroadcast(intent);

	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paymoney);

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		moneyLayout = findViewById(R.id.layout_tuhao);
		tuhaoImage = (ImageView) findViewById(R.id.iv_tuhao);
		pageIndicator = (CirclePageIndicator) findViewById(R.id.pageindicator);
		moneyText = (TextView) findViewById(R.id.tv_money);

		// Both tabs are built before the pager adapter, so pages already holds both views; the key
		// callbacks they use are field initializers, which have run before onCreate.
		taskPanel = new TaskPanel();
		taskPanel.initTaskTab();

		shareTasks = new ShareTasks();
		shareTasks.initShareTab();

		viewPager.setAdapter(new ViewListPagerAdapter(pages));
		pageIndicator.setViewPager(viewPager);
		moneyLayout.setOnClickListener(this);

		setTitleText(getString(R.string.title_paymoney));
		setBackEnabled(true);

		// Defaults to 0, the plan tab.
		int position = getIntent().getIntExtra("position", 0);
		viewPager.setCurrentItem(position);

		registerMoneyReceiver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rereads the score on every resume so changes made on other screens show up.
		moneyText.setText(getString(R.string.text_balance_prefix)
				+ UserManager.getInstance().getScore());
	}

	class TaskPanel {
		final PayMoney payMoney = PayMoney.this;

		private void initTaskTab() {
			View taskView = LayoutInflater.from(PayMoney.this).inflate(
					R.layout.view_paymoney, null);

			ListView listView = (ListView) taskView
					.findViewById(R.id.listview);
			taskAdapter = new MoneyAdapter(PayMoney.this);
			listView.setAdapter(taskAdapter);
			// Clicks on plans go to taskKeyCallback.
			taskAdapter.setPayCallback(taskKeyCallback);

			pages.add(taskView);

			// Plans arrive asynchronously through PayMoneyAdapterCallback.
			ApiClient.getInstance().getPlans(new PayMoneyAdapterCallback(this));
		}

	}

	class ShareTasks implements ShareItemCallback {
		final PayMoney payMoney = PayMoney.this;
		// Built-in list of free coin tasks shown on the share tab
		String itemsJson = "[{'title':'分享微信好友', 'desc':'赠送100金币', 'cost': 100, 'id':1, 'key': 'share_wechat_friend'},"
				+ "{'title':'分享朋友圈', 'desc':'赠送200金币', 'cost': 200, 'id':2, 'key': 'share_wechat_circle'},"
				+ "{'title':'分享QQ空间', 'desc':'赠送100金币',  'cost': 100, 'id':3, 'key': 'share_qzone'},"
				+ "{'title':'分享微博', 'desc':'赠送100金币',  'cost': 100, 'id':4, 'key': 'share_weibo'},"
				+ "{'title':'每日签到', 'desc':'赠送金币红包', 'cost': 0, 'id':5, 'key': 'checkin'},"
				+ "{'title':'上传4张照片', 'desc':'赠送100金币', 'cost': 100, 'id':6, 'key': 'upload_photo'},"
				+ "{'title':'关注公众号', 'desc':'赠送200金币', 'cost': 100, 'id':7, 'key': 'subscribe_public'}]";

		private void initShareTab() {
			View shareView = LayoutInflater.from(PayMoney.this).inflate(
					R.layout.view_paymoney, null);
			TextView titleTv = (TextView) shareView.findViewById(R.id.tv_paymoney_title);
			ListView listView = (ListView) shareView
					.findViewById(R.id.listview);
			titleTv.setText(R.string.share_title);
			
			shareAdapter = new FreeTaskAdapter(PayMoney.this);
			// Key clicks go to shareKeyCallback, while whole-item clicks come back to
			// onItemSelected here.
			shareAdapter.setMoneyCallback(shareKeyCallback);
			shareAdapter.setTaskCallback(this);
			listView.setAdapter(shareAdapter);

			pages.add(shareView);

			try {
				// Parsed with org.json, which accepts the single-quoted form; a parse failure is
				// printed and leaves the tab empty.
				JSONArray items = new JSONArray(itemsJson);
				shareAdapter.setTasks(items);
				shareAdapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Task statuses come from the server after the fixed list is already shown.
			loadTaskStatus();
		}

		void performCheckIn() {
			ApiManager.getInstance().fetchStatus(new PayOrderCallback(this));
		}

		void markTaskDone(String ttl) {
			shareAdapter.markTaskDone(ttl);
		}

		@Override
		public void onItemSelected(JSONObject data) {
			// A null item or a key other than the three below does nothing; a missing "status"
			// throws JSONException, which is printed and ignored.
			if (data != null) {
				try {
					String key = data.getString("key");
					if ("checkin".equals(key)) {
						performCheckIn();
					} else if ("upload_photo".equals(key)) {
						int taskStatus = data.getInt("status");
						// Status 2 claims the upload reward; any other status opens the album for
						// the current user.
						if (taskStatus == 2) {
							collectUploadReward();
						} else {
							Intent intent = new Intent(PayMoney.this,
									Album.class);
							intent.putExtra("anchor", UserManager
									.getInstance().getUserInfo().toString());
							UriRouter.getInstance().startActivity(PayMoney.this, intent);
						}
					} else if ("subscribe_public".equals(key)) {
						int taskStatus = data.getInt("status");
						// Status 3 claims the reward, 1 starts WeChat binding behind a loading
						// dialog, 0 does nothing, and any other value opens a help page whose URL
						// comes from online params with a built-in fallback.
						if (taskStatus == 3) {
							collectSubscribeReward();
						} else if (taskStatus == 1) {
							LoadingDialog.show(PayMoney.this,
									R.string.in_task);
							WxLoginManager.getInstance().bindWeChat();
						} else {
							if (taskStatus != 0) {
								Intent intent = new Intent(PayMoney.this,
										MyWebView.class);
								intent.putExtra(
										"url",
										OnlineParamsManager
												.getInstance()
												.getParam(
														"wechat_public_help_url",
														"http://wx.example/ms/yys.php?action=wxhelp"));
								UriRouter.getInstance().startActivity(PayMoney.this, intent);
							}
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}

		/**
		 * Reloads per-task status; called during setup and again after WeChat binding finishes.
		 */
		void loadTaskStatus() {
			ApiManager.getInstance().fetchList(new PayMoneyListCallback(this));
		}

		void collectUploadReward() {
			// The loading dialog appears before the request starts.
			LoadingDialog.show(PayMoney.this,
					R.string.collect_coins_task);
			ApiManager.getInstance().uploadPhotoEvent(
					new TaskUploadPhotoCallback(this));
		}

		void collectSubscribeReward() {
			LoadingDialog.show(PayMoney.this,
					R.string.collect_coins_task);
			ApiManager.getInstance().subscribePublicEvent(
					new TaskSubscribePublicCallback(this));
		}

	}

	public interface ShareKeyCallback {
		void onKeySelected(String key);
	}

	/**
	 * Field initializers like this run at construction, before onCreate hands them to the
	 * adapters.
	 */
	ShareKeyCallback shareKeyCallback = new PayMoneyDelayListener(this);

	public interface TaskKeyCallback {
		void onKeySelected(String key);
	}

	public interface ShareItemCallback {
		void onItemSelected(JSONObject item);
	}

	TaskKeyCallback taskKeyCallback = new PayMoneyCallback(this);

	public class MoneyChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String ac = intent.getAction();
			if ("com.sytetec.music.action.moneychange".equals(ac)) {
				moneyText.setText(getString(R.string.text_balance_prefix)
						+ UserManager.getInstance().getScore());
			} else if ("com.sytetec.music.action.taskcheckindone"
					.equals(ac)) {
				// Completion broadcasts map onto the same keys as the fixed task list.
				shareTasks.markTaskDone("checkin");
			} else if ("com.sytetec.music.action.taskuploadphotodone"
					.equals(ac)) {
				shareTasks.markTaskDone("upload_photo");
			} else if ("com.sytetec.music.action.tasksubscribepublicdone"
					.equals(ac)) {
				shareTasks.markTaskDone("subscribe_public");
			} else if ("com.sytetec.music.action.wechat_bind_finish"
					.equals(ac)) {
				shareTasks.loadTaskStatus();
			}
		}

	}

}
