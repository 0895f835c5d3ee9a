/*
 * Shows search results as rows with a play/stop button, using the caller's MediaPlayer and
 * playback state kept in YYSSDKSearch.instance (isPlaying, and lastPlayInfo as a trimmed url). A
 * tap plays straight away when the result already has a url. Otherwise delivery fetches song info
 * through XiamiApi.songInfo and passes the response to getUrlPlay, which chooses start, stop or
 * switch the same way for both paths. The row marked as playing is chosen by songIdTmp, the
 * song_id last tapped, while start/stop decisions compare urls. Player callbacks redraw the list
 * through mListView's adapter.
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

import com.sytetec.yyssdk.api.XiamiApi;
import com.sytetec.yyssdk.api.XiamiApi.XiamiOnlineSongCallback;
import com.sytetec.yyssdk.common.Res;
import com.sytetec.yyssdk.ui.YYSSDKSearch;
import com.sytetec.yyssdk.utils.Util;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchAdapter extends BaseAdapter {

	Context context;
	ListView mListView;
	/**
	 * The constructor replaces this with the caller's list; getCount calls size on it directly.
	 */
	private List<JSONObject> items = new ArrayList<JSONObject>();
	/**
	 * Set to the song_id of each tapped found song after the request is issued; delivery puts back
	 * the earlier value if its lookup returns null. For example, tapping song 7 after song 3 makes
	 * delivery save "3" before this becomes "7", and a null response restores "3".
	 */
	String songIdTmp;
	MediaPlayer myPlayer;

	public SearchAdapter(Context context, List<JSONObject> items,
			ListView mListView, MediaPlayer myPlayer) {
		this.context = context;
		this.items = items;
		this.mListView = mListView;
		this.myPlayer = myPlayer;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the JSON object itself, which onClick and getUrlPlay also read from.
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		String songId = "";
		String title = "";
		String desc = "";

		ViewHolder holder = null;
		if (convertView == null || convertView.getTag() == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					Res.get().getLayoutId("yyssdk_item_search"), null);
			holder.title = (TextView) convertView
					.findViewById(Res.get().getIdId("item_search_title"));
			holder.desc = (TextView) convertView
					.findViewById(Res.get().getIdId("item_search_description"));
			holder.play = (Button) convertView
					.findViewById(Res.get().getIdId("item_search_play"));
			holder.playStatus = (View) convertView.findViewById(Res.get()
					.getIdId("item_search_playstatus"));
			holder.source = (TextView) convertView.findViewById(Res.get()
					.getIdId("item_search_source"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			resetViewHolder(holder);
		}

		if (position < items.size()) {
			final JSONObject object = items.get(position);
			try {
				// A missing or non-integer song_id leaves songId empty, which skips the
				// playing-row check below.
				songId = object.getInt("song_id") + "";
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (YYSSDKSearch.instance.isPlaying && !songId.equals("")) {
				// The playing mark follows the last tapped song_id, not the url in lastPlayInfo.
				if (songIdTmp.equals(songId)) {
					holder.playStatus.setVisibility(View.VISIBLE);
					holder.play.setText(context
							.getString(Res
									.get()
									.getStringId(
											"yyssdk_music_listen_stop")));
					holder.play.setTextColor(Color.WHITE);
					holder.play
							.setBackgroundResource(Res
									.get()
									.getDrawableId(
											"yyssdk_ibtn_list_trystop"));
					holder.play.setShadowLayer(1, 0, -1, Color.BLACK);
					// The source label only appears on the playing row; resetViewHolder hides it
					// with GONE.
					holder.source.setVisibility(View.VISIBLE);
				}
			}

			try {
				// For a not-found result the tap is also ignored, because the click handler checks
				// the same -1 value.
				if (object.getInt("song_id") == -1) {// 歌曲没有找到
					holder.title.setText(context
							.getString(Res
									.get()
									.getStringId(
											"yyssdk_music_not_found")));
					holder.desc.setVisibility(View.INVISIBLE);
				} else {
					// Both names are URL-decoded as UTF-8. A missing key or a decoding failure is
					// caught by the broad catch below and leaves the texts unset. The title goes
					// through Util.cutString with 15 before display.
					title = URLDecoder.decode(object.getString("song_name"), "UTF-8");
					desc = URLDecoder.decode(object.getString("artist_name"), "UTF-8");
					
					holder.title.setText(Util.cutString(title,15));
					holder.desc.setText(desc);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}

			holder.play.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v.getId() == Res.get().getIdId("item_search_play")) {

						try {
							if (object.getInt("song_id") != -1) {
								// Shown before either path; getUrlPlay hides it on prepare, on
								// failure, or when stopping, and delivery hides it on a null
								// response.
								Util.showLoading(context);
								if (object.has("url")
										&& object.get("url") != null) {
									getUrlPlay(object);// 已经获得了歌曲Play.url，直接播放
								} else {
									delivery(object);// 去服务器获取url,然后播放
								}
								// Runs after delivery has started its request, so delivery has
								// already captured the previous id.
								songIdTmp = object.get("song_id") + "";
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}
			});
		}
		return convertView;
	}

	/**
	 * Looks up song info by song_id and plays the url in the response. On a null response nothing
	 * plays: the loading indicator is hidden and the previously tapped row is restored.
	 */
	final void delivery(final JSONObject object) {
		// Captured before the click handler overwrites songIdTmp, so it holds the id of the
		// previously tapped row.
		final String lastSongId = songIdTmp;
		try {
			XiamiApi.songInfo(object.getLong("song_id"),
					new XiamiOnlineSongCallback() {
						@Override
						public void onResponse(
								int statusCode,
								org.json.JSONObject response) {
							// A null response leaves the player and YYSSDKSearch state untouched.
							if (response != null) {
								getUrlPlay(response);
							} else {
								Util.hideLoading();
								songIdTmp = lastSongId;
							}
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Works only from the url of object, which may be the search result or the songInfo response.
	 * It starts playback when nothing is playing, stops when this url is the one playing, and
	 * otherwise switches to it. Tapping a playing row therefore stops it.
	 */
	final void getUrlPlay(final JSONObject object) {
		String url = "";
		final Uri uri;
		try {
			url = object.getString("url");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		uri = Uri.parse(url);
		final String str = url;
		if (!YYSSDKSearch.instance.isPlaying) {
			try {
				myPlayer.reset();
				myPlayer.setDataSource(context, uri);
				myPlayer.prepareAsync();
			} catch (Exception e) {
				e.printStackTrace();
				Util.hideLoading();
			}
			myPlayer.setOnPreparedListener(new OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					// Starts before flipping state; the redraw then marks the row whose song_id
					// equals songIdTmp.
					myPlayer.start();
					Util.hideLoading();
					YYSSDKSearch.instance.lastPlayInfo = str.trim();
					YYSSDKSearch.instance.isPlaying = true;
					((SearchAdapter) mListView.getAdapter())
							.notifyDataSetChanged();
				}
			});
		} else if (YYSSDKSearch.instance.isPlaying && YYSSDKSearch.instance.lastPlayInfo.equals(str.trim())) {
			// No preparation follows here, so the loading indicator is hidden at once.
			Util.hideLoading();
			myPlayer.stop();
			YYSSDKSearch.instance.isPlaying = false;
			YYSSDKSearch.instance.lastPlayInfo = "";
			((SearchAdapter) mListView.getAdapter()).notifyDataSetChanged();
		} else if (YYSSDKSearch.instance.isPlaying && !YYSSDKSearch.instance.lastPlayInfo.equals(str.trim())) {
			// Switch branch: stop, then reset into the idle state before loading the new url.
			myPlayer.stop();
			try {
				myPlayer.reset();
				myPlayer.setDataSource(context, uri);
				myPlayer.prepareAsync();
			} catch (Exception e) {
				e.printStackTrace();
				Util.hideLoading();
				// On failure the state is cleared, so the redraw shows no row as playing.
				YYSSDKSearch.instance.isPlaying = false;
				YYSSDKSearch.instance.lastPlayInfo = "";
				((SearchAdapter) mListView.getAdapter()).notifyDataSetChanged();
			}
			myPlayer.setOnPreparedListener(new OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					myPlayer.start();
					Util.hideLoading();
					YYSSDKSearch.instance.lastPlayInfo = str.trim();
					YYSSDKSearch.instance.isPlaying = true;
					((SearchAdapter) mListView.getAdapter())
							.notifyDataSetChanged();
				}
			});
		}
		// Replaced on every call; natural completion clears the shared state and redraws.
		myPlayer.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				YYSSDKSearch.instance.lastPlayInfo = "";
				YYSSDKSearch.instance.isPlaying = false;
				((SearchAdapter) mListView.getAdapter())
						.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Puts a recycled row back to its idle look before getView decides whether it is the playing
	 * row.
	 */
	private void resetViewHolder(ViewHolder holder) {
		holder.playStatus.setVisibility(View.INVISIBLE);
		holder.play.setText(context.getString(Res.get().getStringId(
				"yyssdk_music_listen")));
		holder.play.setTextColor(Color.BLACK);
		holder.play.setBackgroundResource(Res.get().getDrawableId(
				"yyssdk_ibtn_list_trylisten"));
		holder.play.setShadowLayer(1, 0, 1, Color.WHITE);
		// GONE, unlike INVISIBLE, also frees the label's space in the row layout.
		holder.source.setVisibility(View.GONE);
	}

	/**
	 * Holds the five child views found at inflation and is kept as the row's tag.
	 */
	static class ViewHolder {
		TextView title;
		TextView desc;
		Button play;
		View playStatus;
		TextView source;
	}


}
