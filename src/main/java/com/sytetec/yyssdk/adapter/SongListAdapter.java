/*
 * Lists online song entries held as JSONObjects, each row with a try-listen button, and keeps
 * playback state in YYSSDKSongList.instance (isPlaying, lastPlayInfo). A row counts as playing
 * when its trimmed "url" equals lastPlayInfo. An entry whose url is empty or the string "null" has
 * its url looked up by its "identity" in searchUrl, while a loading indicator is shown. The url
 * found is written back into the entry and played on the main thread. play toggles the single
 * shared MediaPlayer in the same way for stored and looked-up urls.
 */
package com.sytetec.yyssdk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.sytetec.yyssdk.api.XiamiApi;
import com.sytetec.yyssdk.common.Res;
import com.sytetec.yyssdk.ui.YYSSDKSongList;
import com.sytetec.yyssdk.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SongListAdapter extends BaseAdapter {
	private List<JSONObject> mData = new ArrayList<JSONObject>();
	Context context;
	ListView mListView;
	/**
	 * The player created here is released in the constructor and replaced by the caller's, so all
	 * playback goes through the shared player.
	 */
	MediaPlayer myPlayer = new MediaPlayer();
	/**
	 * Bound to the main looper so the lookup callback can post UI and playback work to it.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper());

	public SongListAdapter(Context context, List<JSONObject> mData,
			ListView mListView, MediaPlayer myPlayer) {
		super();
		this.context = context;
		// The list is kept by reference. searchUrl writes "url" into these same objects, so later
		// binds and clicks see it.
		this.mData = mData;
		this.mListView = mListView;
		this.myPlayer.release();
		this.myPlayer = myPlayer;
	}

	private void resetViewHolder(ViewHolder holder) {
		holder.playStatus.setVisibility(View.INVISIBLE);
		holder.play.setText(context.getString(Res.get().getStringId("yyssdk_music_listen")));
		holder.play.setTextColor(Color.BLACK);
		holder.play.setBackgroundResource(Res.get().getDrawableId("yyssdk_ibtn_list_trylisten"));
		holder.play.setShadowLayer(1, 0, 1, Color.WHITE);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		long id = 0;
		try {
			// Uses the entry's "id" as the row id. An entry without it gets 0.
			id = mData.get(position).getLong("id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return id;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final JSONObject object = mData.get(position);
		ViewHolder mHolder = null;
		// Unlike the tag check in the local-music adapter, any non-null convertView is assumed to
		// carry a ViewHolder tag.
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					Res.get().getLayoutId("yyssdk_item_songlist"), null);
			mHolder.title = (TextView) convertView
					.findViewById(Res.get().getIdId("item_song_title"));
			mHolder.desc = (TextView) convertView
					.findViewById(Res.get().getIdId("item_song_description"));
			mHolder.play = (Button) convertView
					.findViewById(Res.get().getIdId("item_song_play"));
			mHolder.playStatus = convertView
					.findViewById(Res.get().getIdId("item_song_playstatus"));
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
			resetViewHolder(mHolder);
		}
		if (position < mData.size()) {
			try {
				String name = object.getString("name");
				String artistName = object.getString("artist_name");
				// Titles are shortened by Util.cutString to a length of 15. A missing name or
				// artist_name key is only logged, and those texts are left as they were.
				mHolder.title.setText(Util.cutString(name, 15));
				mHolder.desc.setText(artistName);
			} catch (Exception e) {
				e.printStackTrace();
			}
			String temp = "";
			try {
				// A missing "url" key leaves temp as "", which routes the click to the lookup.
				temp = object.getString("url");
			} catch (JSONException e) {
				e.printStackTrace();
			}// get urlstring, if not we need query it from remote server
			if (YYSSDKSongList.instance.isPlaying
					&& YYSSDKSongList.instance.lastPlayInfo.equals(temp.trim())) {
				mHolder.playStatus.setVisibility(View.VISIBLE);
				mHolder.play.setText(context.getString(Res.get().getStringId("yyssdk_music_listen_stop")));
				mHolder.play.setTextColor(Color.WHITE);
				mHolder.play.setBackgroundResource(Res.get().getDrawableId("yyssdk_ibtn_list_trystop"));
				mHolder.play.setShadowLayer(1, 0, -1, Color.BLACK);
			}
			final String urlTmp = temp;
			mHolder.play.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (view.getId() == Res.get().getIdId("item_song_play")) {
						// The loading indicator shown here is hidden in onPrepared inside play,
						// or when the lookup or playback cannot go ahead.
						if (TextUtils.isEmpty(urlTmp) || "null".equals(urlTmp)) {
							try {
								Util.showLoading(context);
								long identity = object.getLong("identity");
								searchUrl(object, identity);
							} catch (JSONException e) {
								e.printStackTrace();
								Util.hideLoading();
							}
						} else {
							play(urlTmp);
						}
					}
				}
			});
		}
		return convertView;
	}

	/**
	 * Same three-way switch as the click handler in the local-music adapter. Idle: prepare and
	 * start urlTmp. Same url playing: stop and clear state. Other url playing: stop, then prepare
	 * urlTmp. The loading indicator shown before preparing is hidden in onPrepared or when
	 * preparation fails to start.
	 */
	void play(final String urlTmp) {
		Uri musicUri = Uri.parse(urlTmp);
		if (!YYSSDKSongList.instance.isPlaying) {// 当前暂停
			try {
				Util.showLoading(context);
				myPlayer.reset();
				myPlayer.setDataSource(context, musicUri);
				myPlayer.prepareAsync();
			} catch (Exception e) {
				e.printStackTrace();
				Util.hideLoading();
			}// 重新播放歌曲

			myPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					// Playback starts first, then the loader is hidden and the state is recorded,
					// so notifyDataSetChanged redraws this row as playing.
					myPlayer.start();
					Util.hideLoading();
					YYSSDKSongList.instance.lastPlayInfo = urlTmp.trim();// 播放了试听保留试听的UrlString
					YYSSDKSongList.instance.isPlaying = true;
					((SongListAdapter) mListView.getAdapter()).notifyDataSetChanged();
				}
			});
		} else if (YYSSDKSongList.instance.isPlaying
				&& YYSSDKSongList.instance.lastPlayInfo.equals(urlTmp.trim())) { // 正在播放同一首歌曲
			myPlayer.stop();// 停止播放
			YYSSDKSongList.instance.isPlaying = false;
			YYSSDKSongList.instance.lastPlayInfo = "";
			((SongListAdapter) mListView.getAdapter()).notifyDataSetChanged();
		} else if (YYSSDKSongList.instance.isPlaying
				&& !YYSSDKSongList.instance.lastPlayInfo.equals(urlTmp.trim())) {// 正在播放别的歌曲
			myPlayer.stop();
			try {
				Util.showLoading(context);
				myPlayer.reset();
				myPlayer.setDataSource(context, musicUri);
				myPlayer.prepareAsync();
			} catch (Exception e) {
				e.printStackTrace();
				Util.hideLoading();
				YYSSDKSongList.instance.isPlaying = false;
				YYSSDKSongList.instance.lastPlayInfo = "";
				((SongListAdapter) mListView.getAdapter()).notifyDataSetChanged();
			}// 重新播放歌曲
			myPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					myPlayer.start();
					Util.hideLoading();
					YYSSDKSongList.instance.lastPlayInfo = urlTmp.trim();// 播放了试听保留试听的UrlString
					YYSSDKSongList.instance.isPlaying = true;
					((SongListAdapter) mListView.getAdapter()).notifyDataSetChanged();
				}
			});
		}
		// Replaced on every call. When a track ends, the state is cleared and all rows are redrawn
		// as idle.
		myPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				YYSSDKSongList.instance.lastPlayInfo = "";
				YYSSDKSongList.instance.isPlaying = false;
				((SongListAdapter) mListView.getAdapter()).notifyDataSetChanged();
			}
		});
	}

	/**
	 * Looks up the stream url by identity. Only a non-empty value other than "null" is stored and
	 * played; otherwise the loading indicator is hidden.
	 */
	void searchUrl(final JSONObject object, long identity) {
		XiamiApi.songInfo(identity, new XiamiApi.XiamiOnlineSongCallback() {
			@Override
			public void onResponse(int status, JSONObject response) {
				if (response != null && response.has("url")) {
					try {
						final String url = response.getString("url");
						if (!TextUtils.isEmpty(url) && !"null".equals(url)) {
							// Storing the url means the next bind captures it, so a later click
							// plays directly without another lookup.
							object.put("url", url);
							// playback has to start on the main thread
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									play(url);
								}
							});
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Reached when the response is null, has no "url", holds an empty or "null" url,
				// or cannot be read. Only the loading indicator is hidden, and the entry stays
				// without a url.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Util.hideLoading();
					}
				});
			}
		});
	}

	/**
	 * Holds the row's views in the convertView tag so rebinding skips findViewById.
	 */
	static class ViewHolder {
		TextView title;
		TextView desc;
		Button play;
		View playStatus;
	}

}
