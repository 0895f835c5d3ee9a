package com.sytetec.music.adapter;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.sytetec.music.R;
import com.sytetec.utils.image.ImageUtil;

import org.json.JSONArray;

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

	void loadImage(ImageView view, String url, int placeholder) {
		view.setImageResource(placeholder);
		view.setTag(R.id.tag_image_loader, url);
		if (url.length() > 0) {
			ImageUtil.get(context).getImageMiniBitmap(url, new AvatarImageListener(url, view));
		}
	}
}
