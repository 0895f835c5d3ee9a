/*
 * Searches songs as the user types and returns the chosen one to the caller as result code 100
 * with its JSON under the "music" extra. Each text edit or editor action calls search, which
 * resets paging and calls searchXiami; pull-to-refresh and load-more reuse lastSearch with page
 * reset or incremented. Only the answer tagged with the current searchSeq may change mData, which
 * SearchAdapter renders. onResume gives each visible period a fresh MediaPlayer and adapter, and
 * onPause stops and releases that player.
 */
package com.sytetec.yyssdk.ui;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sytetec.yyssdk.YysSDK;
import com.sytetec.yyssdk.adapter.SearchAdapter;
import com.sytetec.yyssdk.api.XiamiApi;
import com.sytetec.yyssdk.common.Env;
import com.sytetec.yyssdk.common.Res;
import com.sytetec.widget.simplepullview.SimplePullView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索
 */
public class YYSSDKSearch extends YYSSDKBase implements TextWatcher,
		View.OnClickListener, AdapterView.OnItemClickListener,
		TextView.OnEditorActionListener, SimplePullView.OnRefreshListioner {

	/**
	 * Set in onCreate to the screen most recently created past the SDK action check.
	 */
	public static YYSSDKSearch instance;
	private EditText et_searchInput;
	SimplePullView mSimplePullView;
	ListView mListView;
	private ImageButton search_cancel;
	SearchAdapter searchAdapter;
	/**
	 * Rows shown by the adapter; a row whose song_id is -1 stands for "no results" and onItemClick
	 * refuses it.
	 */
	public List<JSONObject> mData = new ArrayList<JSONObject>();
	private MediaPlayer mp;
	public String lastPlayInfo;
	/**
	 * Text of the last request sent; while null, onRefresh and onLoadMore do nothing.
	 */
	String lastSearch = null;
	/**
	 * 1-based page for the next request; onLoadMore raises it before asking, and a null later page
	 * lowers it back.
	 */
	int page = 1;
	/**
	 * Bumped once per request; each callback compares its captured copy with this to tell whether
	 * it is still the newest.
	 */
	int searchSeq = 0;
	public boolean isPlaying = false;
	private View search_layout;

	private boolean isInitialize;
	View search_list, view_loading;
	TextView tv_source;

	/**
	 * A new query always starts again from page 1, so rows from an earlier query are replaced
	 * rather than appended.
	 */
	private void search(String text) {
		page = 1;
		searchXiami(text);
	}

	/**
	 * Shows the loading view, asks songInfo for the row's song_id, and on a non-null answer
	 * returns it as result 100; a null answer shows a toast and keeps the screen open.
	 */
	private void searchUrl(JSONObject mJson) {
		view_loading.setVisibility(View.VISIBLE);
		try {
			XiamiApi.songInfo(mJson.getLong("song_id"),
					new XiamiApi.XiamiOnlineSongCallback() {

						@Override
						public void onResponse(int status, final JSONObject obj) {
							if (obj != null) {
								Intent _intent = new Intent();
								_intent.putExtra("music", obj.toString());
								setResult(100, _intent);
								finish();
							} else {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										Toast.makeText(
												YYSSDKSearch.this,
												Res.get()
														.getStringId(
																"yyssdk_search_response_fail_nosong"),
												Toast.LENGTH_LONG).show();
									}
								});
							}
							view_loading.setVisibility(View.GONE);
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void searchXiami(final String text) {
		// Only a fresh search shows the full loading view; a later page relies on the pull view's
		// footer.
		if (page == 1) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					view_loading.setVisibility(View.VISIBLE);
				}
			});
		}
		// page and searchSeq can change before the answer arrives, so the callback uses these
		// copies. Typing "ab" then "abc" sends requests 1 and 2; if request 1 answers after that,
		// 1 != 2 and it is dropped.
		final int requestPage = page;
		final int requestSeq = ++searchSeq;
		XiamiApi.search(text, page, new XiamiApi.XiamiOnlineSongsCallback() {

			@Override
			public void onResponse(int status, JSONArray jsonlOnlineSongs) {
				// Answers to requests that a newer request has replaced are dropped; a dropped
				// load-more still ends its footer state.
				if (requestSeq != searchSeq) {
					if (requestPage > 1) {
						mSimplePullView.onLoadMoreComplete();
					}
					return;
				}
				// XiamiApi hands a search that found nothing over as null: on page 1 it empties the
				// list like an empty page. A null later page keeps the rows and gives the page back.
				if (jsonlOnlineSongs == null && requestPage == 1) {
					jsonlOnlineSongs = new JSONArray();
				}
				if (jsonlOnlineSongs != null) {
					// An empty page stops load-more. When the list ends up empty, one placeholder
					// row is added and the list is disabled so it cannot be tapped: an empty page
					// 1 gives [{song_id:-1}], while an empty page 3 after 40 rows leaves the 40
					// rows.
					if (jsonlOnlineSongs.length() == 0) {
						mSimplePullView.setHasMore(false);
						if (requestPage == 1) {
							mData.clear();
						}
						if (mData.size() == 0) {
							try {
								JSONObject nullObject = new JSONObject();
								nullObject.put("song_id", -1);
								mData.add(nullObject);
								mListView.setClickable(false);
								mListView.setEnabled(false);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						search_list.setVisibility(View.VISIBLE);
						searchAdapter.notifyDataSetChanged();
					} else {
						// Re-enabled because an earlier empty result may have disabled the list.
						// Page 1 replaces the rows, later pages append, and an entry that is not
						// an object is skipped.
						mListView.setClickable(true);
						mListView.setEnabled(true);
						if (requestPage == 1) {
							mData.clear();
						}
						for (int i = 0; i < jsonlOnlineSongs.length(); i++) {
							try {
								JSONObject object = jsonlOnlineSongs
										.getJSONObject(i);
								mData.add(object);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						search_list.setVisibility(View.VISIBLE);
						view_loading.setVisibility(View.GONE);
						tv_source.setVisibility(View.GONE);
						searchAdapter.notifyDataSetChanged();

						mSimplePullView.setHasMore(true);
					}
				} else if (requestPage > 1) {
					page--;
				}
				view_loading.setVisibility(View.GONE);
				// Ends whichever gesture matches the requested page, not the current one.
				if (requestPage == 1) {
					mSimplePullView.onRefreshComplete();
				} else {
					mSimplePullView.onLoadMoreComplete();
				}
			}

		});
		// Recorded when the request is sent, not when it answers, so a load-more right after
		// typing pages the newest text.
		lastSearch = text;
	}

	@Override
	public void afterTextChanged(Editable arg0) {

		// Clearing the field starts no search and leaves the previous results on screen.
		if (et_searchInput.getText().length() > 0) {
			search(et_searchInput.getText().toString());
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onClick(View v) {
		// The id is resolved by name through Res, so it is compared at run time rather than as a
		// constant.
		if (v.getId() == Res.get().getIdId("search_cancelBtn")) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a pending SDK action, outside debug mode, the screen closes at once.
		if (YysSDK.get().getAction() == YysSDK.YYSSDK_ACTION.NONE
				&& !YysSDK.get().isDebug()) {
			finish();
		} else {
			setContentView(Res.get().getLayoutId("yyssdk_activity_search"));
			instance = this;
			mSimplePullView = (SimplePullView) this
					.findViewById(Res.get().getIdId("view_list_simplepullview"));
			search_list = this.findViewById(Res.get().getIdId("search_list"));
			// Hidden until the first answer arrives.
			search_list.setVisibility(View.GONE);
			mListView = (ListView) this
					.findViewById(Res.get().getIdId("view_list_listview"));
			view_loading = findViewById(Res.get().getIdId("view_loading"));
			et_searchInput = (EditText) this.findViewById(Res.get().getIdId(
					"search_input"));
			tv_source = (TextView) findViewById(Res.get().getIdId(
					"search_source"));
			et_searchInput.addTextChangedListener(this);
			et_searchInput.setFocusable(true);
			et_searchInput.setFocusableInTouchMode(true);
			et_searchInput.requestFocus();
			et_searchInput.setOnEditorActionListener(this);
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int paramInt, KeyEvent paramKeyEvent) {
		if (v.getText().length() > 0) {
			search(v.getText().toString());
		}
		// Returning false leaves the action unconsumed, so the editor's default handling still
		// runs.
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		try {
			// A row without song_id throws, and the catch leaves the screen unchanged.
			if (mData.get(position).getInt("song_id") == -1) {
				Toast.makeText(this,
						Res.get().getStringId("yyssdk_search_song_error"),
						Toast.LENGTH_SHORT).show();
			} else {
				JSONObject object = mData.get(position);
				Intent _intent = new Intent();
				_intent.putExtra("music", object.toString());
				setResult(100, _intent);
				finish();
			}
		} catch (Exception e) {
		}

	}

	@Override
	public void onLoadMore() {
		if (lastSearch != null) {
			page++;
			searchXiami(lastSearch);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mp != null) {
			if (mp.isPlaying()) {
				mp.stop();
			}
			mp.release();
		}
		lastPlayInfo = "";
		isPlaying = false;
	}

	@Override
	public void onRefresh() {
		if (lastSearch != null) {
			page = 1;
			searchXiami(lastSearch);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// A new player is needed on each resume because onPause released the previous one; the
		// adapter is rebuilt around it but keeps mData.
		mp = new MediaPlayer();
		searchAdapter = new SearchAdapter(this, mData, mListView, mp);
		mListView.setAdapter(searchAdapter);
		mListView.setOnItemClickListener(this);
		mSimplePullView.setRefreshListioner(this);
		// Title bar sizing and the cancel listener are set only on the first resume.
		if (!isInitialize) {
			isInitialize = true;

			search_layout = this.findViewById(Res.get().getIdId(
					"search_titlelayout"));
			// The title bar spans the screen width and is 88 scaled units tall; the cancel button
			// is 88 by 88.
			Env.get().setViewLength(search_layout, Env.get().getScreenWidth(),
					Env.get().getScaleLength(88));

			search_cancel = (ImageButton) this.findViewById(Res.get().getIdId(
					"search_cancelBtn"));
			Env.get().setViewScaleLength(search_cancel, 88, 88);
			search_cancel.setOnClickListener(this);
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

}
