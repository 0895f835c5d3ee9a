/*
 * Runs a keyword search over either anchors or rooms, chosen once in onCreate from the launching
 * intent's action, and shows the results in a pull-to-load list. Tapping the mask around the list
 * or the cancel button closes the screen. The editor's search key is handled by
 * SearchEditorActionListener, and paging requests go through ApiClient with list callbacks that
 * receive this activity as their PullListSource, which exposes the page index and the pull view.
 * anchorMode decides both which adapter is attached and which request onLoadMore issues.
 */
package com.sytetec.music.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.sytetec.music.R;
import com.sytetec.music.adapter.AnchorListAdapter;
import com.sytetec.music.adapter.RoomListAdapter;
import com.sytetec.music.api.ApiClient;
import com.sytetec.music.api.EventTracker;
import com.sytetec.music.api.UriRouter;
import com.sytetec.music.ui.toast.CustomToast;
import com.sytetec.widget.simplepullview.SimplePullView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Search extends BaseActivity implements OnClickListener,
		OnItemClickListener, PullListSource,
		SimplePullView.OnRefreshListioner {
	/**
	 * Defaults to anchor mode; if the action matches neither search action, it stays true but no
	 * adapter is attached to the list.
	 */
	boolean anchorMode = true;
	boolean hasLoaded = false;
	SimplePullView pullView;
	ListView listView;
	AnchorListAdapter anchorAdapter;
	RoomListAdapter roomAdapter;
	View maskView;
	View listLayout;
	View loadingLayout;
	EditText inputEdit;
	Button cancelButton;
	JSONArray anchorIds;
	String keyword;
	List<JSONObject> roomList;
	int page = 1;
	int pageSize = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		maskView = findViewById(R.id.layout_mask);
		listLayout = findViewById(R.id.layout_list);
		inputEdit = (EditText) findViewById(R.id.ed_input);
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		pullView = (SimplePullView) findViewById(R.id.simplepullview);
		listView = (ListView) findViewById(R.id.listview);
		loadingLayout = findViewById(R.id.layout_loading);
		// Pull-to-refresh is turned off, so only loading more applies; onRefresh is left empty to
		// match.
		pullView.setHasRefresh(false);
		listView.setBackgroundColor(getResources().getColor(R.color.white));
		listView.setDivider(getResources().getDrawable(R.color.divider_second));
		listView.setDividerHeight(1);

		if ("com.sytetec.music.action.searchanchor".equals(getIntent().getAction())) {
			anchorMode = true;
			anchorAdapter = new AnchorListAdapter(this,
					AnchorListAdapter.AnchorListType.CHARM);
			listView.setAdapter(anchorAdapter);
		} else if ("com.sytetec.music.action.searchroom".equals(getIntent().getAction())) {
			anchorMode = false;
			roomList = new ArrayList<JSONObject>();
			roomAdapter = new RoomListAdapter(this, roomList);
			listView.setAdapter(roomAdapter);
		}
		// The result list starts hidden and is not shown anywhere in onCreate.
		listLayout.setVisibility(View.GONE);

		maskView.setOnClickListener(this);
		inputEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		inputEdit.setOnEditorActionListener(new SearchEditorActionListener(this));
		pullView.setRefreshListioner(this);
		listView.setOnItemClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Guard so the title bar is hidden on the first resume only, not on every return to the
		// screen.
		if (!hasLoaded) {
			hasLoaded = true;
			hideTitleBar();
		}
	}

	/**
	 * Returns false, shows a tip and refocuses the field when the input is empty; otherwise
	 * returns true with no side effects.
	 */
	boolean checkInput() {
		boolean flag = true;
		if (TextUtils.isEmpty(inputEdit.getText().toString())) {
			CustomToast.createToast(this, R.string.search_empty_tips,
					0).show();
			inputEdit.requestFocus();
			flag = false;
		}
		return flag;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
		// Tapping the mask outside the list behaves the same as the cancel button.
		case R.id.layout_mask:
			finish();
			break;

		default:
			break;
		}
	}

	void searchAnchors(String keyword, int page) {
		// The callback receives this activity twice and the requested page twice, together with
		// pageSize.
		ApiClient.getInstance().search(keyword, page, pageSize,
				new SearchListCallback(this, this, page, pageSize, page));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Clicks act only in anchor mode and only once anchorIds has been assigned; the row
		// position indexes straight into anchorIds, so the two must stay in the same order.
		if (anchorMode && anchorIds != null) {
			try {
				EventTracker.getInstance().trackOpenAnchorOther("other");
				Intent intent = new Intent(this, Anchor.class);
				intent.putExtra(
						"anchor",
						anchorIds.getString(position));
				// The selected anchor id travels as the "anchor" extra, and the screen is opened
				// through UriRouter with this fixed action.
				intent.setAction("com.sytetec.music.action.anchorformuser");
				UriRouter.getInstance().startActivity(this, intent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	void searchRooms(String keyword, int page) {
		ApiClient.getInstance().getRooms(keyword, page, pageSize,
				new SearchRoomListCallback(this, this, page, pageSize, page));
	}


	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// No request is made until a keyword is stored. page is not changed here: the next number
		// (2 when page is 1) is only passed on, and page moves only through setPageIndex.
		if (!TextUtils.isEmpty(keyword)) {
			if (anchorMode) {
				searchAnchors(keyword, page + 1);
			} else {
				searchRooms(keyword, page + 1);
			}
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
