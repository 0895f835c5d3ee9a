/*
 * Lists songs held as JSON objects with id, name and artist, optionally with remove buttons.
 * getView recycles rows through a view holder kept in each row's tag; the holder inflates once and
 * then rebinds. Remove clicks pass the row position to the RemoveListener set by the caller. A row
 * is marked as playing when the room's current play entity has the same id.
 */
package com.sytetec.music.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytetec.music.R;
import com.sytetec.music.api.RoomManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MusicListEditAdapter extends BaseAdapter {

	/**
	 * The constructor replaces this with the caller's list itself, not a copy.
	 */
	private List<JSONObject> musicList = new ArrayList<JSONObject>();

	private RemoveListener removeListener;

	private boolean editable = false;

	private Context context;

	public MusicListEditAdapter(Context context, List<JSONObject> musicList,
			boolean editable) {
		this.context = context;
		this.musicList = musicList;
		this.editable = editable;
	}

	/**
	 * Does nothing when no listener is set.
	 */
	void notifyRemove(int position) {
		if (this.removeListener != null) {
			removeListener.onRemove(position);
		}
	}

	public void setRemoveListener(RemoveListener removeListener) {
		this.removeListener = removeListener;
	}

	public interface RemoveListener {
		void onRemove(int position);
	}

	class MusicListEditViewHolder {

		View rootView;
		boolean initialized;

		ImageView playingIcon;

		TextView nameView;

		TextView artistView;

		ImageView removeIcon;

		int position;

		void bind(final int position) {
			if (!initialized) {
				initialized = true;

				this.position = position;

				rootView = LayoutInflater.from(context).inflate(
						R.layout.item_room_musiclist_edit, null);

				playingIcon = (ImageView) rootView
						.findViewById(R.id.iv_musiclist_playing);
				nameView = (TextView) rootView
						.findViewById(R.id.tv_musiclist_name);
				artistView = (TextView) rootView
						.findViewById(R.id.tv_musiclist_artist);
				removeIcon = (ImageView) rootView
						.findViewById(R.id.click_remove);

			} else {
				// A recycled holder first clears the playing marker and grey icon left by its
				// previous item, before the checks below may set them again.
				resetRemoveIcon();
			}

			// Read-only lists hide both the remove button and the drag handle.
			if (!editable) {
				rootView.findViewById(R.id.click_remove)
						.setVisibility(View.GONE);
				rootView.findViewById(R.id.drag_handle).setVisibility(View.GONE);
			}

			JSONObject music = musicList.get(position);

			// getString throws when a key is missing; the catch only logs, so the name and artist
			// texts then stay as they were.
			try {
				String musicId = music.getString("id");
				String musicName = music.getString("name");
				String musicArtist = music.getString("artist");

				// 当前item为正在播放的歌曲
				if (RoomManager.getInstance().getRoom() != null
						&& RoomManager.getInstance().getRoom().isShuffle()
						&& musicId.equals(RoomManager.getInstance().getRoom()
								.getPlayList().getCurrentPlayEntity().getInfo()
								.get("id"))) {
					// The playing song also gets the grey delete icon instead of icon_delete.
					playingIcon.setVisibility(View.VISIBLE);
					removeIcon
							.setImageResource(R.drawable.icon_circle_deletegrey);
				}

				nameView.setText(musicName);
				artistView.setText(musicArtist);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The listener captures this call's position, and each rebind replaces it, so a
			// recycled row reports its current index.
			if (editable) {
				rootView.findViewById(R.id.click_remove)
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								notifyRemove(position);
							}
						});
			}
		}

		private void resetRemoveIcon() {
			playingIcon.setVisibility(View.GONE);
			removeIcon.setImageResource(R.drawable.icon_delete);
		}
	}

	@Override
	public int getCount() {
		return musicList == null ? 0 : musicList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the index, not the song object.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MusicListEditViewHolder viewHolder = null;
		if (convertView == null || convertView.getTag() == null) {
			viewHolder = new MusicListEditViewHolder();
		} else {
			viewHolder = (MusicListEditViewHolder) convertView.getTag();
		}
		viewHolder.bind(position);
		// Tagging the root lets a later getView find this holder in convertView.
		viewHolder.rootView.setTag(viewHolder);
		return viewHolder.rootView;
	}
}
