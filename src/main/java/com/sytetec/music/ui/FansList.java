/*
 * Shows the current user's fans in pages of 50. On the first resume it sets the title from the
 * user's first_name and loads page 1. Refresh reloads page 1 and load-more asks for the page after
 * the stored index. Each request goes through FansListLoadCallback, which gets this activity as
 * the PullListSource. Tapping a row opens Anchor with the fans entry at that position.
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

public class FansList extends BaseActivity implements
		AdapterView.OnItemClickListener, PullListSource,
		SimplePullView.OnRefreshListioner{

	SimplePullView pullView;
	
	ListView listView;
	
	View emptyView;

	AnchorListAdapter adapter;
	
	JSONArray fans;
	
	@Override
	public SimplePullView getPullView() {
		return pullView;
	}
	
	/**
	 * Changes only through setPageIndex; load-more reads this value but does not change it.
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

	/**
	 * The parameter shadows the field, so the callback gets the requested page.
	 */
	void loadFans(int page){
		ApiClient.getInstance().getFans(page, pageSize,new FansListLoadCallback(this,this,page,pageSize,page));
	}
	
	boolean loaded;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fanslist);
		pullView = (SimplePullView)findViewById(R.id.simplepullview);
		listView = (ListView) findViewById(R.id.listview);
		emptyView = findViewById(R.id.layout_empty);
		listView.setBackgroundColor(getResources().getColor(R.color.white));
		listView.setDivider(this.getResources().getDrawable(R.color.divider_second));
        listView.setDividerHeight(1);
        adapter = new AnchorListAdapter(this,AnchorListAdapter.AnchorListType.CHARM);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		pullView.setRefreshListioner(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget
	 * .AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(fans!=null){
			try {
				EventTracker.getInstance().trackOpenAnchorOther("other");
				Intent intent = new Intent(this, Anchor.class);
				// The position is used as the index directly because no header is added. An index
				// out of range throws JSONException, which is caught.
				intent.putExtra("anchor", fans.getString(position));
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
		// With page at 1 this asks for page 2, but page itself stays 1 until setPageIndex is
		// called.
		loadFans(page + 1);
	}

	/* (non-Javadoc)
	 * @see com.sytetec.widget.simplepullview.SimplePullView.OnRefreshListioner#onRefresh()
	 */
	@Override
	public void onRefresh() {
		// Needs no id, so refresh always runs, unlike the topic-based lists.
		loadFans(1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(!loaded){
			loaded = true;
			setBackEnabled(true);
			JSONObject me = UserManager.getInstance().getUserInfo();
			try {
				// If the user info has no first_name, the exception skips both showLoading and the
				// first load, and the list stays empty until a pull refresh.
				setTitleText(getString(R.string.title_fanslist, me.getString("first_name")));
				showLoading();
				loadFans(1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	

	
	
}
