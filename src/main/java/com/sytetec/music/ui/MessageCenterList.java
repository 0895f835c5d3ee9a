/*
 * Shows one kind of message-center list (notices, comments or system messages), chosen by the
 * intent's "type" extra, which sets the title, the adapter kind and which load and click paths
 * run. Pages are requested through ApiClient with callbacks that receive this activity as the
 * PullListSource. A broadcast receiver, registered on the first resume, pushes each newly arrived
 * item of the shown kind to the top of the list. Opening the screen marks that kind read and
 * broadcasts a conversation change, as does every pause. Tapping a row opens the topic, comment
 * thread or routed URL behind it.
 */
package com.sytetec.music.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.sytetec.music.R;
import com.sytetec.music.adapter.MessageCenterAdapter;
import com.sytetec.music.api.ApiClient;
import com.sytetec.music.api.UriRouter;
import com.sytetec.music.common.Logger;
import com.sytetec.music.instant.callback.InstantBroadcastUtil;
import com.sytetec.music.instant.callback.InstantMessageManager;
import com.sytetec.music.model.MComment;
import com.sytetec.music.model.MNotice;
import com.sytetec.music.model.MSysmsg;
import com.sytetec.music.ui.toast.CustomToast;
import com.sytetec.widget.simplepullview.SimplePullView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageCenterList extends BaseActivity
		implements
			AdapterView.OnItemClickListener,
			PullListSource,
			SimplePullView.OnRefreshListioner {
	static final String TAG = MessageCenterList.class.getSimpleName();

	SimplePullView pullView;
	private ListView listView;
	/**
	 * Created in onCreate only for the three known types and left null otherwise; loadPage relies
	 * on that null to do nothing.
	 */
	MessageCenterAdapter adapter;
	/**
	 * The same list instance is handed to the adapter, so adding to it and calling
	 * notifyDataSetChanged is how rows appear; it holds raw JSON, turned into model objects only
	 * on click.
	 */
	List<JSONObject> items;
	private String type;
	private boolean loaded;
	private MessageCenterReceiver receiver;
	/**
	 * Current page index, starting at 1; loadPage never changes it, only setPageIndex does.
	 */
	int page = 1;
	/**
	 * Rows requested per page.
	 */
	int pageSize = 20;

	/**
	 * adapter is non-null only when type is "notice", "comment" or "sys_msg", so this check also
	 * keeps type.equals from running on a null or unknown type. The page is passed on unchanged:
	 * onLoadMore with page 2 asks for page 3 of 20 rows.
	 */
	private void loadPage(int page) {
		if (adapter != null) {
			if (type.equals("notice")) {
				loadNotices(this, page, pageSize);
			} else if (type.equals("comment")) {
				loadComments(this, page, pageSize);
			} else if (type.equals("sys_msg")) {
				loadSysMsgs(this, page, pageSize);
			}
		}
	}

	final void showLoadFailed() {
		CustomToast
				.createToast(this,
						getResources().getString(R.string.instant_loaddata_fail),
						Toast.LENGTH_SHORT).show();
	}

	/**
	 * Listens for the done and error results of all three kinds whatever type is shown. Only the
	 * "done" action of the shown kind changes the list. Called once from onResume.
	 */
	private void registerReceivers() {
		receiver = new MessageCenterReceiver();
		IntentFilter filter = new IntentFilter();

		filter.addAction("com.sytetec.music.instant.br.getmycommentlistdone");
		filter.addAction("com.sytetec.music.instant.br.getmycommentlisterror");
		filter.addAction("com.sytetec.music.instant.br.getmynoticelistdone");
		filter.addAction("com.sytetec.music.instant.br.getmynoticelisterror");
		filter.addAction("com.sytetec.music.instant.br.getsysmsglistdone");
		filter.addAction("com.sytetec.music.instant.br.getsysmsglisterror");

		registerReceiver(receiver, filter);
	}

	/**
	 * Does nothing without a type; an unknown non-empty type still sends the conversation-change
	 * broadcast without marking anything read.
	 */
	private void clearUnread() {
		if (!TextUtils.isEmpty(type)) {
			if (type.equals("notice")) {
				InstantMessageManager.getInstance().markNoticesRead();
			} else if (type.equals("comment")) {
				InstantMessageManager.getInstance().markCommentsRead();
			} else if (type.equals("sys_msg")) {
				InstantMessageManager.getInstance().markSysMsgRead();
			}
			InstantBroadcastUtil.sendBroadcast2("com.sytetec.music.instant.br.conversationchange", null);
		}
	}

	/**
	 * getPullView, setPageIndex and getPageIndex form the PullListSource side that the list
	 * callbacks receive.
	 */
	@Override
	public SimplePullView getPullView() {
		return pullView;
	}

	/**
	 * The activity is passed both as context and as the source, and the page number goes into the
	 * callback twice.
	 */
	public void loadComments(PullListSource source, int page, int pageSize) {
		ApiClient.getInstance().getMyComments(page, pageSize,
				new MyCommentListCallback(this, source, page, pageSize, page));
	}

	@Override
	public void setPageIndex(int page) {
		this.page = page;
	}

	@Override
	public int getPageIndex() {
		return page;
	}

	public void loadNotices(PullListSource source, int page, int pageSize) {
		ApiClient.getInstance().getMyNotices(page, pageSize,
				new MyNoticeListCallback(this, source, page, pageSize, page));
	}

	public void loadSysMsgs(PullListSource source, int page, int pageSize) {
		ApiClient.getInstance().getSystemNews(page, pageSize,
				new SysmsgListCallback(this, source, page, pageSize, page));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.view_list);

		pullView = (SimplePullView) findViewById(R.id.simplepullview);
		listView = (ListView) this.findViewById(R.id.listview);

		listView.setBackgroundColor(getResources().getColor(R.color.white));
		listView.setDivider(getResources().getDrawable(R.color.divider_second));
		listView.setDividerHeight(1);
		pullView.setRefreshListioner(this);
		listView.setOnItemClickListener(this);

		items = new ArrayList<JSONObject>();

		// A missing extra leaves adapter null, so no list is attached and every load is skipped.
		type = getIntent().getStringExtra("type");

		if (!TextUtils.isEmpty(type)) {
			if (type.equals("notice")) {
				setTitleText(getString(R.string.msgcenter_mynotice));
				adapter = new MessageCenterAdapter(this,
						MessageCenterAdapter.MessageType.TYPE_NOTICE, this.items);
			} else if (type.equals("comment")) {
				setTitleText(getString(R.string.msgcenter_mycomment));
				adapter = new MessageCenterAdapter(this,
						MessageCenterAdapter.MessageType.TYPE_COMMENT, this.items);
			} else if (type.equals("sys_msg")) {
				setTitleText(getString(R.string.msgcenter_sysmsg));
				adapter = new MessageCenterAdapter(this,
						MessageCenterAdapter.MessageType.TYPE_SYSMSG, this.items);
			}
			listView.setAdapter(adapter);
		}

		// Runs after type is read because clearUnread branches on it.
		clearUnread();
	}

	@Override
	protected void onDestroy() {
		// receiver is only set on the first onResume, so finishing before that skips
		// unregistering.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		if (type.equals("notice")) {
			try {
				MNotice notice = new MNotice(items.get(position));
				// Notices of type "impression_tag" open nothing; others open Topic only when the
				// topic text is neither empty nor the literal string "null".
				if (!notice.getType().equals("impression_tag")) {
					String data = notice.getTopic();
					if (!TextUtils.isEmpty(data) && !data.equals("null")) {
						Intent intent = new Intent(MessageCenterList.this,
								Topic.class);
						intent.setAction("com.sytetec.music.action.topicfrommessagecenter");
						intent.putExtra("topic", data);
						UriRouter.getInstance().startActivity(this, intent);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (type.equals("comment")) {
			try {
				// Same guard as for notices: an empty or "null" line opens nothing, and a
				// JSONException from a malformed row is printed and the click ignored.
				String line = new MComment(items.get(position)).getLine();
				if (!TextUtils.isEmpty(line) && !line.equals("null")) {
					Intent intent = new Intent(MessageCenterList.this,
							CommentList.class);
					intent.setAction("com.sytetec.music.action.commentfrommessagecenter");
					intent.putExtra("line", line);
					UriRouter.getInstance().startActivity(this, intent);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (type.equals("sys_msg")) {
			try {
				MSysmsg msg = new MSysmsg(items.get(position));
				String action_url = msg.getUrl();
				// Only a non-empty URL is parsed and handed to UriRouter for dispatch.
				if(!TextUtils.isEmpty(action_url))
				UriRouter.getInstance().routeUri(this, Uri.parse(action_url));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onLoadMore() {
		if (!TextUtils.isEmpty(type)) {
			// Requests the page after the current index; with page still 1 this loads page 2.
			loadPage(page + 1);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Sent on every pause whatever the type, so other screens can refresh their conversation
		// state.
		InstantBroadcastUtil.sendBroadcast2("com.sytetec.music.instant.br.conversationchange", null);
	}

	@Override
	public void onRefresh() {
		// Always reloads from page 1.
		loadPage(1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag makes setup run only on the first resume, so returning to the screen neither
		// registers a second receiver nor reloads.
		if (!loaded) {
			loaded = true;
			setBackEnabled(true);
			registerReceivers();
			loadPage(page);
		}
	}

	/**
	 * Reads the manager's latest item instead of intent extras; the type check means a done action
	 * for another kind is logged but changes nothing.
	 */
	public class MessageCenterReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Logger.logVerbose("MessageCenterListReceiver", action + "");
			if ("com.sytetec.music.instant.br.getmycommentlistdone"
					.equals(action) && "comment".equals(type)) {
				MComment comment = InstantMessageManager.getInstance()
						.getLastComment();
				if (comment != null && items != null && items.size() >= 0) {
					try {
						Logger.logError(TAG,
								"add list item comment:"
										+ comment.toJson().toString());
						// Inserting at index 0 puts the newest item first; toJson runs twice, once
						// for the log and once for the list.
						items.add(0, comment.toJson());
						adapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			} else if ("com.sytetec.music.instant.br.getmynoticelistdone"
					.equals(action) && "notice".equals(type)) {
				MNotice notice = InstantMessageManager.getInstance()
						.getNotice();
				if (notice != null && items != null && items.size() >= 0) {
					try {
						Logger.logError(TAG,
								"add list item notice:"
										+ notice.toJson().toString());
						items.add(0, notice.toJson());
						adapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			} else if ("com.sytetec.music.instant.br.getsysmsglistdone"
					.equals(action) && "sys_msg".equals(type)) {
				MSysmsg sysmsg = InstantMessageManager.getInstance()
						.getSystemMessage();
				if (sysmsg != null && items != null && items.size() >= 0) {
					try {
						Logger.logError(TAG,
								"add list item sysmsg:"
										+ sysmsg.toJson().toString());
						items.add(0, sysmsg.toJson());
						adapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else if ("com.sytetec.music.instant.br.getmycommentlisterror"
					.equals(action)) {

			} else if ("com.sytetec.music.instant.br.getmynoticelisterror"
					.equals(action)) {

			} else if ("com.sytetec.music.instant.br.getsysmsglisterror"
					.equals(action)) {

			}

		}
	}

}
