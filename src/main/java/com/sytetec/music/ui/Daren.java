/*
 * Shows the presenter list with a search row added as the list header. Tapping the header opens
 * Search, and tapping a row opens Anchor with the matching anchors entry. The list is requested
 * once, on the first resume, through DarenCallback, and the pull head and refresh are switched
 * off. refreshViews runs on every resume.
 */
package com.sytetec.music.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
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

/**
 * 达人界面
 */
public class Daren extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	SimplePullView pullView;

	ListView listView;

	View searchHeader;
	// 列表适配器
	AnchorListAdapter adapter;
	JSONArray anchors;

	/**
	 * 加载达人列表
	 */
	void loadDarens() {
		// The callback gets this activity, so it can work with the list and adapter fields.
		ApiClient.getInstance().getPresenters(new DarenCallback(this));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Hides the keyboard before leaving for the search screen.
		hideSoftInput();
		//搜索按钮点击
		EventTracker.getInstance().trackEventInApp("TouchOpenSearch");
		Intent intent = new Intent("com.sytetec.music.action.searchanchor");
		intent.setClass(this, Search.class);
		UriRouter.getInstance().startActivity(this, intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daren);
		pullView = (SimplePullView) findViewById(R.id.simplepullview);
		listView = (ListView) findViewById(R.id.listview);
		searchHeader = LayoutInflater.from(this).inflate(
				R.layout.view_btn_search, null);
		listView.setBackgroundColor(getResources().getColor(R.color.white));
		listView.setDivider(this.getResources().getDrawable(R.color.divider_second));
        listView.setDividerHeight(1);
		// The pull head is hidden and refresh is disabled, so no refresh listener is set here.
		pullView.setShowHead(false);
		// The header is added before setAdapter, which older Android list views require.
		listView.addHeaderView(searchHeader);
		searchHeader.setOnClickListener(this);
		pullView.setHasRefresh(false);
		adapter = new AnchorListAdapter(this,AnchorListAdapter.AnchorListType.CHARM);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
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
		if(anchors!=null){
			try {
				EventTracker.getInstance().trackOpenAnchorOther("other");
				Intent intent = new Intent(this, Anchor.class);
				// The header sits at position 0, so the header count is subtracted; a tap at
				// position 3 reads anchors[2].
				intent.putExtra("anchor", anchors.getString(position-listView.getHeaderViewsCount()));
				intent.setAction("com.sytetec.music.action.anchorformuser");
				UriRouter.getInstance().startActivity(this, intent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	boolean loaded;

	@Override
	protected void onResume() {
		super.onResume();
		if (!loaded) {
			loaded = true;
			setBackEnabled(true);
			setTitleText(getString(R.string.title_daren));
			loadDarens();
		}
		// Runs on every resume, while the list itself loads only once.
		refreshViews();
	}

}
