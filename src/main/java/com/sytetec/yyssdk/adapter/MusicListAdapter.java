/*
 * Binds a list of song JSON objects (name, artist_name, url) to rows that each have a play/stop
 * button, all driving one MediaPlayer that the caller passes in. Playback state is not kept in the
 * adapter. It lives in YYSSDKTag.instance: isPlaying, and lastPlayInfo, which holds the trimmed
 * url of the song being played. getView reads that state to mark the playing row. The click
 * handler and the player callbacks write it, then call notifyDataSetChanged on mListView's adapter
 * so the visible rows are redrawn. Recycled rows are first reset to the idle look and only
 * switched to the stop look when their url matches.
 */
package com.sytetec.yyssdk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.sytetec.yyssdk.common.Res;
import com.sytetec.yyssdk.ui.YYSSDKTag;
import com.sytetec.yyssdk.utils.Util;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MusicListAdapter extends BaseAdapter {
	Context context;
	ListView mListView;
	/**
	 * The constructor replaces this with the caller's list, so the adapter reads that list
	 * directly; getCount reports 0 when it is null.
	 */
	private ArrayList<JSONObject> items = new ArrayList<JSONObject>();
	MediaPlayer myPlayer;

	public MusicListAdapter(Context context, ArrayList<JSONObject> items,ListView mListView,MediaPlayer myPlayer) {
		this.context = context;
		this.items = items;
		this.mListView = mListView;
		this.myPlayer = myPlayer;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position rather than the JSON object.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final JSONObject obj = items.get(position);
		String url = "";
		final String name;
		final String singer;
		ViewHolder holder = null;
		// A recycled view without a tag is inflated afresh, so the cast below only meets views
		// this adapter tagged.
		if (convertView == null || convertView.getTag() == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					Res.get().getLayoutId("yyssdk_item_music"), null);
			holder.title = (TextView) convertView
					.findViewById(Res.get().getIdId("music_list_name"));
			holder.singer = (TextView) convertView
					.findViewById(Res.get().getIdId("music_list_singer"));
			holder.play = (Button) convertView
					.findViewById(Res.get().getIdId("music_list_play"));
			holder.playStatus = convertView
					.findViewById(Res.get().getIdId(
							"music_list_playstatus"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// A recycled row may still show the stop look of the song it displayed before, so it
			// is reset before the match check; without this, two rows could look as if they were
			// playing.
			resetViewHolder(holder);
		}
		if (position < items.size()) {
			try {
				// If name or artist_name is missing, the exception is logged and the row's texts
				// are not set.
				name = obj.getString("name");
				singer = obj.getString("artist_name");
				holder.title.setText(name);
				holder.singer.setText(singer);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			try {
				// A missing url leaves the empty default, which is then parsed as the Uri.
				url = obj.getString("url");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			final Uri uri = Uri.parse(url);
			final String url1 = url;
			// Compares against the trimmed url, the same form stored into lastPlayInfo when
			// playback starts.
			if (YYSSDKTag.instance.isPlaying && YYSSDKTag.instance.lastPlayInfo.equals(url.trim())) {
				holder.playStatus.setVisibility(View.VISIBLE);
				holder.play.setText(context.getString(Res.get().getStringId("yyssdk_music_listen_stop")));
				holder.play.setTextColor(Color.WHITE);
				holder.play.setBackgroundResource(Res.get().getDrawableId("yyssdk_ibtn_list_trystop"));
				holder.play.setShadowLayer(1, 0, -1, Color.BLACK);
			}
			holder.play.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v.getId() == Res.get().getIdId("music_list_play")) {
						if (!YYSSDKTag.instance.isPlaying) {// 歌曲没有播放
							try {
								Util.showLoading(context);
								// reset returns the player to its idle state, where setDataSource
								// is allowed, whatever an earlier song left it in.
								myPlayer.reset();
								myPlayer.setDataSource(context, uri);
								myPlayer.prepareAsync();
							} catch (Exception e) {
								Util.hideLoading();
								e.printStackTrace();
							}
							// The listener is attached after prepareAsync, and state only flips to
							// playing in onPrepared. Until then isPlaying stays false and the row
							// keeps its idle look while the loading indicator shows.
							myPlayer.setOnPreparedListener(new OnPreparedListener() {
								@Override
								public void onPrepared(MediaPlayer mp) {
									Util.hideLoading();
									YYSSDKTag.instance.lastPlayInfo = url1.trim();
									YYSSDKTag.instance.isPlaying = true;
									((MusicListAdapter) mListView.getAdapter()).notifyDataSetChanged();
									myPlayer.start();
								}
							});
						} else if (YYSSDKTag.instance.isPlaying && YYSSDKTag.instance.lastPlayInfo.equals(url1.trim())) {//歌曲在播放, 并且正在播放的是当前歌曲
							// Stops without reset; the next tap goes through the first branch,
							// which resets before loading.
							myPlayer.stop();
							YYSSDKTag.instance.isPlaying = false;
							YYSSDKTag.instance.lastPlayInfo = "";
							((MusicListAdapter) mListView.getAdapter()).notifyDataSetChanged();
						} else if (YYSSDKTag.instance.isPlaying && !YYSSDKTag.instance.lastPlayInfo.equals(url1.trim())) {//歌曲在播放, 但是正在播放的并不是当前歌曲
							// Switching songs: the old one stops, the new one is prepared, and
							// onPrepared below also calls refreshOtherListView with currIndex,
							// which the first branch does not do.
							myPlayer.stop();
							try {
								Util.showLoading(context);
								myPlayer.reset();
								myPlayer.setDataSource(context, uri);
								myPlayer.prepareAsync();
							} catch (Exception e) {
								Util.hideLoading();
								e.printStackTrace();
								// If loading the new song fails, the shared state is cleared so
								// that no row keeps the stop look for a song that will not start.
								YYSSDKTag.instance.isPlaying = false;
								YYSSDKTag.instance.lastPlayInfo = "";
								((MusicListAdapter) mListView.getAdapter()).notifyDataSetChanged();
							}
							myPlayer.setOnPreparedListener(new OnPreparedListener() {
								@Override
								public void onPrepared(MediaPlayer mp) {
									Util.hideLoading();
									YYSSDKTag.instance.lastPlayInfo = url1.trim();
									YYSSDKTag.instance.isPlaying = true;
									((MusicListAdapter) mListView.getAdapter()).notifyDataSetChanged();
									YYSSDKTag.instance.refreshOtherListView(YYSSDKTag.instance.currIndex);
									myPlayer.start();
								}
							});
						}
						// Replaced on every tap, including the stop branch; when a song ends by
						// itself, the shared state is cleared and the list is redrawn.
						myPlayer.setOnCompletionListener(new OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								YYSSDKTag.instance.lastPlayInfo = "";
								YYSSDKTag.instance.isPlaying = false;
								((MusicListAdapter) mListView.getAdapter()).notifyDataSetChanged();
							}
						});
					}
				}
			});
		}
		return convertView;
	}

	/**
	 * Restores the idle look: status view hidden, the listen text in black with a white shadow
	 * below, and the listen background.
	 */
	private void resetViewHolder(ViewHolder holder) {
		holder.playStatus.setVisibility(View.INVISIBLE);
		holder.play.setText(context.getString(Res.get().getStringId("yyssdk_music_listen")));
		holder.play.setTextColor(Color.BLACK);
		holder.play.setBackgroundResource(Res.get().getDrawableId("yyssdk_ibtn_list_trylisten"));
		holder.play.setShadowLayer(1, 0, 1, Color.WHITE);
	}

	/**
	 * Holds the four child views found once at inflation and is stored as the row's tag.
	 */
	static class ViewHolder {
		TextView title;
		TextView singer;
		Button play;
		View playStatus;
	}
}
