package com.sytetec.music.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytetec.music.R;
import com.sytetec.utils.image.ImageUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Douban search results: cover, title and a second line, the year for a film and the authors for
 * a book or a record (Douban gives book authors as names, music authors as objects with "name").
 */
public class InterestAdapter extends BaseAdapter {

	public enum InterestType {
		INTEREST_FILM, INTEREST_BOOK, INTEREST_MUSIC
	}

	Context context;
	InterestType type;
	JSONArray items;

	public InterestAdapter(Context context, InterestType type) {
		this.context = context;
		this.type = type;
	}

	public void setData(JSONArray items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.length();
	}

	@Override
	public Object getItem(int position) {
		return items.opt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(
				R.layout.item_interest, parent, false);
		ImageView cover = (ImageView) row.findViewById(R.id.iv_cover);
		TextView title = (TextView) row.findViewById(R.id.tv_title);
		TextView des = (TextView) row.findViewById(R.id.tv_des);
		JSONObject item = items.optJSONObject(position);
		title.setText(item.optString("title"));
		String url;
		if (type == InterestType.INTEREST_FILM) {
			des.setText(item.optString("year"));
			JSONObject images = item.optJSONObject("images");
			url = images == null ? "" : images.optString("small");
		} else {
			StringBuilder authors = new StringBuilder();
			JSONArray names = item.optJSONArray("author");
			for (int i = 0; names != null && i < names.length(); i++) {
				JSONObject author = names.optJSONObject(i);
				authors.append(i > 0 ? " / " : "").append(author != null ? author.optString("name") : names.optString(i));
			}
			des.setText(authors);
			url = item.optString("image");
		}
		cover.setImageResource(R.drawable.pic_default);
		cover.setTag(R.id.tag_image_loader, url);
		if (url.length() > 0) {
			ImageUtil.get(context).getImageMiniBitmap(url, new AvatarImageListener(url, cover));
		}
		return row;
	}
}
