/*
 * Shows a three-tab music picker (a paged song list, a tag list and a local song list) and returns
 * the chosen song to its caller as a JSON string under the "music" extra with result code 100.
 * Song and tag data come from background threads that first post any cached JSON and then post the
 * network result to two main-thread handlers, which fill the shared lists and notify the adapters.
 * The song list pages through results, with the `page` field shared by the pull-to-refresh
 * callbacks, the fetch threads and the song handler. A cursor view under the tab titles is moved
 * with translate animations, and its last move is saved so it can be replayed after the activity
 * is recreated.
 */
package com.sytetec.yyssdk.ui;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sytetec.yyssdk.YysSDK;
import com.sytetec.yyssdk.adapter.MusicListAdapter;
import com.sytetec.yyssdk.adapter.SelfMusicAdapter;
import com.sytetec.yyssdk.adapter.TagListAdapter;
import com.sytetec.yyssdk.adapter.TagViewPagerAdapter;
import com.sytetec.yyssdk.api.YysSDKApi;
import com.sytetec.yyssdk.common.C;
import com.sytetec.yyssdk.common.Cache;
import com.sytetec.yyssdk.common.Env;
import com.sytetec.yyssdk.common.Res;
import com.sytetec.yyssdk.listener.OnLockLoadImageScrollListener;
import com.sytetec.widget.simplepullview.SimplePullView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YYSSDKTag extends YYSSDKBase implements ViewPager.OnPageChangeListener,
		View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
		SimplePullView.OnRefreshListioner {
	private TextView tag_tv_normal, tag_tv_list, tag_tv_self;
	private View tag_cursor;
	public static YYSSDKTag instance;
	private int offset = 0;// 动画图片偏移量
	public int currIndex = 0;// 当前页卡编号
	private int bmpW;// 动画图片宽度
	/**
	 * Tab chosen by the last title click, compared with currIndex so that clicking the current tab
	 * does nothing.
	 */
	private int index = 0;
	/**
	 * Index of the last visible row in the local song list; it is updated only while tab 2 is
	 * shown.
	 */
	private int self_lastItem = 0;
	private boolean isInitialize;
	private View view_normal, view_self, view_list, view_loading;
	private ListView selfMusicList, tagList, musicList;
	private SelfMusicAdapter selfMusicAdapter;

	private ViewPager tag_viewPager;
	private List<View> tag_views;
	ArrayList<JSONObject> list_items;
	TagListAdapter tagListAdapter;
	ArrayList<JSONObject> music_items;
	MusicListAdapter musicListAdapter;
	SimplePullView mSimplePullView;
	/**
	 * Song page being shown or requested, starting at 1; each fetch thread copies it at start, and
	 * the handler ignores responses whose page no longer matches it.
	 */
	int page = 1;
	public String lastPlayInfo;
	private MediaPlayer mp;
	public boolean isPlaying = false;
	private int blackColor = Color.parseColor("#474747");
	private int pinkColor = Color.parseColor("#ff5eb1");

	/**
	 * The tag and song codes share the values 1 and -1, which is safe only because each kind is
	 * posted to its own handler.
	 */
	private static final int RESPONSE_TAG_SUCCESS = 1;
	private static final int RESPONSE_TAG_FAIL = -1;
	private static final int RESPONSE_SONG_SUCCESS = 1;
	private static final int RESPONSE_SONG_FAIL = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen closes at once unless the SDK has an action set or is in debug mode; the
		// static instance and the item lists are set up only on the path that stays open.
		if (YysSDK.get().getAction() == YysSDK.YYSSDK_ACTION.NONE
				&& !YysSDK.get().isDebug()) {
			finish();
		} else {
			setContentView(Res.get().getLayoutId("yyssdk_activity_tag"));
			instance = this;
			music_items = new ArrayList<JSONObject>();
			list_items = new ArrayList<JSONObject>();
		}
	}

	Handler songHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case RESPONSE_SONG_SUCCESS:
				// A response is merged only if it is still for the current page, so a late reply
				// for an older page is dropped; for example, after a refresh resets page to 1, a
				// late page 3 reply is ignored.
				if (msg.obj != null && !"".equals(msg.obj) && msg.arg1 == page) {
					JSONArray array = (JSONArray) msg.obj;
					// An empty array means there are no more pages, so load-more is turned off; a
					// page 1 result clears the list first so that a refresh replaces the rows
					// rather than adding to them.
					if (array != null && array.length() == 0) {
						mSimplePullView.setHasMore(false);
					} else if (array != null && array.length() > 0) {
						if (page == 1) {
							music_items.clear();
						}
						for (int i = 0; i < array.length(); i++) {
							try {
								music_items.add(array.getJSONObject(i));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						musicListAdapter.notifyDataSetChanged();
						mSimplePullView.setHasMore(true);
					}
				}
				// The response's page decides which pull state ends: 1 means a refresh, anything
				// higher means a load-more.
				if (msg.arg1 == 1) {
					mSimplePullView.onRefreshComplete();
				} else {
					mSimplePullView.onLoadMoreComplete();
				}
				break;
			// A failure ends the pull state of the request that failed.
			case RESPONSE_SONG_FAIL:
				if (msg.arg1 == 1) {
					mSimplePullView.onRefreshComplete();
				} else {
					mSimplePullView.onLoadMoreComplete();
					// Rolling the page back lets the next load-more ask for the same page again;
					// if page 3 fails, page becomes 2 and the next onLoadMore requests 3.
					if (msg.arg1 == page) {
						page = page - 1;
					}
				}
				break;
			}
		}
	};

	Handler tagHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case RESPONSE_TAG_SUCCESS:
				if (msg.obj != null && !"".equals(msg.obj)) {
					JSONArray array = (JSONArray) msg.obj;
					// Each non-empty tag array replaces the whole list, so when both the cache and
					// the network reply, whichever arrives second is the one shown.
					if (array != null && array.length() > 0) {
						list_items.clear();
						for (int i = 0; i < array.length(); i++) {
							try {
								list_items.add(array.getJSONObject(i));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						tagListAdapter.notifyDataSetChanged();
					}
				}
				break;
			}
		}
	};

	/**
	 * 初始化ViewPager
	 */
	private void InitViewPager() {
		
		tag_viewPager = (ViewPager) findViewById(Res.get().getIdId(
				"tag_vPager"));
		// The order of adding fixes the page indexes: 0 is the song list, 1 the tag list and 2 the
		// local list, matching the title clicks, the colours and the event names.
		tag_views = new ArrayList<View>();
		LayoutInflater inflater = getLayoutInflater();
		view_normal = inflater.inflate(
				Res.get().getLayoutId("yyssdk_view_music"), null);
		view_list = inflater.inflate(
				Res.get().getLayoutId("yyssdk_view_taglist"), null);
		view_self = inflater.inflate(Res.get().getLayoutId("yyssdk_view_self"),
				null);
		tag_views.add(view_normal);
		tag_views.add(view_list);
		tag_views.add(view_self);
		tag_viewPager.setAdapter(new TagViewPagerAdapter(tag_views));
		// initTitleTextColor needs the title views, so InitTextView has to run before this method.
		initTitleTextColor(currIndex);
		tag_viewPager.setOnPageChangeListener(this);
		InitListView();
		
		// Data is loaded only when a list is still empty, with the cache read and the network
		// fetch started together on separate threads.
		if(music_items.size()==0){
			songsCache("567");
			songs("567");
		}
		if(list_items.size()==0){
			tagsCache("5");
			tags("5");
		}
	}

	/**
	 * 初始化标题文本
	 */
	private void InitTextView() {
		tag_tv_normal = (TextView) findViewById(Res.get().getIdId(
				"tag_title_music"));
		tag_tv_list = (TextView) findViewById(Res.get().getIdId(
				"tag_title_list"));
		tag_tv_self = (TextView) findViewById(Res.get().getIdId(
				"tag_title_self"));
		tag_tv_normal.setOnClickListener(this);
		tag_tv_list.setOnClickListener(this);
		tag_tv_self.setOnClickListener(this);
	}

	/**
	 * Colours the selected title pink and the other two dark grey; an index outside 0 to 2 leaves
	 * the colours as they are.
	 */
	private void initTitleTextColor(int index) {
		if (index == 0) {
			tag_tv_normal.setTextColor(pinkColor);
			tag_tv_list.setTextColor(blackColor);
			tag_tv_self.setTextColor(blackColor);
		} else if (index == 1) {
			tag_tv_normal.setTextColor(blackColor);
			tag_tv_list.setTextColor(pinkColor);
			tag_tv_self.setTextColor(blackColor);
		} else if (index == 2) {
			tag_tv_normal.setTextColor(blackColor);
			tag_tv_list.setTextColor(blackColor);
			tag_tv_self.setTextColor(pinkColor);
		}
	}

	/**
	 * 初始化头标
	 */
	private void InitHeaderView() {
		initTitleBarBtnCenter(ENUM_TYPE.BTN_SEARCH, this);
		initTitleBarIbtnRight(ENUM_TYPE.IBTN_SEARCH_CANCEL, null);
	}

	/**
	 * 初始化动画
	 */
	private void InitCursorView() {
		tag_cursor = (View) findViewById(Res.get().getIdId("tag_cursorline"));
		LinearLayout.LayoutParams params_cursor = new LinearLayout.LayoutParams(
				Env.get().getScaleLength(150), Env.get().getScaleLength(10));
		bmpW = Env.get().getScaleLength(150);// 获取图片宽度
		// The offset centres the cursor in the first third of the screen; with a 1080 px screen
		// and bmpW of 200, 1080/3 = 360 and (360 - 200)/2 = 80.
		offset = (Env.get().getScreenWidth() / 3 - bmpW) / 2;// 计算偏移量
		params_cursor.setMargins(offset, 0, 0, 0);
		tag_cursor.setLayoutParams(params_cursor);
	}

	private void InitListView() {
		mSimplePullView = (SimplePullView) view_normal
				.findViewById(Res
						.get().getIdId("view_list_simplepullview"));
		view_loading = view_normal.findViewById(Res.get().getIdId(
				"view_loading"));
		mSimplePullView.setRefreshListioner(this);
		selfMusicList = (ListView) view_self.findViewById(Res.get().getIdId(
				"song_lv_self"));
		// mp must already be created (onResume does this first) so the adapters receive a non-null
		// player.
		selfMusicAdapter = new SelfMusicAdapter(this, selfMusicList, mp);
		selfMusicList.setAdapter(selfMusicAdapter);
		selfMusicList.setOnScrollListener(this);
		tagList = (ListView) view_list.findViewById(Res.get().getIdId(
				"song_lv_list"));
		tagListAdapter = new TagListAdapter(this, list_items, tagList);
		tagList.setAdapter(tagListAdapter);
		// The tag list gets its own scroll listener, so onScroll and onScrollStateChanged here
		// only see the local song list.
		tagList.setOnScrollListener(new OnLockLoadImageScrollListener());
		musicList = (ListView) view_normal.findViewById(Res.get().getIdId(
				"view_list_listview"));
		musicListAdapter = new MusicListAdapter(this, music_items, musicList, mp);
		musicList.setAdapter(musicListAdapter);
		musicList.setOnItemClickListener(this);
	}

	/*
	 * 获取标签列表
	 * */
	private void tags(final String type) {
		new Thread() {
			public void run() {
				super.run();
				try {
					// Only a JSONException is turned into a fail message; the tag handler acts on
					// success messages alone, so a failure leaves the list unchanged.
					JSONArray array = YysSDKApi.tags(type, null);
					Message msg = new Message();
					msg.what = RESPONSE_TAG_SUCCESS;
					msg.obj = array;
					tagHandler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = RESPONSE_TAG_FAIL;
					msg.obj = e.getMessage();
					tagHandler.sendMessage(msg);
				}
			};
		}.start();
	}
	
	/*
	 * 缓存标签列表数据
	 * */
	private void tagsCache(final String type){
		new Thread(){
			public void run() {
				String tagUrl = C.TAG_API
				+ "?type="+type.toString();
				// The cache key is the hashCode of the request URL; only a non-empty string that
				// parses into a non-empty array is posted, and parse errors are dropped.
				String value = Cache.getJsonCacheValue(tagUrl.hashCode());
				if (value != null && !"".equals(value)) {
					try {
						JSONArray jsons = new JSONArray(value);
						if (jsons != null && jsons.length() > 0) {
							Message msg = new Message();
							msg.what = RESPONSE_TAG_SUCCESS;
							msg.obj = jsons;
							tagHandler.sendMessage(msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	};

	/*
	 * 获取音乐列表
	 * */
	private void songs(final String tagid) {
		new Thread() {
			public void run() {
				super.run();
				// The page is copied once at thread start and sent back in arg1, which lets the
				// handler match the reply to the request even if page changes meanwhile.
				int reqPage = page;
				try {
					JSONArray array = YysSDKApi.songs(tagid, reqPage);
					Message msg = new Message();
					msg.what = RESPONSE_SONG_SUCCESS;
					msg.arg1 = reqPage;
					msg.obj = array;
					songHandler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = RESPONSE_SONG_FAIL;
					msg.arg1 = reqPage;
					msg.obj = e.getMessage();
					songHandler.sendMessage(msg);
				}
			};
		}.start();
	}
	
	/*
	 * 缓存音乐列表数据
	 * */
	private void songsCache(final String tagid){
		new Thread(){
			public void run() {
				int reqPage = page;
				// The page in the URL comes from the same reqPage sent in arg1, so the cached
				// reply takes the same path through the handler as a network reply.
				String songUrl = C.TAG_API
				+ tagid+"/?api.page="+reqPage;
				String value = Cache.getJsonCacheValue(songUrl.hashCode());
				if (value != null && !"".equals(value)) {
					try {
						JSONArray jsons = new JSONArray(value);
						if (jsons != null && jsons.length() > 0) {
							Message msg = new Message();
							msg.what = RESPONSE_SONG_SUCCESS;
							msg.arg1 = reqPage;
							msg.obj = jsons;
							songHandler.sendMessage(msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	};

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/**
	 * The start and end x of the last cursor move, saved across instance state so onResume can put
	 * the cursor back.
	 */
	private int resumefx, resumetx;

	@Override
	public void onPageSelected(int arg0) {
		Animation animation = null;
		// two_index is the width of one tab slot (two margins plus the cursor); with offset 80 and
		// bmpW 200 it is 360, so moving from tab 0 to tab 2 goes from x 0 to x 720.
		int two_index = offset * 2 + bmpW;
		resumefx = currIndex * (two_index);
		resumetx = (two_index) * arg0;
		// The start position uses the old currIndex, so currIndex must only be updated after the
		// animation is built.
		animation = new TranslateAnimation(currIndex * (two_index), // 开始位置
				(two_index) * arg0, // 结束位置
				0, 0);
		currIndex = arg0;
		animation.setFillAfter(true);// true;设置图片停在动画结束位置
		animation.setDuration(200);
		tag_cursor.startAnimation(animation);
		initTitleTextColor(currIndex);
		// The event listener is told the localised name of the tab now shown.
		if (YysSDK.get().getOnEventListener() != null) {
			String listName = "";
			switch (arg0) {
			case 0:
				listName = getString(Res.get().getStringId("yyssdk_music_common"));
				break;
			case 1:
				listName = getString(Res.get().getStringId("yyssdk_music_ranking"));
				break;
			case 2:
				listName = getString(Res.get().getStringId("yyssdk_music_self"));
				break;
			}
			YysSDK.get().getOnEventListener().onListSelect(listName);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new player is made on every resume because onPause releases the previous one.
		mp = new MediaPlayer();// 创建媒体播放器
		// Initialisation order matters: the cursor must exist before page changes animate it, the
		// title views before the pager sets their colours, and the pager inflates the pages before
		// its lists are looked up.
		if (!isInitialize) {
			InitHeaderView();
			InitCursorView();
			InitTextView();
			InitViewPager();
		}
		tag_viewPager.setCurrentItem(currIndex);
		// A 1 ms animation with fillAfter moves the cursor to its saved place with no visible
		// motion; it runs only when both saved x values are nonzero, which holds only when the
		// last switch was between tabs 1 and 2.
		if (resumefx != 0 && resumetx != 0) {
			Animation animation = null;
			animation = new TranslateAnimation(resumefx, // 开始位置
					resumetx, // 结束位置
					0, 0);
			animation.setFillAfter(true);// true;设置图片停在动画结束位置
			animation.setDuration(1);
			tag_cursor.startAnimation(animation);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		currIndex = savedInstanceState.getInt("currIndex");
		resumefx = savedInstanceState.getInt("resumefx");
		resumetx = savedInstanceState.getInt("resumetx");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("currIndex", currIndex);
		outState.putInt("resumefx", resumefx);
		outState.putInt("resumetx", resumetx);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The switch is on resultCode, not requestCode; a result of 100 from the search screen
		// with a "music" extra is passed straight back to this screen's caller.
		switch (resultCode) {
		case 100:
			if (data != null) {
				String music = data.getStringExtra("music");
				if (music != null) {
					Intent intent = new Intent();
					intent.putExtra("music", music);
					YYSSDKTag.this.setResult(100, intent);
					YYSSDKTag.this.finish();
				}
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == Res.get().getIdId("tag_title_music")) {
			index = 0;
			if (index != currIndex)
				tag_viewPager.setCurrentItem(index);
		} else if (v.getId() == Res.get().getIdId("tag_title_list")) {
			index = 1;
			if (index != currIndex)
				tag_viewPager.setCurrentItem(index);
		} else if (v.getId() == Res.get().getIdId("tag_title_self")) {
			index = 2;
			if (index != currIndex)
				tag_viewPager.setCurrentItem(index);
		} else if (v.getId() == Res.get().getIdId("ibtn_titlebar_right")) {
			finish();
		} else if (v.getId() == Res.get().getIdId("btn_titlebar_search")) {
			// The search screen is started with request code 100, and its answer arrives in
			// onActivityResult.
			startActivityForResult(
					new Intent(this, YYSSDKSearch.class), 100);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (currIndex == 2) {
			self_lastItem = firstVisibleItem + visibleItemCount - 1;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int scrollState) {
		// When the scroll stops with the last visible row equal to count - 1, the local list shows
		// 20 more rows; with count 20 and row 19 visible, count becomes 40.
		if (currIndex == 2 && self_lastItem == selfMusicAdapter.count - 1
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			selfMusicAdapter.count += 20;
			((SelfMusicAdapter) selfMusicList.getAdapter())
					.notifyDataSetChanged();
		}
	}

	/**
	 * exception 0 redraws the local song list and 2 the paged song list; any other value does
	 * nothing.
	 */
	public void refreshOtherListView(int exception) {
		if (exception == 0) {
			((SelfMusicAdapter) selfMusicList.getAdapter())
					.notifyDataSetChanged();
		} else if (exception == 2) {
			((MusicListAdapter) musicList.getAdapter())
					.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only the paged song list has this item listener attached; a tap there returns that row's
		// JSON with result 100 and closes the screen.
		if (parent.getId() == Res.get().getIdId("song_lv_self")) {
		} else if (parent.getId() == Res.get().getIdId("view_list_listview")) {
			JSONObject json = music_items.get(position);
			Intent intent = new Intent();
			intent.putExtra("music", json.toString());
			YYSSDKTag.this.setResult(100, intent);
			YYSSDKTag.this.finish();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Playback is stopped and the player released on every pause, and the public play state is
		// reset to match.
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
	protected void onDestroy() {
		super.onDestroy();
		// The static reference is cleared only if it still points to this activity, so a newer
		// instance is not wiped by an older one being destroyed.
		if (instance == this) {
			instance = null;
		}
	}

	@Override
	public void onRefresh() {
		// A refresh always restarts at page 1, and the song handler then clears the list before
		// filling it.
		page = 1;
		songs("567");
	}

	@Override
	public void onLoadMore() {
		// Load-more asks for the next page; if it fails, the song handler steps page back again.
		page=page+1;
		songs("567");
	}

}
