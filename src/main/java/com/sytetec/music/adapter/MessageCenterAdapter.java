/*
 * Adapts a list of message JSON objects of one kind, fixed at construction, to item_message rows.
 * getView picks the icon and title by kind, decodes the "user" and "data" texts through parse, and
 * formats the time. The list is kept by reference, so changes made to it show after
 * notifyDataSetChanged.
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
import com.sytetec.utils.format.TimeUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * The message centre's list of one kind: notices and comments show who sent them and what they
 * say ("data"'s "content", or "comment" for comments), system messages their text; each with how
 * long ago it came.
 */
public class MessageCenterAdapter extends BaseAdapter {

	public enum MessageType {
		TYPE_NOTICE, TYPE_COMMENT, TYPE_SYSMSG
	}

	private final Context context;
	private final MessageType type;
	private final List<JSONObject> items;

	public MessageCenterAdapter(Context context, MessageType type, List<JSONObject> items) {
		this.context = context;
		this.type = type;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.item_message, parent, false);
		JSONObject item = items.get(position);
		ImageView icon = (ImageView) row.findViewById(R.id.iv_cover);
		TextView title = (TextView) row.findViewById(R.id.tv_message_title);
		TextView content = (TextView) row.findViewById(R.id.tv_messsge_content);
		if (type == MessageType.TYPE_SYSMSG) {
			icon.setImageResource(R.drawable.icon_msg_notice);
			title.setText(R.string.msgcenter_sysmsg);
			content.setText(item.optString("message"));
		} else {
			icon.setImageResource(type == MessageType.TYPE_NOTICE ? R.drawable.icon_msg_mynotice
					: R.drawable.icon_msg_comment);
			// user and data arrive as JSON text inside the item; text that fails to parse gives an
			// empty object, so the row shows blanks instead of failing.
			JSONObject user = parse(item.optString("user")), data = parse(item.optString("data"));
			title.setText(user.optString("first_name"));
			content.setText(data.optString(type == MessageType.TYPE_COMMENT ? "comment" : "content"));
		}
		// System messages carry their time under create_time, the others under time. Only text
		// containing "T", such as an ISO date-time, is converted; anything else, epoch seconds
		// included, leaves the time blank.
		String time = item.optString(type == MessageType.TYPE_SYSMSG ? "create_time" : "time");
		((TextView) row.findViewById(R.id.tv_message_time)).setText(time.contains("T") ? TimeUtil
				.getConverTime(time, false) : "");
		return row;
	}

	/**
	 * Any failure, such as malformed or empty text, yields a new empty object.
	 */
	private static JSONObject parse(String json) {
		try {
			return new JSONObject(json);
		} catch (Exception e) {
			return new JSONObject();
		}
	}
}
