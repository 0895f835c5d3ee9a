/*
 * Shows updates from followed users in pages of 50 and marks the entries newer than the previous
 * visit. Before the first load and before each refresh, it gives the adapter the saved timestamp.
 * It then saves the current time and sends the checkfollowtread broadcast. Load-more only asks for
 * the page after the stored index, without touching the timestamp. Tapping a row marks it read and
 * opens Anchor with that entry's full JSON.
 */
package com.sytetec.music.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sytetec.music.R;
import com.sytetec.music.adapter.AnchorListAdapter;
import com.sytetec.music.api.ApiClient;
import com.sytetec.music.api.EventTracker;
import com.sytetec.music.api.UriRouter;
import com.sytetec.music.api.UserManager;
import com.sytetec.widget.simplepullview.SimplePullView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关注列表
 */
public class FollowList extends BaseActivity implements AdapterView.OnItemClickListener,
		PullListSource, SimplePullView.OnRefreshListioner {

	SimplePullView pullView;

	ListView listView;

	View emptyView;

	AnchorListAdapter adapter;

	JSONArray follows;

	@Override
	public SimplePullView getPullView() {
		return pullView;
	}

	/**
	 * Changes only through setPageIndex.
	 */
	int page = 1;

	int pageSize = 50;

	@Override
	public void setPageIndex(int i) {
		this.page = i;
	}

	@Override
	public int getPageIndex() {
		return page;
	}

	void loadFollows(int page) {
		ApiClient.getInstance().getFollowTrend(page, pageSize,
				new FollowListLoadCallback(this, this, page, pageSize, page));
	}

	boolean loaded;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_followlist);
		pullView = (SimplePullView) findViewById(R.id.simplepullview);
		listView = (ListView) findViewById(R.id.listview);
		emptyView = findViewById(R.id.layout_empty);
		listView.setBackgroundColor(getResources().getColor(R.color.white));
		listView.setDivider(this.getResources()
				.getDrawable(R.color.divider_second));
		listView.setDividerHeight(1);
		// The FOLLOW list type is passed to the adapter, while the fans screen uses CHARM.
		adapter = new AnchorListAdapter(this, AnchorListAdapter.AnchorListType.FOLLOW);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		pullView.setRefreshListioner(this);
		EventTracker.getInstance().trackEventInApp("OpenMyFollow");
	}

	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (follows != null) {
			try {
				EventTracker.getInstance().trackOpenAnchorOther("follow");
				JSONObject anchor = follows.getJSONObject(position);
				// The flag is written into the array element itself, so it stays in follows and
				// goes along in the extra.
				anchor.put("_isreaded", true);
				adapter.markRead(position);
				Intent intent = new Intent(this, Anchor.class);
				intent.putExtra("anchor", anchor.toString());
				intent.setAction("com.sytetec.music.action.anchorformuser");
				UriRouter.getInstance().startActivity(this, intent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sytetec.widget.simplepullview.SimplePullView.OnRefreshListioner
	 * #onLoadMore()
	 */
	@Override
	public void onLoadMore() {
		loadFollows(page + 1);
	}

	/**
	 * The saved time of the previous visit, read before it is overwritten and given to the
	 * adapter.
	 */
	long lastReadTime;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sytetec.widget.simplepullview.SimplePullView.OnRefreshListioner
	 * #onRefresh()
	 */
	@Override
	public void onRefresh() {
		// The old value must be read before it is overwritten. Otherwise, for a visit at T0 and a
		// refresh at T1, the adapter would get T1 instead of T0.
		lastReadTime = UserManager.getInstance().getSavedLong();
		adapter.setLastReadTime(lastReadTime);
		UserManager.getInstance().setLongPreference(System.currentTimeMillis());
		// The broadcast goes out only after the new time has been saved.
		sendBroadcast(new Intent("com.sytetec.music.action.checkfollowtread"));
		loadFollows(1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!loaded) {
			loaded = true;
			setBackEnabled(true);
			JSONObject me = UserManager.getInstance().getUserInfo();
			// The timestamp is handed over before the try block, but it is saved only after the
			// title is set. If first_name is missing, the saved time is not advanced and nothing
			// loads.
			lastReadTime = UserManager.getInstance().getSavedLong();
			adapter.setLastReadTime(lastReadTime);
			try {
				setTitleText(getString(R.string.tile_follow, me.getString("first_name")));
				showLoading();
				UserManager.getInstance().setLongPreference(
						System.currentTimeMillis());
				sendBroadcast(new Intent(
						"com.sytetec.music.action.checkfollowtread"));
				loadFollows(1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
