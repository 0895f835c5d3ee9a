package com.sytetec.music.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.sytetec.music.R;
import com.sytetec.music.api.GiftGradeCache;
import com.sytetec.music.api.UserManager;
import com.sytetec.utils.image.ImageUtil;
import com.sytetec.widget.viptextview.VipTextView;

import org.json.JSONObject;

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
		View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(
				R.layout.item_anchor_list, parent, false);
		ImageView avatar = (ImageView) row.findViewById(R.id.iv_cover);
		VipTextView name = (VipTextView) row.findViewById(R.id.tv_name);
		NetworkImageView grade = (NetworkImageView) row.findViewById(R.id.iv_grade);
		JSONObject anchor = items.optJSONObject(position);
		String url = anchor.optString("avatar");
		loadImage(avatar, url, R.drawable.anchor_avatar_default);
		name.setText(anchor.optString("first_name"));
		name.setVip(UserManager.getInstance().isNotExpired(anchor));
		boolean wealth = type == RankType.WEALTH;
		long value = anchor.optLong(wealth ? "treasure_value" : "charm_value");
		JSONObject level = wealth ? GiftGradeCache.getInstance().getTreasureGrade(value) : GiftGradeCache
				.getInstance().getCharmGrade(value);
		grade.setDefaultImageResId(wealth ? R.drawable.icon_wealth_default : R.drawable.icon_charm_default);
		grade.setImageUrl(level == null ? null : level.optString("icon"), ImageUtil.get(context).getImageLoader());
		((TextView) row.findViewById(R.id.tv_des)).setText(context.getString(wealth ? R.string.rank_wealth_value
				: R.string.rank_charm_value, position + 1, value));
		row.findViewById(R.id.iv_new).setVisibility(View.GONE);
		return row;
	}
}
