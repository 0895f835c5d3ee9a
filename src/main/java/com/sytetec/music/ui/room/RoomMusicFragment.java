/*
 * Drives the room music panel: the previous, play/pause and next buttons, the now-playing text,
 * and a choice between an empty layout and a filled one. What the panel shows comes from
 * RoomManager's current room, and it is recomputed on resume and whenever a playlist broadcast
 * arrives for that room. Control taps send RoomManager requests whose callbacks show a toast on
 * failure. The add and manage taps flag the host Room activity as temporarily left and then open
 * RoomMusicList. The receiver is registered in onCreateView and unregistered in onDestroyView, so
 * each view gets exactly one registration.
 */
package com.sytetec.music.ui.room;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytetec.music.App;
import com.sytetec.music.R;
import com.sytetec.music.api.EventTracker;
import com.sytetec.music.api.RoomManager;
import com.sytetec.music.api.RoomMusicManager;
import com.sytetec.music.api.UriRouter;
import com.sytetec.music.ui.Room;
import com.sytetec.music.ui.RoomMusicList;

import java.util.HashMap;

public class RoomMusicFragment extends BaseRoomFragment implements
		View.OnClickListener {

	TextView playingTextView;

	Button manageButton;
	
	View prevButton;
	View controlLayout;
	ImageView controlIcon;
	View nextButton;
	View rootView;
	TextView playingTitleView;
	View infoView;
	TextView xiamiTipsView;
	/**
	 * emptyLayout and enoughLayout are shown one at a time; the hidden one is INVISIBLE, so it
	 * still takes up its space.
	 */
	LinearLayout emptyLayout;
	LinearLayout enoughLayout;
	RelativeLayout addMusicLayout;
	/**
	 * Non-null only while registered, and cleared on unregister so it is never unregistered twice.
	 */
	private PlaylistReceiver playListReceiver;
	
	/**
	 * Listens for playlist operations and playlist-loaded broadcasts. It is registered on the
	 * application context, and is unregistered when this fragment's view is destroyed.
	 */
	private void registerPlaylistReceiver() {
		// 注册自定义动作（receiver所在action）的receiver
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sytetec.music.br.opplaylist");
        filter.addAction(RoomMusicManager.ACTION_GOT_PLAYLIST);
        playListReceiver = new PlaylistReceiver();
        // Registered on the application context, so it outlives the activity until onDestroyView
        // removes it.
        App.getApp().registerReceiver(playListReceiver, filter);
	}

	public RoomMusicFragment() {

	}

	class PlaylistReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Playlist-operation broadcast: it is ignored when there is no current room or when
			// room_id is missing or differs from the room's getTrackId().
			if (intent.getAction().equals("com.sytetec.music.br.opplaylist")) {
				String roomID = intent.getStringExtra("room_id");
				String operation = intent.getStringExtra("operation");
				if (RoomManager.getInstance().getRoom() == null) {
					return;
				}
				if (roomID == null
						|| !roomID.equals(RoomManager.getInstance().getRoom()
								.getTrackId())) {
					return;
				}
				// Operation "0" always shows the filled panel with the pause icon. Any other value
				// shows the play icon if the playlist has tracks, or the empty panel if it has
				// none.
				if (Integer.parseInt(operation) == 0) {
					setEmptyState(false);
					showPauseIcon();
				} else {
					if (RoomManager.getInstance().getRoom()
							.getPlayList().size() > 0) {
						setEmptyState(false);
						showPlayIcon();
					} else {
						setEmptyState(true);
					}
				}
			} else if (RoomMusicManager.ACTION_GOT_PLAYLIST.equals(intent
					.getAction())) {
				String roomID = intent.getStringExtra("room_id");
				if (RoomManager.getInstance().getRoom() == null) {
					return;
				}
				if (roomID == null
						|| !roomID.equals(RoomManager.getInstance().getRoom()
								.getTrackId())) {
					return;
				}
				// Same three-way choice as onResume: a non-empty playlist with isShuffle true
				// shows the pause icon, a non-empty playlist with isShuffle false shows the play
				// icon, and an empty playlist shows the empty panel.
				if (RoomManager.getInstance().getRoom().isShuffle()
						&& RoomManager.getInstance().getRoom()
								.getPlayList().size() > 0) {
					setEmptyState(false);
					showPauseIcon();
				} else if (!RoomManager.getInstance().getRoom().isShuffle()
						&& RoomManager.getInstance().getRoom()
								.getPlayList().size() > 0) {
					setEmptyState(false);
					showPlayIcon();
				} else {
					setEmptyState(true);
				}
			}
		}
	}

	void showPauseIcon() {
		controlIcon.setImageResource(R.drawable.icon_music_pause);
		updateTitle();
	}
	
	/**
	 * true shows the empty panel and false shows the filled one; the other layout becomes
	 * INVISIBLE.
	 */
	void setEmptyState(boolean empty) {
		if (empty) {
			emptyLayout.setVisibility(View.VISIBLE);
			enoughLayout.setVisibility(View.INVISIBLE);
		} else {
			enoughLayout.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Back to the empty panel, when the music page is taken away; before the view exists there is
	 * nothing to reset.
	 */
	public void reset() {
		if (emptyLayout != null) {
			setEmptyState(true);
		}
	}

	void showPlayIcon() {
		controlIcon.setImageResource(R.drawable.icon_music_play);
		updateTitle();
	}
	
	/**
	 * Needs a current room whose playlist has a current entity. With title "A" and desc "B" the
	 * text reads "A - B".
	 */
	void updateTitle(){
		playingTitleView.setText(R.string.room_music_play_title);
		HashMap<String, String> info = RoomManager.getInstance().getRoom().getPlayList().getCurrentPlayEntity().getInfo();
		playingTextView.setText((String)(info.get("title"))+" - "+info.get("desc"));
		infoView.setVisibility(View.VISIBLE);
	}

	public void play() {
		// The request goes through fetchRoomMessages, and its result arrives in PlayCallback.
		RoomManager.getInstance().fetchRoomMessages(
				new PlayCallback(this));
	}
	
	public void pause() {
		// The request goes through fetchUnread, and its result arrives in PauseCallback.
		RoomManager.getInstance().fetchUnread(
				new PauseCallback(this));
	}

	void playPrevious() {
		// The request goes through fetchBlocked, and its result arrives in PlayPreviousCallback.
		RoomManager.getInstance().fetchBlocked(
				new PlayPreviousCallback(this));
	}

	void playNext() {
		// The request goes through fetchOnline, and its result arrives in PlayNextCallback.
		RoomManager.getInstance().fetchOnline(
				new PlayNextCallback(this));
	}

	@Override
	public void onClick(View button) {
		Intent intent = null;
		switch (button.getId()) {
		case R.id.btn_add_music:
			((Room)getActivity()).setTemporaryLeave(true);
			intent = new Intent(getActivity(), RoomMusicList.class);
			// fastAddMusic marks this launch as coming from the add button, while the manage
			// button starts the same screen without it.
			intent.putExtra("fastAddMusic", true);
			UriRouter.getInstance().startActivity(getActivity(), intent);
			break;
		case R.id.layout_music_pre:
			playPrevious();
			break;
		case R.id.layout_music_control:
			// With no current room the tap does nothing, and no event is tracked.
			if (RoomManager.getInstance().getRoom() == null) {
				break;
			}
			// isShuffle true makes this tap a pause, matching the pause icon that onResume shows
			// in that state; otherwise it is a play. The event is tracked before the request is
			// sent.
			if (RoomManager.getInstance().getRoom().isShuffle()) {
				EventTracker.getInstance().trackRoomMusicControl("pause");
				pause();
			} else {
				EventTracker.getInstance().trackRoomMusicControl("play");
				play();
			}
			break;
		case R.id.layout_music_next:
			playNext();
			break;
		case R.id.btn_music_manager:
			((Room)getActivity()).setTemporaryLeave(true);
			intent = new Intent(getActivity(), RoomMusicList.class);
			UriRouter.getInstance().startActivity(getActivity(), intent);
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent; every findViewById below assumes the view_room_music layout
		// holds these ids.
		View view = inflater.inflate(R.layout.view_room_music, null);
		prevButton = (View) view.findViewById(R.id.layout_music_pre);
		controlLayout = (View) view.findViewById(R.id.layout_music_control);
		nextButton = (View) view.findViewById(R.id.layout_music_next);
		infoView = (View) view.findViewById(R.id.view_music_info);
		manageButton = (Button) view.findViewById(R.id.btn_music_manager);
		rootView = view;
		
		controlIcon = (ImageView)view.findViewById(R.id.iv_music_control);
		playingTextView = (TextView)view.findViewById(R.id.tv_playing_text);
		playingTitleView = (TextView)view.findViewById(R.id.tv_playing_title);
		xiamiTipsView = (TextView)view.findViewById(R.id.tv_xiami_support_tips);
		emptyLayout = (LinearLayout)view.findViewById(R.id.layout_music_empty);
		enoughLayout = (LinearLayout)view.findViewById(R.id.layout_music_enough);
		addMusicLayout = (RelativeLayout)view.findViewById(R.id.btn_add_music);

		manageButton.setOnClickListener(this);
		prevButton.setOnClickListener(this);
		controlLayout.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		addMusicLayout.setOnClickListener(this);

		// Registered on each view creation, which pairs with the unregister in onDestroyView.
		registerPlaylistReceiver();
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The null check and the reset make a second onDestroyView harmless, since unregistering
		// an unknown receiver throws IllegalArgumentException.
		if (playListReceiver != null) {
			App.getApp().unregisterReceiver(playListReceiver);
			playListReceiver = null;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Without a current room the panel keeps its previous state.
		if (RoomManager.getInstance().getRoom() == null) {
			return;
		}
		// For example, isShuffle false with three tracks gives the filled panel with the play
		// icon, and any empty playlist gives the empty panel.
		if (RoomManager.getInstance().getRoom().isShuffle()
				&& RoomManager.getInstance().getRoom()
						.getPlayList().size() > 0) {
			setEmptyState(false);
			showPauseIcon();
		} else if (!RoomManager.getInstance().getRoom().isShuffle()
				&& RoomManager.getInstance().getRoom()
						.getPlayList().size() > 0) {
			setEmptyState(false);
			showPlayIcon();
		} else {
			setEmptyState(true);
		}
	}

}
