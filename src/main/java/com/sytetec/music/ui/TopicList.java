/*
 * Lists one anchor's topics page by page, using the "anchor" JSON extra read on first resume.
 * Loading and refreshing go through ApiClient with a page callback that gets this activity as its
 * PullListSource, giving it the page index and pull view. A tap opens Topic with up to 20 topics
 * starting at the tapped one; a long press offers deletion to the anchor's own user and report
 * options to other logged-in users, which lead to report reasons and a submission through
 * RestRequests.
 */
package com.sytetec.music.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;

import com.sytetec.music.R;
import com.sytetec.music.adapter.TopicListAdapter;
import com.sytetec.music.api.ApiClient;
import com.sytetec.music.api.RestRequests;
import com.sytetec.music.api.UriRouter;
import com.sytetec.music.api.UserManager;
import com.sytetec.music.ui.dialog.LoadingDialog;
import com.sytetec.widget.simplepullview.SimplePullView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicList extends BaseActivity implements OnItemClickListener,
		OnItemLongClickListener, PullListSource,
		SimplePullView.OnRefreshListioner {
	boolean hasLoaded;
	SimplePullView pullView;
	ListView listView;
	TopicListAdapter adapter;
	JSONArray topics;
	JSONObject anchor;
	String anchorId;
	int page = 1;
	int pageSize = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topiclist);
		pullView = (SimplePullView) findViewById(R.id.simplepullview);
		listView = (ListView) findViewById(R.id.listview);
		listView.setBackgroundColor(getResources().getColor(R.color.white));
		listView.setDivider(getResources().getDrawable(R.color.divider_second));
		listView.setDividerHeight(1);
		adapter = new TopicListAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		pullView.setRefreshListioner(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// First resume only: parses the anchor JSON, keeps its id for later paging and loads page
		// 1 behind a loading indicator. A missing extra, bad JSON or no "id" field loads nothing.
		if (!hasLoaded) {
			hasLoaded = true;
			setBackEnabled(true);
			setTitleText(getString(R.string.title_topiclist));
			String anchorStr = getIntent()
					.getStringExtra("anchor");
			if (!TextUtils.isEmpty(anchorStr)) {
				try {
					anchor = new JSONObject(anchorStr);
					anchorId = anchor.getString("id");
					showLoading();
					loadTopics(anchorId, 1);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (topics != null) {
			JSONArray topicList = new JSONArray();
			Intent intent = new Intent(new Intent(this, Topic.class));
			// Copies a window of at most 20 topics starting at the tapped row: with 50 topics,
			// tapping 10 sends items 10 to 29 and tapping 45 sends 45 to 49.
			for (int i = position; i < topics.length(); i++) {
				try {
					topicList.put(topics.get(i));
					if (topicList.length() >= 20) {
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			intent.putExtra("topics",
					topicList.toString());
			// Position 0 because the tapped topic is always first in the copied window.
			intent.putExtra("position", 0);
			UriRouter.getInstance().startActivity(this, intent);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		try {
			// The anchor's own user gets a delete confirmation for this row; anyone else gets
			// report options only when logged in, and logged-out users get nothing.
			if (UserManager.getInstance().getUserId()
					.equals(anchor.getString("id"))) {
				showConfirmDialog(R.string.dialog_title_warning,
						R.string.remove_topic_confirm,
						R.string.dialog_btn_detele, R.string.dialog_btn_cancel,
						new DeleteTopicClickListener(this, position),
						new CancelClickListener(this));
			} else {
				if (UserManager.getInstance().isLoggedIn()) {
					showReportOptions(topics.getJSONObject(position).getString(
							"id"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Returning true consumes the long press so it is not also handled as a normal click.
		return true;
	}

	void loadTopics(String anchorId, int page) {
		// The page argument is the one requested; the page field changes only through
		// setPageIndex.
		ApiClient.getInstance().getUserTopics(anchorId, page, pageSize,
				new TopicListPageCallback(this, this, page, pageSize, page));
	}

	void fetchAnchor(String anchorId) {
		// Sends a removeTopic request for the given id and lets RemoveTopicCallback handle the
		// reply.
		ApiClient.getInstance().removeTopic(
				anchorId, new RemoveTopicCallback(this));
	}

	public void reportTopic(String topicId, String reason) {
		// The loading dialog is shown before the request and is not dismissed in this method.
		LoadingDialog.show(this, R.string.do_report_task);
		RestRequests.getInstance().submit(reason, topicId,
				new TopicReportCallback(this));
	}

	public void showReportOptions(final String topicId) {
		String[] opt = getResources().getStringArray(R.array.report_opt);
		Dialog dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.dialog_opt_title)
				.setItems(opt,
						new TopicReportClickListener(this, opt, topicId))
				.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		registerDialog(dialog);
	}

	public void showReportReasons(final String topicId) {
		// Second step of reporting: lists reasons for the topic, and TopicOptionClickListener
		// receives the same array to map the chosen index back to its text.
		String[] reason = getResources().getStringArray(R.array.report_reason);
		Dialog dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.dialog_report_title)
				.setItems(reason,
						new TopicOptionClickListener(this, reason, topicId))
				.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		registerDialog(dialog);
	}

	@Override
	public void onLoadMore() {
		// Both paging paths need anchorId, so nothing loads if the extra was missing or invalid;
		// refresh restarts at page 1 and load-more asks for page + 1.
		if (!TextUtils.isEmpty(anchorId)) {
			loadTopics(anchorId, page + 1);
		}
	}

	@Override
	public void onRefresh() {
		if (!TextUtils.isEmpty(anchorId)) {
			loadTopics(anchorId, 1);
		}
	}

	@Override
	public int getPageIndex() {
		return page;
	}

	@Override
	public void setPageIndex(int pageIndex) {
		page = pageIndex;
	}

	@Override
	public SimplePullView getPullView() {
		return pullView;
	}

}
