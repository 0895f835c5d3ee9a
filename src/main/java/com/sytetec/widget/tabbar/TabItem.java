package com.sytetec.widget.tabbar;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytetec.music.R;

/**
 * One TabBar item: a key for the caller, an icon and an optional title. A selectable item stands
 * for the next page of the bar's ViewPager; an unselectable one only reports its taps.
 */
public class TabItem {
	Object key;
	String title;
	Drawable icon;
	boolean selectable = true;
	View view;
	TextView unreadView;

	public TabItem(Object key, String title, Drawable icon) {
		this.key = key;
		this.title = title;
		this.icon = icon;
	}

	public TabItem(Object key, Drawable icon, boolean selectable) {
		this(key, null, icon);
		this.selectable = selectable;
	}

	public Object getKey() {
		return key;
	}

	void bind(View view) {
		this.view = view;
		((ImageView) view.findViewById(R.id.tabbar_icon)).setImageDrawable(icon);
		TextView titleView = (TextView) view.findViewById(R.id.tabbar_title);
		titleView.setText(title);
		titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
		unreadView = (TextView) view.findViewById(R.id.tabbar_unread);
	}

	/** Shows the unread count on the icon; 0 or less hides it. */
	public void showUnread(int count) {
		unreadView.setText(String.valueOf(count));
		unreadView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}

	/** Shows a dot without a count. */
	public void showUnread() {
		unreadView.setText("");
		unreadView.setVisibility(View.VISIBLE);
	}

	public void hideUnread() {
		unreadView.setVisibility(View.GONE);
	}
}
