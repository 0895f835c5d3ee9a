/*
 * Lists the users that getUserBigFans returns for one anchor in a paged, pull-to-refresh list, and
 * opens an Anchor screen when an entry is tapped. onResume reads the "anchor" JSON once, takes its
 * id and requests page 1. onRefresh and onLoadMore reuse that id for page 1 or the next page, and
 * pageIndex changes only through setPageIndex.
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

public class BigFansList extends BaseActivity implements AdapterView.OnItemClickListener,
		PullListSource, SimplePullView.OnRefreshListioner {

	boolean loaded;

	SimplePullView pullView;
	ListView listView;

	JSONArray fans;
	JSONObject anchor;

	AnchorListAdapter adapter;

	String anchorId;

	/**
	 * With pageSize 20 and pageIndex 3, onLoadMore requests page 4 of up to 20 entries.
	 */
	int pageIndex = 1, pageSize = 20;

	@Override
	public SimplePullView getPullView() {
		return pullView;
	}

	void loadFans(String id, int page) {
		ApiClient
				.getInstance()
				.getUserBigFans(
						id,
						page,
						pageSize,
						new BigFansListCallback(this, this, page, pageSize,
								page));
	}

	@Override
	public void setPageIndex(int index) {
		pageIndex = index;
	}

	@Override
	public int getPageIndex() {
		return pageIndex;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bigfanslist);
		pullView = (SimplePullView) findViewById(R.id.simplepullview);
		listView = (ListView) findViewById(R.id.listview);
		listView.setBackgroundColor(getResources().getColor(R.color.white));
		listView.setDivider(getResources().getDrawable(R.color.divider_second));
		listView.setDividerHeight(1);
		adapter = new AnchorListAdapter(this, AnchorListAdapter.AnchorListType.WEALTH);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		pullView.setRefreshListioner(this);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long id) {
		// Taps do nothing while fans is null; position indexes fans directly, so it must match the
		// adapter's rows.
		if (fans != null) {
			try {
				EventTracker.getInstance().trackOpenAnchorOther("other");
				Intent intent = new Intent(this, Anchor.class);
				// Passes the tapped entry as raw JSON text under "anchor", together with the
				// anchorformuser action.
				intent.putExtra("anchor", fans.getString(position));
				intent.setAction("com.sytetec.music.action.anchorformuser");
				UriRouter.getInstance().startActivity(this, intent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onLoadMore() {
		// Nothing loads until onResume has set anchorId from the intent.
		if (!TextUtils.isEmpty(anchorId)) {
			loadFans(anchorId, pageIndex + 1);
		}
	}

	@Override
	public void onRefresh() {
		if (!TextUtils.isEmpty(anchorId)) {
			loadFans(anchorId, 1);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!loaded) {
			loaded = true;
			setBackEnabled(true);
			setTitleText(getString(R.string.title_bigfanslist));
			String user = getIntent().getStringExtra("anchor");
			// A missing extra leaves anchorId null, so refresh and load-more never send a request;
			// a bad id throws before showLoading, so no loading indicator is left showing.
			if (!TextUtils.isEmpty(user)) {
				try {
					anchor = new JSONObject(user);
					anchorId = anchor.getString("id");
					showLoading();
					loadFans(anchorId, 1);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
