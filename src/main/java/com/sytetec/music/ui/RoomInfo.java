/*
 * Shows a room's details read-only. onCreate sizes the icon area, sign, icon and labels through
 * ScreenAdapter. The first onResume parses the "room" intent extra as JSON and bindRoom fills
 * every view from it, ending with an async round cover load.
 */
package com.sytetec.music.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytetec.music.R;
import com.sytetec.music.api.ScreenAdapter;
import com.sytetec.utils.image.ImageUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomInfo extends BaseActivity {

	boolean initialized;

	private RelativeLayout iconWrap;

	private TextView nameLabel;
	private TextView idLabel;
	private TextView countLabel;
	private TextView noticeLabel;

	private TextView broadcasterView;
	private TextView nameView;
	private TextView idView;
	private TextView countView;
	private TextView noticeView;
	ImageView iconView;
	private ImageView signView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_roominfo);
		iconWrap = (RelativeLayout) findViewById(R.id.layout_icon_wrap);
		nameLabel = (TextView) findViewById(R.id.tv_layout_name);
		idLabel = (TextView) findViewById(R.id.tv_layout_id);
		countLabel = (TextView) findViewById(R.id.tv_layout_count);
		noticeLabel = (TextView) findViewById(R.id.tv_layout_notice);
		broadcasterView = (TextView) findViewById(R.id.tv_roominfo_broadcaster);
		nameView = (TextView) findViewById(R.id.tv_roominfo_name);
		idView = (TextView) findViewById(R.id.tv_roominfo_id);
		countView = (TextView) findViewById(R.id.tv_roominfo_count);
		noticeView = (TextView) findViewById(R.id.tv_roominfo_notice);
		signView = (ImageView) findViewById(R.id.iv_roominfo_sign);
		iconView = (ImageView) findViewById(R.id.iv_roominfo_icon);

		ScreenAdapter.getInstance().setScaledSize(iconWrap, 155, 110);
		ScreenAdapter.getInstance().setViewSize(signView, 110);
		ScreenAdapter.getInstance().setViewSize(iconView, 102);

		// One LayoutParams object is shared by all four labels. Each gets the same scaled 155
		// width also passed for the icon wrapper, and mutating the object would affect all four.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ScreenAdapter.getInstance().scale(155),
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		nameLabel.setLayoutParams(params);
		idLabel.setLayoutParams(params);
		countLabel.setLayoutParams(params);
		noticeLabel.setLayoutParams(params);
	}

	void bindRoom(JSONObject room) {
		try {
			// Fields are bound in order and any missing key jumps to the catch. For example, a
			// room without "broadcaster" leaves every view blank and loads no cover.
			JSONObject broadcaster = room.getJSONObject("broadcaster");
			broadcasterView.setText(broadcaster.getString("first_name"));

			nameView.setText(room.getString("name"));
			idView.setText(room.getString("room_no"));
			countView.setText(room.getString("user_ceiling"));

			// The literal text "null" is shown as an empty notice.
			String check = room.getString("notice");
			if ("null".equals(check)) {
				check = "";
			}
			noticeView.setText(check);
			// The cover is requested last, so it loads only when every earlier key was present,
			// and RoomInfoBitmapListener receives the bitmap.
			ImageUtil.get(this).getRoundImageMiniBitmap(
					room.getString("cover"), new RoomInfoBitmapListener(this));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The intent is parsed once per instance. An empty or absent extra leaves the screen
		// unfilled, and malformed JSON is only logged.
		if (!initialized) {
			initialized = true;
			setTitleText(getString(R.string.title_room_info));
			setBackEnabled(true);
			String room = getIntent().getStringExtra("room");
			if (!TextUtils.isEmpty(room)) {
				try {
					bindRoom(new JSONObject(room));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
