package com.sytetec.music.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sytetec.music.R;

/**
 * Rows of a city rank: avatar, name, place and the value ranked, with its grade badge. The charm
 * and newcomer ranks go by charm_value, the wealth rank by treasure_value.
 */
public class RankAdapter extends JSONArrayAdapter {

	public enum RankType {
		CHARM, NEWCOMMER, WEALTH
	}

	RankType type;

	public RankAdapter(Context context, RankType type) {
		super(context);
		this.type = type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		boolean wealth = type == RankType.WEALTH;
		View row = userRow(position, convertView, parent, wealth);
		long value = items.optJSONObject(position).optLong(wealth ? "treasure_value" : "charm_value");
		((TextView) row.findViewById(R.id.tv_des)).setText(context.getString(wealth ? R.string.rank_wealth_value
				: R.string.rank_charm_value, position + 1, value));
		row.findViewById(R.id.iv_new).setVisibility(View.GONE);
		return row;
	}
}
