/*
 * Shows a paged list of users for one topic, taken from the "topic" JSON string extra. On the
 * first resume it parses that topic, keeps its id and asks ApiClient for page 1. Pull-to-refresh
 * asks for page 1 again and load-more asks for the page after the stored index. Each request hands
 * this activity to BigFansSeatListCallback as the PullListSource, along with the requested page
 * and the page size. Tapping a row opens Anchor with the userIds entry at that position, and taps
 * are ignored while userIds is null.
 */
package com.sytetec.music.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sytetec.music.R;
import com.sytetec.music.adapter.AnchorListAdapter;
import com.sytetec.music.api.ApiClient;
import com.sytetec.music.api.EventTracker;
import com.sytetec.music.api.UriRouter;
import com.sytetec.widget.simplepullview.SimplePullView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BigFansSeatList extends BaseActivity implements
		AdapterView.OnItemClickListener, PullListSource,
		SimplePullView.OnRefreshListioner {

	SimplePullView pullView;
	
	ListView listView;

	AnchorListAdapter adapter;
	
	JSONArray userIds;

	@Override
	public SimplePullView getPullView() {
		return pullView;
	}

	/**
	 * Current page index, starting at 1. It changes only through setPageIndex; nothing in this
	 * class advances it.
	 */
	int page = 1;

	int pageSize = 20;

	@Override
	public void setPageIndex(int i) {
		this.page = i;
	}

	@Override
	public int getPageIndex() {
		return page;
	}

	/**
	 * The parameter page shadows the field, so the callback gets the requested page rather than
	 * the stored index. For example, load-more with the field at 1 passes 2.
	 */
	void loadSeats(String id, int page) {
		ApiClient.getInstance().getTopicBigFans(id, page, pageSize, new BigFansSeatListCallback(this, this, page, pageSize, page));
	}

	boolean loaded;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bigfanslist);
		pullView = (SimplePullView) findViewById(R.id.simplepullview);
		listView = (ListView) findViewById(R.id.listview);
		listView.setBackgroundColor(getResources().getColor(R.color.white));
		listView.setDivider(this.getResources().getDrawable(R.color.divider_second));
        listView.setDividerHeight(1);
		adapter = new AnchorListAdapter(this,AnchorListAdapter.AnchorListType.WEALTH);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		pullView.setRefreshListioner(this);
	}

	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(userIds!=null){
			try {
				EventTracker.getInstance().trackOpenAnchorOther("other");
				Intent intent = new Intent(this, Anchor.class);
				// The position is used as the array index as it is, because this list adds no
				// header views. A position past the end of userIds makes getString throw
				// JSONException, which is caught below.
				intent.putExtra("anchor", userIds.getString(position));
				intent.setAction("com.sytetec.music.action.anchorformuser");
				UriRouter.getInstance().startActivity(this, intent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.sytetec.widget.simplepullview.SimplePullView.OnRefreshListioner#onLoadMore()
	 */
	@Override
	public void onLoadMore() {
		// Does nothing until onResume has set topicId, so a missing or unparsable topic extra
		// leaves paging inert.
		if(!TextUtils.isEmpty(topicId))loadSeats(topicId, page + 1);
	}

	/* (non-Javadoc)
	 * @see com.sytetec.widget.simplepullview.SimplePullView.OnRefreshListioner#onRefresh()
	 */
	@Override
	public void onRefresh() {
		if(!TextUtils.isEmpty(topicId))loadSeats(topicId, 1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag limits setup to the first resume, so coming back to the screen does not reload
		// the list.
		if (!loaded) {
			loaded = true;
			setBackEnabled(true);
			setTitleText(getString(R.string.title_bigfansseatlist));
			String json = getIntent().getStringExtra("topic");
			if (!TextUtils.isEmpty(json)) {
				try {
					topic = new JSONObject(json);
					// If the topic has no "id", getString throws before loading starts, and
					// topicId stays null.
					topicId = topic.getString("id");
					showLoading();
					loadSeats(topicId, 1);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	String topicId;
	
	JSONObject topic;

}
