/*
 * Shows topics from a JSONArray as rows with the poster's name, the title, the play, present and
 * line counts, and a cover image loaded in the background. getView recycles rows through a holder
 * kept in the row tag; the holder inflates and sizes the cover once, then fills the texts on each
 * bind.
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
import com.sytetec.music.api.ScreenAdapter;
import com.sytetec.utils.image.ImageUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicListAdapter extends BaseAdapter {

	Context context;
	JSONArray items;

	public TopicListAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Stores the array without refreshing; with null, getCount reports 0.
	 */
	public void setItems(JSONArray items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.length();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TopicViewHolder viewHolder = null;
		if (convertView == null || convertView.getTag() == null) {
			viewHolder = new TopicViewHolder();
		} else {
			viewHolder = (TopicViewHolder) convertView.getTag();
		}
		viewHolder.bind(position);
		viewHolder.rootView.setTag(viewHolder);
		return viewHolder.rootView;
	}

	class TopicViewHolder {
		View rootView;
		boolean initialized;

		ImageView coverView;
		TextView nameView;
		TextView titleView;
		TextView playCountView;
		TextView presentCountView;
		TextView commentCountView;

		int position;

		void bind(int position) {
			this.position = position;
			if (!initialized) {
				initialized = true;
				rootView = LayoutInflater.from(context).inflate(
						R.layout.item_topic, null);

				coverView = (ImageView) rootView.findViewById(R.id.iv_cover);
				nameView = (TextView) rootView.findViewById(R.id.tv_name);
				titleView = (TextView) rootView.findViewById(R.id.tv_title);
				playCountView = (TextView) rootView
						.findViewById(R.id.tv_play_count);
				presentCountView = (TextView) rootView
						.findViewById(R.id.tv_pre_count);
				commentCountView = (TextView) rootView
						.findViewById(R.id.tv_com_count);

				// Sets the cover size through ScreenAdapter with 140, once per inflated row.
				ScreenAdapter.getInstance().setViewSize(coverView, 140);

			}

			try {
				// Each item needs user.first_name, title, play_times, present_times, lines and
				// cover; a missing key logs and stops filling the row there.
				JSONObject item = items.getJSONObject(position);
				nameView.setText(item.getJSONObject("user").getString(
						"first_name"));
				titleView.setText(item.getString("title"));
				playCountView.setText(item.getString("play_times"));
				presentCountView.setText(item.getString("present_times"));
				commentCountView.setText(item.getString("lines"));

				// The default picture shows until the loaded cover arrives, replacing any cover
				// left from the row's previous topic.
				coverView.setImageResource(R.drawable.pic_default);
				String coverUrl = item.getString("cover");
				// Records on the cover view which URL was requested last; the same URL goes to
				// DraftCoverListener together with this holder.
				coverView.setTag(R.id.tag_image_loader, coverUrl);
				ImageUtil.get(context).getImageMiniBitmap(coverUrl,
						new DraftCoverListener(this, coverUrl));

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
