/*
 * Lets the user search songs through XiamiApi and pick one. Each non-empty edit of the input
 * starts a page-1 search. The keyboard's search action also clears old results and shows the list
 * and loading views. MusicSearchCallback receives this activity as its PullListSource. Choosing a
 * row broadcasts the song JSON and closes the screen, and the cancel button or the mask behind the
 * list closes it as well.
 */
package com.sytetec.music.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sytetec.music.R;
import com.sytetec.music.adapter.MusicSearchAdapter;
import com.sytetec.music.ui.toast.CustomToast;
import com.sytetec.widget.simplepullview.SimplePullView;
import com.sytetec.yyssdk.api.XiamiApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MusicSearch extends BaseActivity
		implements
			TextWatcher,
			View.OnClickListener,
			AdapterView.OnItemClickListener,
			TextView.OnEditorActionListener,PullListSource, SimplePullView.OnRefreshListioner {
	View maskView;
	View listLayout;
	EditText searchInput;
	Button cancelButton;
	SimplePullView pullView;
	ListView listView;
	View loadingView;
	MusicSearchAdapter resultAdapter;
	/**
	 * Shared with resultAdapter, so clearing or filling it and then notifying the adapter changes
	 * the rows.
	 */
	List<JSONObject> results;
	boolean initialized;
	/**
	 * Page used by load-more; only setPageIndex moves it.
	 */
	int page = 1;
	int pageSize = 20;
	/**
	 * Last searched text; load-more and refresh do nothing until it is set.
	 */
	String keyword;
	
	@Override
	public SimplePullView getPullView() {
		return pullView;
	}

	/**
	 * Results and paging are handled by MusicSearchCallback, which gets this activity and the
	 * requested page.
	 */
	void search(String keyword, int page) {
		XiamiApi.search(keyword, page, new MusicSearchCallback(this, page));
	}

	@Override
	public void setPageIndex(int page) {
		this.page = page;
	}

	@Override
	public void afterTextChanged(Editable text) {
		// Any non-empty edit searches page 1 at once, but unlike the search key it neither clears
		// results nor shows the hidden list; clearing the field keeps the old keyword.
		if (searchInput.getText().length() > 0) {
			keyword = searchInput.getText().toString();
			search(searchInput.getText().toString(), 1);
		}

	}

	@Override
	public int getPageIndex() {
		return page;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	/**
	 * On empty input shows a toast and moves focus back to the field, returning false so no search
	 * starts.
	 */
	boolean validateInput() {
		boolean pass = false;
		if (TextUtils.isEmpty(searchInput.getText().toString())) {
			CustomToast.createToast(this,
					R.string.search_empty_tips, Toast.LENGTH_SHORT).show();
			searchInput.requestFocus();
		} else {
			pass = true;
		}
		return pass;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Both the cancel button and the mask close the screen.
			case R.id.btn_cancel :
			case R.id.layout_mask :
				finish();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_musicsearch);
		
		maskView=findViewById(R.id.layout_mask);
		listLayout=findViewById(R.id.layout_list);
		searchInput = (EditText) findViewById(R.id.ed_input);
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		pullView=(SimplePullView) findViewById(R.id.simplepullview);
		listView=(ListView) findViewById(R.id.listview);
		loadingView=findViewById(R.id.layout_loading);
		pullView.setHasRefresh(false);
		listView.setBackgroundColor(getResources().getColor(R.color.white));
		listView.setDivider(getResources().getDrawable(R.color.divider_second));
		listView.setDividerHeight(1);
		results=new ArrayList<JSONObject>();
		resultAdapter=new MusicSearchAdapter(this, results);
		listView.setAdapter(resultAdapter);
		// The list stays hidden until the first keyboard search.
		listLayout.setVisibility(View.GONE);
		maskView.setOnClickListener(this);
		// Makes the keyboard offer a search action, which onEditorAction handles.
		searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchInput.setOnEditorActionListener(this);
		pullView.setRefreshListioner(this);
		listView.setOnItemClickListener(this);
		cancelButton.setOnClickListener(this);
		searchInput.addTextChangedListener(this);
		
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			if (validateInput()) {
				keyword = searchInput.getText().toString();
				// Old results are cleared and the loading view shown before the request goes out.
				results.clear();
				resultAdapter.notifyDataSetChanged();
				loadingView.setVisibility(View.VISIBLE);
				listLayout.setVisibility(View.VISIBLE);
				search(keyword, 1);
			}
		}
		// Returning false leaves the event to the default editor handling.
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		JSONObject data = results.get(position);
		Log.e("test", "====Send broadcast===="+data);
		// The row's JSON travels as the string extra "song" on a broadcast, and the screen closes
		// right after.
		Intent intent = new Intent("com.sytetec.music.action.selectmuisc");
		intent.putExtra("song", data.toString());
		this.sendBroadcast(intent);
		finish();
	}

	@Override
	public void onLoadMore() {
		if(!TextUtils.isEmpty(keyword)){
			// Uses the stored page as it stands.
			search(keyword, page);
		}
	}

	@Override
	public void onRefresh() {
		if(!TextUtils.isEmpty(keyword)){
			search(keyword, 1);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (!initialized) {
			initialized = true;
			hideTitleBar();
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

}
