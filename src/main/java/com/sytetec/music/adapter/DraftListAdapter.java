/*
 * Lists local recording drafts and lets the user preview each draft's audio and start or pause its
 * upload. The adapter shares one MediaPlayer across all rows. playingId holds the id of the draft
 * being played, and holders maps draft ids to the holder last bound to them, so the right row's
 * play button can be toggled. Playback starts in play(); PlaybackPreparedListener then starts the
 * player, and the completion and error listeners call stopPlayback. Each row holder owns an
 * UploadProgressListener registered with UploadManager2, which removes a finished draft from the
 * list and notifies OnDraftRemovedListener.
 */
package com.sytetec.music.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.sytetec.music.R;
import com.sytetec.music.api.EventTracker;
import com.sytetec.music.api.UploadManager2;
import com.sytetec.music.api.UserManager;
import com.sytetec.music.model.TopicDraft;
import com.sytetec.utils.format.TimeUtil;
import com.sytetec.utils.image.ImageUtil;
import com.sytetec.widget.numberprogressbar.NumberProgressBar;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DraftListAdapter extends BaseAdapter {

	Context context;

	List<TopicDraft> drafts;

	/**
	 * Updated on every bind and read only to toggle the control button of the draft being played.
	 */
	Map<Integer, DraftViewHolder> holders;

	JSONObject user;

	OnDraftRemovedListener listener;

	MediaPlayer player;

	/**
	 * Id of the draft whose audio is loaded; stopPlayback resets it to 0.
	 */
	int playingId;

	/**
	 * Clears the current row's play button before releasing the player. When no player exists, it
	 * only resets playingId.
	 */
	public void stopPlayback() {
		if (holders.containsKey(playingId)) {
			DraftViewHolder holder = holders.get(playingId);
			if (holder != null) {
				holder.controlButton.setSelected(false);
			}
		}
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
		playingId = 0;
	}

	/**
	 * Releases a player whose setup threw, without calling stop on it. It then nulls the field, so
	 * the stopPlayback that follows only resets the button and playingId.
	 */
	private void releaseFailedPlayer() {
		if (player != null) {
			player.release();
			player = null;
		}
		stopPlayback();
	}

	public DraftListAdapter(Context context, List<TopicDraft> drafts) {
		this.context = context;
		this.drafts = drafts;
		user = UserManager.getInstance().getUserInfo();
		holders = new HashMap<Integer, DraftListAdapter.DraftViewHolder>();
	}

	public void setListener(OnDraftRemovedListener listener) {
		this.listener = listener;
	}

	/**
	 * Drafts whose topic has "sound_name" are never played. For the others, the "audio" value
	 * becomes the data source, and a missing key leaves the URL empty so nothing starts.
	 */
	void play(TopicDraft draft) {
		// Stops any earlier preview first, so only one player exists at a time.
		stopPlayback();
		JSONObject topic = draft.getTopic();
		if (!topic.has("sound_name")) {
			String url = "";
			try {
				url = topic.getString("audio");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (!TextUtils.isEmpty(url)) {
				// playingId and the selected button are set before preparation, so the row shows
				// as playing while the source loads.
				playingId = draft.getId();
				if (holders.containsKey(playingId)) {
					DraftViewHolder holder = holders.get(playingId);
					if (holder != null) {
						holder.controlButton.setSelected(true);
					}
				}
				player = new MediaPlayer();
				try {
					player.setDataSource(url);
					player.setOnCompletionListener(new PlaybackCompletionListener(
							this));
					player.setOnErrorListener(new PlaybackErrorListener(this));
					player.setOnPreparedListener(new PlaybackPreparedListener(
							this));
					player.prepare();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					releaseFailedPlayer();
				} catch (SecurityException e) {
					e.printStackTrace();
					releaseFailedPlayer();
				} catch (IllegalStateException e) {
					e.printStackTrace();
					releaseFailedPlayer();
				} catch (IOException e) {
					e.printStackTrace();
					releaseFailedPlayer();
				}
			}
		}
	}

	/**
	 * Stops only when this draft is the one currently playing; playback of any other draft
	 * continues.
	 */
	public void stopIfPlaying(TopicDraft draft) {
		if (draft != null && player != null && player.isPlaying()) {
			if (draft.getId() == playingId) {
				stopPlayback();
			}
		}
	}

	@Override
	public int getCount() {
		return drafts == null ? 0 : drafts.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the draft.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DraftViewHolder holder;
		// Reuses the holder stored in a recycled row's tag. A new holder inflates its own view on
		// its first bind.
		if (convertView != null && convertView.getTag() != null) {
			holder = (DraftViewHolder) convertView.getTag();
		} else {
			holder = new DraftViewHolder();
		}
		holder.bind(position);
		holder.itemView.setTag(holder);
		return holder.itemView;
	}

	class DraftViewHolder implements View.OnClickListener {
		// lets the upload listener reach the owning adapter
		final DraftListAdapter adapter = DraftListAdapter.this;

		int position;

		View itemView;

		NetworkImageView coverView;

		ImageButton controlButton;

		TextView timeView;

		TextView titleView;

		Button optButton;

		View divider;

		/**
		 * Set on the first bind so that each holder inflates its views and attaches listeners
		 * once.
		 */
		boolean inflated;

		TopicDraft draft;

		UploadManager2.UploadListener uploadListener;

		NumberProgressBar progressBar;

		public DraftViewHolder() {
			uploadListener = new UploadProgressListener(this);
		}

		/**
		 * Returns the row to its idle state: the button reads publish and the progress bar is
		 * hidden.
		 */
		void showPublish() {
			optButton.setSelected(false);
			optButton.setText(R.string.btn_publish);
			divider.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
		}

		void cancelUpload() {
			UploadManager2.getInstance().removeDraft(draft);
			showPublish();
		}

		/**
		 * Queues the draft with this row's listener and restores any saved progress. For example,
		 * sound_offset 300 of sound_total 1200 gives 300*100/1200 = 25 percent; a total of 0
		 * leaves the bar at 0.
		 */
		void showUploading() {
			optButton.setSelected(true);
			optButton.setText(R.string.btn_pause);
			divider.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			UploadManager2.getInstance().addDraft(draft, uploadListener);
			JSONObject topic = draft.getTopic();
			progressBar.setProgress(0);
			if (topic.has("sound_total") && topic.has("sound_offset")) {
				try {
					long offset = topic.getLong("sound_offset");
					long total = topic.getLong("sound_total");
					if (total > 0) {
						progressBar.setProgress((int) (offset * 100 / total));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		void bind(int position) {
			this.position = position;
			if (!inflated) {
				inflated = true;
				LayoutInflater inflater = LayoutInflater.from(context);
				itemView = inflater.inflate(R.layout.item_draft, null);
				divider = itemView.findViewById(R.id.view_divider);
				coverView = (NetworkImageView) itemView
						.findViewById(R.id.iv_cover);
				titleView = (TextView) itemView.findViewById(R.id.tv_title);
				timeView = (TextView) itemView.findViewById(R.id.tv_time);
				optButton = (Button) itemView.findViewById(R.id.btn_opt);
				controlButton = (ImageButton) itemView
						.findViewById(R.id.ibtn_control);
				optButton.setOnClickListener(this);
				progressBar = (NumberProgressBar) itemView
						.findViewById(R.id.pb_upload);
			}

			if (position <= drafts.size()) {
				draft = drafts.get(position);
				holders.put(draft.getId(), this);

				// Routes the upload manager's callbacks for this draft to this holder, so progress
				// reaches whichever row currently shows the draft after recycling.
				UploadManager2.getInstance().setListener(draft, uploadListener);

				try {
					// The cover is the signed-in user's avatar, read once in the constructor, for
					// every draft.
					String avatar = user.getString("avatar");
					JSONObject topic = draft.getTopic();
					coverView.setImageUrl(avatar, ImageUtil.get(context)
							.getImageLoader());
					titleView.setText(topic.getString("title"));
					// The duration is in seconds and is formatted by TimeUtil.parseSec2Min.
					timeView.setText(TimeUtil.parseSec2Min(topic
							.getInt("duration")));
					if (UploadManager2.getInstance().isQueued(draft)) {
						showUploading();
					} else {
						showPublish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// The button is selected only while the player is running this row's draft, which
				// also clears the state a recycled row kept from its previous draft.
				if (player != null && player.isPlaying()) {
					if (draft.getId() == playingId) {
						controlButton.setSelected(true);
					} else {
						controlButton.setSelected(false);
					}
				} else {
					controlButton.setSelected(false);
				}

				controlButton.setOnClickListener(this);
			}
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ibtn_control:
				if (draft != null) {
					// Tapping another draft's button while one is playing switches to the new
					// draft, because play stops the current player first.
					if (player == null || !player.isPlaying()
							|| draft.getId() != playingId) {
						play(draft);
					} else {
						stopPlayback();
					}
				}
				break;
			case R.id.btn_opt:
				if (draft != null) {
					// The options button toggles: a queued draft is canceled, and any other draft
					// is queued.
					if (!UploadManager2.getInstance().isQueued(draft)) {
						// 发布话题
						EventTracker.getInstance().trackEventInApp(
								"LocalRecordPublish");
						showUploading();
					} else {
						// 暂停发布
						EventTracker.getInstance().trackEventInApp(
								"LocalRecordPause");
						cancelUpload();
					}
				}
				break;
			}

		}
	}

	public interface OnDraftRemovedListener {
		public void onDraftRemoved();
	}
}
