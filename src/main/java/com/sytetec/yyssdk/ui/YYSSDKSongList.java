/*
 * Lists the songs of the tag given as the "tagId" intent extra and returns the tapped row as
 * result 100 with the "music" extra. Worker threads fetch a page through YysSDKApi.songs and read
 * a cached copy through Cache, and both post to mHandler, which changes mData and the pull view on
 * the thread that created the screen. The first resume with an empty list starts both loads.
 * Refresh and load-more set page first and then fetch. A song picked in the search screen comes
 * back through onActivityResult and is passed on unchanged.
 */
package com.sytetec.yyssdk.ui;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sytetec.yyssdk.YysSDK;
import com.sytetec.yyssdk.adapter.SongListAdapter;
import com.sytetec.yyssdk.api.YysSDKApi;
import com.sytetec.yyssdk.common.C;
import com.sytetec.yyssdk.common.Cache;
import com.sytetec.yyssdk.common.Res;
import com.sytetec.widget.simplepullview.SimplePullView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 歌曲列表
 */
public class YYSSDKSongList extends YYSSDKBase implements View.OnClickListener,
		AdapterView.OnItemClickListener,
		SimplePullView.OnRefreshListioner {

	public static YYSSDKSongList instance;
	SimplePullView mSimplePullView;
	private ListView mListView;
	SongListAdapter mAdapter;
	List<JSONObject> mData = new ArrayList<JSONObject>();
	/**
	 * Read by the worker when its request runs and by mHandler when the answer arrives, so both
	 * see the latest page.
	 */
	int page = 1;
	private boolean isInitialize;
	private MediaPlayer mp;
	public String lastPlayInfo;
	public boolean isPlaying = false;
	private View view_loading;
	private String tagId;

	/**
	 * Fetches one page on a worker thread. Every result, even an empty or null array, is posted to mHandler. A JSON
	 * error posts RESPONSE_FAIL with its message.
	 */
	private void songs(final String id) {
		new Thread() {
			public void run() {
				super.run();
				try {
					JSONArray result = YysSDKApi.songs(id, page);
					Message _msg = new Message();
					// 1 and -1 match RESPONSE_SONGLIST_SUCCESS and RESPONSE_FAIL.
					_msg.what = 1;
					_msg.obj = result;
					mHandler.sendMessage(_msg);
				} catch (JSONException e) {
					e.printStackTrace();
					Message _msg = new Message();
					_msg.what = -1;
					_msg.obj = e.getMessage();
					mHandler.sendMessage(_msg);
				}
			}
		}.start();
	}

	private void songsCache(final String id) {
		new Thread() {
			public void run() {
				// The cache key is the hash of the page URL, e.g. tag "12" page 1 hashes C.TAG_API
				// + "12/?api.page=1". A missing or empty value posts nothing.
				String url = C.TAG_API + id + "/?api.page=" + page;
				int urlCode = url.hashCode();
				String songs_cache_value = Cache.getJsonCacheValue(urlCode);
				if (songs_cache_value != null
						&& !"".equals(songs_cache_value)) {
					try {
						// Cached rows are posted separately and only fill a list that is
						// still empty, so live rows are never replaced or duplicated.
						JSONArray result = new JSONArray(songs_cache_value);
						if (result != null && result.length() > 0) {
							Message _msg = new Message();
							_msg.what = RESPONSE_CACHE_SUCCESS;
							_msg.obj = result;
							mHandler.sendMessage(_msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result 100 with a non-null "music" extra is forwarded; this screen then closes so
		// its caller gets the same song.
		if (resultCode == 100) {
			if (data != null) {
				String result = data.getStringExtra("music");
				if (result != null) {
					Intent intent = new Intent();
					intent.putExtra("music", result);
					setResult(100, intent);
					finish();
				}
			}
		}
	}

	private static final int RESPONSE_SONGLIST_SUCCESS = 1;
	private static final int RESPONSE_FAIL = -1;
	private static final int RESPONSE_CACHE_SUCCESS = 2;
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case RESPONSE_SONGLIST_SUCCESS:
				// A null array changes no rows but still ends the gesture. An empty array only
				// stops load-more, so on page 1 the old rows stay.
				if (msg.obj != null && !"".equals(msg.obj)) {
					JSONArray array = (JSONArray) msg.obj;
					if (array != null && array.length() == 0) {
						mSimplePullView.setHasMore(false);
					} else {
						if (array != null && array.length() > 0) {
							// Page 1 replaces the rows, later pages append; entries that are not
							// objects are skipped.
							if (page == 1) {
								mData.clear();
							}
							for (int i = 0; i < array.length(); i++) {
								try {
									JSONObject object = array.getJSONObject(i);
									mData.add(object);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							mAdapter.notifyDataSetChanged();
							mSimplePullView.setHasMore(true);
						}
					}
				}

				if (page == 1) {
					mSimplePullView.onRefreshComplete();
				} else {
					mSimplePullView.onLoadMoreComplete();
				}
				break;
			case RESPONSE_FAIL:
				// A failure ends the state of the requested page; a failed later page is retried next time.
				if (page == 1) {
					mSimplePullView.onRefreshComplete();
				} else {
					page--;
					mSimplePullView.onLoadMoreComplete();
				}
				break;
			case RESPONSE_CACHE_SUCCESS:
				// If cache arrives first and live page 1 follows, the live rows replace the cached
				// ones; if live arrives first, the cache is ignored.
				if (mData.size() == 0 && msg.obj != null) {
					JSONArray cached = (JSONArray) msg.obj;
					for (int i = 0; i < cached.length(); i++) {
						try {
							mData.add(cached.getJSONObject(i));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					mAdapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		// The right button closes both the tag screen and this list.
		if (v.getId() == Res.get().getIdId("ibtn_titlebar_right")) {
			// The tag screen clears instance when it is destroyed.
			if (YYSSDKTag.instance != null) {
				YYSSDKTag.instance.finish();
			}
			YYSSDKSongList.this.finish();
		} else if (v.getId() == Res.get().getIdId("btn_titlebar_search")) {
			// Request code 100; the search result comes back through onActivityResult.
			Intent intent = new Intent(this, YYSSDKSearch.class);
			startActivityForResult(intent, 100);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (YysSDK.get().getAction() == YysSDK.YYSSDK_ACTION.NONE
				&& !YysSDK.get().isDebug()) {
			finish();
		} else {
			setContentView(Res.get().getLayoutId("yyssdk_activity_songlist"));
			instance = this;

			Intent intent = getIntent();
			tagId = intent.getStringExtra("tagId");
			mSimplePullView = (SimplePullView) this
					.findViewById(Res.get().getIdId("view_list_simplepullview"));
			mListView = (ListView) this
					.findViewById(Res.get().getIdId("view_list_listview"));
			view_loading = findViewById(Res.get().getIdId("view_loading"));
			mSimplePullView.setRefreshListioner(this);
			mListView.setOnItemClickListener(this);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int postion,
			long id) {
		Intent intent = new Intent();
		// The tapped row's JSON is returned as it stands.
		intent.putExtra("music", mData.get(postion).toString());
		setResult(100, intent);
		finish();
	}

	@Override
	public void onLoadMore() {
		// Raised before the fetch; RESPONSE_FAIL lowers it again so the same page is retried.
		page++;
		songs(tagId);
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
		page = 1;
		songs(tagId);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilt on every resume because onPause released the previous player.
		mp = new MediaPlayer();
		mAdapter = new SongListAdapter(this, mData, mListView, mp);
		mListView.setAdapter(mAdapter);
		if (!isInitialize) {
			isInitialize = true;
			this.initTitleBarIbtnLeft(ENUM_TYPE.IBTN_BACK, null);
			this.initTitleBarBtnCenter(ENUM_TYPE.BTN_SEARCH, this);
			this.initTitleBarIbtnRight(ENUM_TYPE.IBTN_SEARCH_CANCEL, this);
		}
		// Loads only while the list is empty, so coming back from search keeps the rows; the live
		// and cache reads run at the same time.
		if (mData.size() == 0) {
			songs(tagId);
			songsCache(tagId);
		}

	}

}
