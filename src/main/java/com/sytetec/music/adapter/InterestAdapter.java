/*
 * Builds each Douban result row from the JSON object at its position in the shared items array.
 * Film rows read "year" and the "images" object's "small" URL, while book and music rows join the
 * "author" array and read "image". The cover then goes through the base class's loadImage.
 */
package com.sytetec.music.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytetec.music.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Douban search results: cover, title and a second line, the year for a film and the authors for
 * a book or a record (Douban gives book authors as names, music authors as objects with "name").
 */
public class InterestAdapter extends JSONArrayAdapter {

	public enum InterestType {
		INTEREST_FILM, INTEREST_BOOK, INTEREST_MUSIC
	}

	InterestType type;

	public InterestAdapter(Context context, InterestType type) {
		super(context);
		this.type = type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is; only a missing row is inflated from item_interest,
		// without attaching it to parent.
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
			// A film without "images" gets "", which loadImage treats as no URL, so the
			// placeholder stays.
			url = images == null ? "" : images.optString("small");
		} else {
			StringBuilder authors = new StringBuilder();
			JSONArray names = item.optJSONArray("author");
			// The null check sits in the loop condition, so a missing "author" leaves the line
			// empty. Each element is read as an object's "name" when it is one, otherwise as plain
			// text; ["A","B"] shows "A / B".
			for (int i = 0; names != null && i < names.length(); i++) {
				JSONObject author = names.optJSONObject(i);
				authors.append(i > 0 ? " / " : "").append(author != null ? author.optString("name") : names.optString(i));
			}
			des.setText(authors);
			url = item.optString("image");
		}
		loadImage(cover, url, R.drawable.pic_default);
		return row;
	}
}
