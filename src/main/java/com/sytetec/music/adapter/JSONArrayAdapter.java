/*
 * Shared base of the JSON list adapters: a screen sets the array with setData, getCount and
 * getItem read it, and subclasses build rows in getView with userRow and loadImage. setData does
 * not notify the list, so the list only redraws after notifyDataSetChanged.
 */
package com.sytetec.music.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.volley.toolbox.NetworkImageView;
import com.sytetec.music.R;
import com.sytetec.music.api.GiftGradeCache;
import com.sytetec.music.api.UserManager;
import com.sytetec.utils.image.ImageUtil;
import com.sytetec.widget.viptextview.VipTextView;

import org.json.JSONArray;
import org.json.JSONObject;

/** Rows over the JSONArray a screen hands in with setData, whose images load small, each after its placeholder. */
abstract class JSONArrayAdapter extends BaseAdapter {

	Context context;
	JSONArray items;

	JSONArrayAdapter(Context context) {
		this.context = context;
	}

	public void setData(JSONArray items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null array, as before the first setData, counts as empty.
		return items == null ? 0 : items.length();
	}

	@Override
	public Object getItem(int position) {
		// opt yields null for an index outside the array instead of throwing.
		return items.opt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** A user's row of item_anchor_list: avatar, name (marked VIP) and the treasure or charm grade badge. */
	View userRow(int position, View convertView, ViewGroup parent, boolean wealth) {
		View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(
				R.layout.item_anchor_list, parent, false);
		JSONObject user = items.optJSONObject(position);
		loadImage((ImageView) row.findViewById(R.id.iv_cover), user.optString("avatar"), R.drawable.anchor_avatar_default);
		VipTextView name = (VipTextView) row.findViewById(R.id.tv_name);
		name.setText(user.optString("first_name"));
		name.setVip(UserManager.getInstance().isNotExpired(user));
		// The badge's grade comes from GiftGradeCache, by treasure_value for wealth lists and
		// charm_value otherwise. No grade passes a null URL, so the badge shows the default icon
		// set just below.
		JSONObject level = wealth ? GiftGradeCache.getInstance().getTreasureGrade(user.optLong("treasure_value"))
				: GiftGradeCache.getInstance().getCharmGrade(user.optLong("charm_value"));
		NetworkImageView grade = (NetworkImageView) row.findViewById(R.id.iv_grade);
		grade.setDefaultImageResId(wealth ? R.drawable.icon_wealth_default : R.drawable.icon_charm_default);
		grade.setImageUrl(level == null ? null : level.optString("icon"), ImageUtil.get(context).getImageLoader());
		return row;
	}

	void loadImage(ImageView view, String url, int placeholder) {
		// The placeholder and the tag are set before any request, so a recycled view drops the
		// previous row's picture and the tag records the URL the view now expects.
		view.setImageResource(placeholder);
		view.setTag(R.id.tag_image_loader, url);
		// An empty URL skips the request and keeps the placeholder.
		if (url.length() > 0) {
			ImageUtil.get(context).getImageMiniBitmap(url, new AvatarImageListener(url, view));
		}
	}
}
