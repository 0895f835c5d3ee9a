package com.sytetec.music.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sytetec.music.R;
import com.sytetec.utils.format.TimeUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows of users for the fan, follow, idol, big-fan, expert and search lists: avatar, name and a
 * grade badge. CHARM rows show the charm grade and the last active time; WEALTH rows the treasure
 * grade and the coins given (contribution_value); FOLLOW rows the charm grade and the follow time,
 * marked new while the follow is newer than the last visit and the row has not been opened.
 */
public class AnchorListAdapter extends JSONArrayAdapter {

	public enum AnchorListType {
		CHARM, WEALTH, FOLLOW
	}

	AnchorListType type;
	/** Milliseconds of the previous visit to the follow list. */
	long lastReadTime;

	public AnchorListAdapter(Context context, AnchorListType type) {
		super(context);
		this.type = type;
	}

	public void setLastReadTime(long time) {
		lastReadTime = time;
	}

	public void markRead(int position) {
		try {
			items.getJSONObject(position).put("_isreaded", true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = userRow(position, convertView, parent, type == AnchorListType.WEALTH);
		TextView des = (TextView) row.findViewById(R.id.tv_des);
		View newMark = row.findViewById(R.id.iv_new);
		JSONObject user = items.optJSONObject(position);
		boolean isNew = false;
		if (type == AnchorListType.WEALTH) {
			des.setText(context.getString(R.string.list_contribution, user.optLong("contribution_value")));
		} else if (type == AnchorListType.FOLLOW) {
			long followTime = user.optLong("follow_time");
			des.setText(TimeUtil.getSampleConverTime(followTime));
			isNew = followTime * 1000 > lastReadTime && !user.optBoolean("_isreaded");
		} else {
			des.setText(TimeUtil.getSampleConverTime(user.optLong("active_time")));
		}
		newMark.setVisibility(isNew ? View.VISIBLE : View.GONE);
		return row;
	}
}
