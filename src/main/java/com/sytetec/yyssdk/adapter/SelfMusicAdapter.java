/*
 * Loads the device's .mp3 tracks from the external audio media store and shows them in a ListView,
 * each row with a try-listen button. All rows share the one MediaPlayer passed in, and playback
 * state lives in YYSSDKTag.instance: isPlaying plus lastPlayInfo (the trimmed file path of the
 * track playing). Button clicks read and update that state, and getView reads it to mark the
 * playing row. Tapping a row itself returns that track as a JSON string in the activity result and
 * finishes the activity. The constructor registers the adapter as the list's item-click listener.
 */
package com.sytetec.yyssdk.adapter;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.sytetec.yyssdk.common.Res;
import com.sytetec.yyssdk.model.SelfMusicInfo;
import com.sytetec.yyssdk.ui.YYSSDKTag;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SelfMusicAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

	private Context context;
	private List<SelfMusicInfo> musicList;
	private ContentResolver cr;
	ListView mListView;
	MediaPlayer myPlayer;
	/**
	 * Upper bound on the rows getCount reports. The default shows at most 20 tracks even when more
	 * were found.
	 */
	public int count = 20;

	public SelfMusicAdapter(Context context, ListView mListView,
			MediaPlayer myPlayer) {
		Cursor cur = null;
		try {
			this.context = context;
			this.mListView = mListView;
			this.myPlayer = myPlayer;
			mListView.setOnItemClickListener(this);
			cr = context.getContentResolver();
			musicList = new ArrayList<SelfMusicInfo>();
			String[] mediaColumns = new String[] { MediaStore.Audio.Media.DISPLAY_NAME,
					MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST,
					MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE,
					MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DATA };
			// The seven projected columns are read back by position in this order: name, album,
			// artist, duration, size, album id, data. Reordering mediaColumns would shift every
			// getString and getInt index below.
			cur = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					mediaColumns, null, null, null);
			if (cur != null) {
				cur.moveToFirst();
				// indices of the listed mp3 files start at 1
				int index = 1;
				// Every cursor row is visited, but only names ending in lowercase ".mp3" become
				// list entries. Any exception stops the scan and keeps the entries added so far,
				// and the cursor is closed in finally either way.
				for (int i = 0; i < cur.getCount(); i++) {
					if ((cur.getString(0) != null) && (cur.getString(0).endsWith(".mp3"))) {
						SelfMusicInfo info = new SelfMusicInfo();
						// Cuts the name at its last ".mp3". For example, "a.mp3.mp3" becomes
						// "a.mp3" and "song.mp3" becomes "song".
						String name = cur.getString(0).substring(0,cur.getString(0).lastIndexOf(".mp3"));
						info.setMusicIndex(index++);
						info.setMusicName(name);
						info.setMusicAlubm(cur.getString(1));
						info.setMusicSinger(cur.getString(2));
						info.setMusicTime(cur.getInt(3));
						info.setMusicSize(cur.getInt(4));
						info.setMusicId(cur.getInt(5));
						info.setMusicPath(cur.getString(6));
						musicList.add(info);
					}
					// Runs for skipped rows too, so the cursor advances once per loop pass.
					cur.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null)
				cur.close();
		}
	}

	/**
	 * Returns a recycled row to the idle "listen" look, so a row that showed the playing state for
	 * an earlier track does not keep it. getView re-applies the playing look afterwards when it
	 * matches.
	 */
	private void resetViewHolder(ViewHolder holder) {
		holder.playStatus.setVisibility(View.INVISIBLE);
		holder.play.setText(context.getString(Res.get().getStringId("yyssdk_music_listen")));
		holder.play.setTextColor(Color.BLACK);
		holder.play.setBackgroundResource(Res.get().getDrawableId("yyssdk_ibtn_list_trylisten"));
		holder.play.setShadowLayer(1, 0, 1, Color.WHITE);
	}

	@Override
	public int getCount() {
		// Returns the smaller of count and the list size. For example, with count 20, 35 tracks
		// give 20 and 12 tracks give 12.
		return count >= musicList.size() ? musicList == null ? 0 : musicList
				.size() : count;
	}

	@Override
	public Object getItem(int position) {
		return musicList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final SelfMusicInfo info = musicList.get(position);
		ViewHolder mHolder = null;
		// A recycled view without a ViewHolder tag is inflated anew instead of being cast.
		if (convertView == null || convertView.getTag() == null) {
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					Res.get().getLayoutId("yyssdk_item_selfmusic"), null);
			mHolder.title = (TextView) convertView
					.findViewById(Res.get().getIdId("self_list_name"));
			mHolder.singer = (TextView) convertView
					.findViewById(Res.get().getIdId("self_list_singer"));
			mHolder.play = (Button) convertView
					.findViewById(Res.get().getIdId("self_list_play"));
			mHolder.playStatus = convertView
					.findViewById(Res.get().getIdId("self_list_playstatus"));
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
			resetViewHolder(mHolder);
		}
		if (position < musicList.size()) {
			if (YYSSDKTag.instance.isPlaying
					&& YYSSDKTag.instance.lastPlayInfo.equals(info.getMusicPath().trim())) {
				mHolder.playStatus.setVisibility(View.VISIBLE);
				mHolder.play.setText(context.getString(Res.get().getStringId("yyssdk_music_listen_stop")));
				mHolder.play.setTextColor(Color.WHITE);
				mHolder.play.setBackgroundResource(Res.get().getDrawableId("yyssdk_ibtn_list_trystop"));
				mHolder.play.setShadowLayer(1, 0, -1, Color.BLACK);
			}
			String musicName = info.getMusicName();
			String musicSinger = info.getMusicSinger();
			// An artist containing the unknown-artist string is shown with the localized
			// replacement text instead.
			if (musicSinger.contains(context.getString(Res.get().getStringId("yyssdk_tip_unknow")))) {
				musicSinger = context.getString(Res.get().getStringId("yyssdk_tip_unknow_zh"));
			}
			mHolder.title.setText(musicName);
			mHolder.singer.setText(musicSinger);
			final ViewHolder mViewHolder = mHolder;
			// The listener is set again on every bind, so it always captures the info of the track
			// currently shown in this row.
			mViewHolder.play.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (view.getId() == Res.get().getIdId("self_list_play")) {
						// Three cases: nothing is playing, so start this track; this track is
						// playing, so stop it; another track is playing, so switch to this one.
						if (!YYSSDKTag.instance.isPlaying) {// 当前暂停
							try {
								myPlayer.reset();
								myPlayer.setDataSource(info.getMusicPath());
								myPlayer.prepareAsync();
							} catch (Exception e) {
								e.printStackTrace();
							}// 重新播放歌曲

							// Shared state changes only in onPrepared. Until preparation finishes,
							// the row still shows the idle look.
							myPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
								@Override
								public void onPrepared(MediaPlayer mp) {
									YYSSDKTag.instance.lastPlayInfo = info.getMusicPath().trim();// 播放了试听保留试听的UrlString
									YYSSDKTag.instance.isPlaying = true;
									((SelfMusicAdapter) mListView.getAdapter())
											.notifyDataSetChanged();
									myPlayer.start();
								}
							});
						} else if (YYSSDKTag.instance.isPlaying
								&& YYSSDKTag.instance.lastPlayInfo.equals(info
										.getMusicPath().trim())) { // 正在播放同一首歌曲
							myPlayer.stop();// 停止播放
							YYSSDKTag.instance.isPlaying = false;
							YYSSDKTag.instance.lastPlayInfo = "";
							((SelfMusicAdapter) mListView.getAdapter())
									.notifyDataSetChanged();
						} else if (YYSSDKTag.instance.isPlaying
								&& !YYSSDKTag.instance.lastPlayInfo.equals(info
										.getMusicPath().trim())) {// 正在播放别的歌曲
							myPlayer.stop();
							try {
								myPlayer.reset();
								myPlayer.setDataSource(info.getMusicPath());
								myPlayer.prepareAsync();
							} catch (Exception e) {
								e.printStackTrace();
								YYSSDKTag.instance.isPlaying = false;
								YYSSDKTag.instance.lastPlayInfo = "";
								((SelfMusicAdapter) mListView.getAdapter())
										.notifyDataSetChanged();
							}// 重新播放歌曲
							myPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
								@Override
								public void onPrepared(MediaPlayer mp) {
									YYSSDKTag.instance.lastPlayInfo = info.getMusicPath().trim();// 播放了试听保留试听的UrlString
									YYSSDKTag.instance.isPlaying = true;
									((SelfMusicAdapter) mListView.getAdapter())
											.notifyDataSetChanged();
									YYSSDKTag.instance.refreshOtherListView(YYSSDKTag.instance.currIndex);
									myPlayer.start();
								}
							});
						}
						// Set on every click, after whichever branch ran. When a track ends, the
						// shared state is cleared and the list is redrawn, so no row stays marked
						// as playing.
						myPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								YYSSDKTag.instance.lastPlayInfo = "";
								YYSSDKTag.instance.isPlaying = false;
								((SelfMusicAdapter) mListView.getAdapter()).notifyDataSetChanged();
							}
						});
					}
				}
			});
		}
		return convertView;
	}

	/**
	 * Sends name, artist_name, empty cover fields and the local file path as url, with result code
	 * 100. The context must be an Activity; otherwise the cast throws, and only JSONException is
	 * caught.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			SelfMusicInfo info = musicList.get(position);
			JSONObject result = new JSONObject();
			result.put("name", info.getMusicName());
			result.put("artist_name", info.getMusicSinger());
			result.put("cover", "");
			result.put("cover_l", "");
			result.put("cover_s", "");
			result.put("url", info.getMusicPath());
			Intent data = new Intent();
			data.putExtra("music", result.toString());
			((Activity) context).setResult(100, data);
			((Activity) context).finish();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Caches the row's views in the convertView tag so rebinding skips findViewById.
	 */
	static class ViewHolder {
		TextView title;
		TextView singer;
		Button play;
		View playStatus;
	}

}
