/*
 * Shows a flat list of room users held as JSON objects. Each row has a name, round avatar, VIP
 * mark, wealth-grade icon and an expandable options panel. getView recycles rows through a holder
 * stored in the row tag; bind inflates and wires the views once and fills them on every call.
 * Which actions appear depends on the mode, the row's position and the user's flags. Taps on the
 * actions are handed, with the row's user object, to the RoomUserActionListener.
 */
package com.sytetec.music.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.sytetec.music.R;
import com.sytetec.music.hothall.collapse.CollapsibleAdapter;
import com.sytetec.music.api.GiftGradeCache;
import com.sytetec.music.api.ScreenAdapter;
import com.sytetec.music.api.UserManager;
import com.sytetec.utils.image.ImageUtil;
import com.sytetec.widget.viptextview.VipTextView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomUserListAdapter extends CollapsibleAdapter {

	Context context;
	List<JSONObject> users;
	/**
	 * Compared against 2 and 3 in bind; setMode does not refresh rows, so the new mode shows at
	 * each row's next bind.
	 */
	int mode;
	RoomUserActionListener listener;

	public RoomUserListAdapter(Context context, List<JSONObject> users) {
		super(context);
		this.context = context;
		this.users = users;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setUserActionListener(RoomUserActionListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return users == null ? 0 : users.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RoomUserListViewHolder viewHolder = null;
		// A convertView without a holder tag gets a fresh holder, whose bind inflates a new row.
		if (convertView == null || convertView.getTag() == null) {
			viewHolder = new RoomUserListViewHolder();
		} else {
			viewHolder = (RoomUserListViewHolder) convertView.getTag();
		}
		viewHolder.bind(position);
		viewHolder.rootView.setTag(viewHolder);
		return viewHolder.rootView;
	}

	/**
	 * Also serves as the click listener for the options button and the four action layouts, acting
	 * on the user from the latest bind.
	 */
	class RoomUserListViewHolder implements View.OnClickListener {

		View rootView;
		boolean initialized;

		View optLayout;
		ImageButton optButton;

		ImageButton followButton;

		ImageView avatarView;
		NetworkImageView wealthView;
		VipTextView nameView;
		View frontLayout;
		View kickOutLayout;
		View silencedLayout;
		View followLayout;

		JSONObject user;
		int position;

		void bind(int position) {
			// Inflation, each action layout's fixed icon and label, and the click wiring happen
			// once per holder; everything after this block runs on each bind.
			if (!initialized) {
				initialized = true;
				rootView = LayoutInflater.from(context).inflate(
						R.layout.item_room_user, null);

				optButton = (ImageButton) rootView.findViewById(R.id.ibtn_opt);
				followButton = (ImageButton) rootView
						.findViewById(R.id.ibtn_follow_dark);

				avatarView = (ImageView) rootView.findViewById(R.id.iv_cover);
				wealthView = (NetworkImageView) rootView.findViewById(R.id.iv_wealth);
				nameView = (VipTextView) rootView.findViewById(R.id.tv_name);
				// Sizes the wealth icon through ScreenAdapter with 90 by 36 and shows the default
				// until a grade icon loads.
				ScreenAdapter.getInstance().setScaledSize(wealthView, 90, 36);
				wealthView.setImageResource(R.drawable.icon_wealth_default);

				optLayout = rootView.findViewById(R.id.layout_opt);
				frontLayout = rootView.findViewById(R.id.layout_front);
				kickOutLayout = rootView.findViewById(R.id.layout_out);
				silencedLayout = rootView.findViewById(R.id.layout_silenced);
				followLayout = rootView.findViewById(R.id.layout_follow);

				((ImageView) frontLayout.findViewById(R.id.iv_tag))
						.setImageResource(R.drawable.icon_been_top);
				((TextView) frontLayout.findViewById(R.id.tv_tag))
						.setText(R.string.tag_front);

				((ImageView) kickOutLayout.findViewById(R.id.iv_tag))
						.setImageResource(R.drawable.icon_kickout);
				((TextView) kickOutLayout.findViewById(R.id.tv_tag))
						.setText(R.string.tag_out);

				((ImageView) silencedLayout.findViewById(R.id.iv_tag))
						.setImageResource(R.drawable.icon_silenced);
				((TextView) silencedLayout.findViewById(R.id.tv_tag))
						.setText(R.string.tag_silenced);

				((ImageView) followLayout.findViewById(R.id.iv_tag))
						.setImageResource(R.drawable.icon_following);
				((TextView) followLayout.findViewById(R.id.tv_tag))
						.setText(R.string.tag_follow);

				optButton.setOnClickListener(this);
				frontLayout.setOnClickListener(this);
				kickOutLayout.setOnClickListener(this);
				silencedLayout.setOnClickListener(this);
				followLayout.setOnClickListener(this);
			}
			this.position = position;

			// Receives the panel and this row's position, the same key toggleExpand uses on click.
			initItemView(optLayout, position);

			user = (JSONObject) users.get(position);

			try {

				// The first row never offers the front action.
				if (position == 0) {
					frontLayout.setVisibility(View.GONE);
				} else {
					frontLayout.setVisibility(View.VISIBLE);
				}

				nameView.setText(user.getString("first_name"));

				// The avatar arrives later through RoomUserListAvatarListener, which writes into
				// this holder's avatarView.
				ImageUtil.get(context).getRoundImageMiniBitmap(
						user.getString("avatar"),
						new RoomUserListAvatarListener(this));
				nameView.setVip(user.getBoolean("is_vip"));
				// An already-quiet user has no silence action.
				if (user.getBoolean("is_quiet")) {
					silencedLayout.setVisibility(View.GONE);
				} else {
					silencedLayout.setVisibility(View.VISIBLE);
				}

				// The follow action and the follow button are hidden for every user in this list.
				followLayout.setVisibility(View.GONE);

				// the options button is only offered in modes 2 and 3
				if (mode == 2 || mode == 3) {
					// INVISIBLE keeps the button's space in the layout, unlike GONE.
					if (UserManager.getInstance().isCurrentUser(
							user.getString("id"))) {
						optButton.setVisibility(View.INVISIBLE);
					} else {
						optButton.setVisibility(View.VISIBLE);
					}
				} else {
					optButton.setVisibility(View.INVISIBLE);
				}
				
				followButton.setVisibility(View.GONE);
				wealthView.setVisibility(View.VISIBLE);
				// treasure_value is looked up in GiftGradeCache, and the returned grade's icon URL
				// is loaded through the shared image loader.
				long tv = user.getLong("treasure_value");
				JSONObject gradeTreasure = GiftGradeCache.getInstance().getTreasureGrade(tv);
				// With no matching grade the icon falls back to the default.
				if (gradeTreasure != null) {
					wealthView.setImageUrl(gradeTreasure.getString("icon"),
							ImageUtil.get(context).getImageLoader());
				} else {
					// Clearing the URL stops a recycled view from loading a previous user's grade
					// icon before the default is shown directly.
					wealthView.setDefaultImageResId(R.drawable.icon_wealth_default);
					wealthView.setImageUrl(null, ImageUtil.get(context).getImageLoader());
					wealthView.setImageResource(R.drawable.icon_wealth_default);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onClick(View v) {
			// Each action is forwarded only when both a bound user and a listener exist.
			switch (v.getId()) {
			case R.id.ibtn_opt:
				// The options button expands or collapses the panel through the base adapter,
				// keyed by the row position.
				toggleExpand(optLayout, position);
				break;
			case R.id.layout_front:
				if (user != null) {
					if (listener != null)
						listener.onFront(user);
				}
				break;
			case R.id.layout_out:
				if (user != null) {
					if (listener != null)
						listener.onKickOut(user);
				}
				break;
			case R.id.layout_silenced:
				if (user != null) {
					if (listener != null)
						listener.onSilenced(user);
				}
				break;
			case R.id.layout_follow:
				if (user != null) {
					if (listener != null)
						listener.onFollow(user);
				}
				break;
			}
		}

	}

	/**
	 * Callbacks for the row actions; each receives the user's JSON object as bound.
	 */
	public interface RoomUserActionListener {
		void onFront(JSONObject user);

		void onFollow(JSONObject user);

		void onSilenced(JSONObject user);

		void onKickOut(JSONObject user);
	}
}
