/*
 * Shows room users split into sections of JSON objects, with a header over every section except
 * the first. Row content depends on role: a wealth grade for role 0, a contribution value for
 * roles 1 and 2, plus a guardian mark and a remove-admin action for role 2. Rows are recycled
 * through a holder in the row tag, and the holder's options panel is keyed by a flat index from
 * the sectioned base class. The mode decides which admin actions appear, and clicks go to the
 * UserActionListener with the bound user.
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
import com.sytetec.music.hothall.collapse.SectionedAdapter;
import com.sytetec.music.api.GiftGradeCache;
import com.sytetec.music.api.ScreenAdapter;
import com.sytetec.music.api.UserManager;
import com.sytetec.utils.image.ImageUtil;
import com.sytetec.widget.viptextview.VipTextView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomUserSectionAdapter extends SectionedAdapter {

	Context context;
	/**
	 * The outer list holds the sections and the inner lists hold the users; neither may be null,
	 * since the counts call size() on them directly.
	 */
	List<List<JSONObject>> sections;
	int mode;
	UserActionListener listener;

	public RoomUserSectionAdapter(Context context,
			List<List<JSONObject>> sections) {
		super(context);

		this.context = context;
		this.sections = sections;
	}

	@Override
	protected boolean hasHeader(int index) {
		return index != 0;
	}

	@Override
	protected int getSectionCount() {
		return sections.size();
	}

	@Override
	protected int getItemCount(int section) {
		return sections.get(section).size();
	}

	@Override
	protected View getItemView(int section, int position, View convertView,
			ViewGroup parent) {

		RoomUserViewHolder viewHolder = null;
		if (convertView == null || convertView.getTag() == null) {
			viewHolder = new RoomUserViewHolder();
		} else {
			viewHolder = (RoomUserViewHolder) convertView.getTag();
		}
		viewHolder.bind(section, position);
		viewHolder.rootView.setTag(viewHolder);
		return viewHolder.rootView;
	}

	@Override
	protected View getHeaderView(int section, View convertView,
			ViewGroup parent) {
		// A header is inflated fresh on each call, ignoring convertView.
		View sectionView = LayoutInflater.from(context).inflate(R.layout.item_room_listen_section, null);

		TextView tag = (TextView) sectionView.findViewById(R.id.tv_tag);

		// Sections 1 and 2 get the contribution and listen labels; any other section keeps the
		// layout's text.
		if (section == 1) {
			tag.setText(R.string.tag_contribution);
		} else if (section == 2) {
			tag.setText(R.string.tag_listen);
		}
		// A null tag makes getItemView treat a header handed back as convertView as having no
		// holder, so it inflates a new row instead of casting.
		sectionView.setTag(null);
		return sectionView;
	}

	public void setMode(int mode) {
		this.mode = mode;
		// Refreshing makes every row rebind with the new mode.
		this.notifyDataSetChanged();
	}

	public void setUserActionListener(UserActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Row actions; onAdminFront is the front action for a role 2 user.
	 */
	public interface UserActionListener {
		void onFront(JSONObject user);

		void onFollow(JSONObject user);

		void onSilenced(JSONObject user);

		void onKickOut(JSONObject user);

		void onAdminFront(JSONObject user);
	}

	/**
	 * Acts as the click listener for the options button, the follow button and the four action
	 * layouts.
	 */
	class RoomUserViewHolder implements View.OnClickListener {

		View rootView;
		boolean initialized;

		View optLayout;
		ImageButton optButton;

		ImageButton followButton;

		ImageView avatarView;
		ImageView guardianSignView;
		NetworkImageView wealthView;
		VipTextView nameView;
		TextView contributionView;
		View frontLayout;
		View kickOutLayout;
		View silencedLayout;
		View followLayout;

		JSONObject user;
		int section;
		int position;
		/**
		 * Flat index from getFlatPosition, stored so onClick toggles the same panel key that bind
		 * used.
		 */
		int itemType;

		void bind(int section, int position) {
			// Views, fixed action icons and labels, wealth size and click wiring are set up once
			// per holder.
			if (!initialized) {
				initialized = true;
				rootView = LayoutInflater.from(context).inflate(R.layout.item_room_user,
						null);

				optButton = (ImageButton) rootView.findViewById(R.id.ibtn_opt);
				followButton = (ImageButton) rootView.findViewById(R.id.ibtn_follow_dark);

				avatarView = (ImageView) rootView.findViewById(R.id.iv_cover);
				guardianSignView = (ImageView) rootView.findViewById(R.id.iv_guardian_sign);
				wealthView = (NetworkImageView) rootView.findViewById(R.id.iv_wealth);
				nameView = (VipTextView) rootView.findViewById(R.id.tv_name);
				contributionView = (TextView) rootView.findViewById(R.id.tv_contribution);
				// This is overridden by is_vip on every bind.
				nameView.setVip(true);

				optLayout = rootView.findViewById(R.id.layout_opt);
				frontLayout = rootView.findViewById(R.id.layout_front);
				kickOutLayout = rootView.findViewById(R.id.layout_out);
				silencedLayout = rootView.findViewById(R.id.layout_silenced);
				followLayout = rootView.findViewById(R.id.layout_follow);

				((ImageView) frontLayout.findViewById(R.id.iv_tag))
						.setImageResource(R.drawable.icon_been_admin);
				((TextView) frontLayout.findViewById(R.id.tv_tag))
						.setText(R.string.tag_been_admin);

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

				ScreenAdapter.getInstance().setScaledSize(wealthView, 90, 36);
				wealthView.setImageResource(R.drawable.icon_wealth_default);

				optButton.setOnClickListener(this);
				followButton.setOnClickListener(this);
				frontLayout.setOnClickListener(this);
				kickOutLayout.setOnClickListener(this);
				silencedLayout.setOnClickListener(this);
				followLayout.setOnClickListener(this);
			}
			this.section = section;
			this.position = position;
			// The flat index, not the in-section position, is the key given to initItemView here
			// and to toggleExpand on click.
			this.itemType = getFlatPosition(section, position);

			initItemView(optLayout, itemType);

			user = (JSONObject) sections.get(section).get(position);

			try {
				// Read first, so a missing role key skips the whole row fill through the catch.
				int role = user.getInt("role");

				nameView.setText(user.getString("first_name"));

				ImageUtil.get(context).getRoundImageMiniBitmap(
						user.getString("avatar"),
						new RoomUserAvatarListener(this));
				nameView.setVip(user.getBoolean("is_vip"));
				if (user.getBoolean("is_quiet")) {
					silencedLayout.setVisibility(View.GONE);
				} else {
					silencedLayout.setVisibility(View.VISIBLE);
				}

				followLayout.setVisibility(View.GONE);
				// Roles other than 0, 1 and 2 set neither the contribution text nor the wealth
				// icon, leaving them as the holder last showed.
				switch (role) {
				case 0:
					contributionView.setVisibility(View.GONE);
					wealthView.setVisibility(View.VISIBLE);
					long tv = user.getLong("treasure_value");
					JSONObject gradeTreasure = GiftGradeCache.getInstance().getTreasureGrade(tv);
					// With no matching grade the icon falls back to the default.
					if (gradeTreasure != null) {
						wealthView.setImageUrl(gradeTreasure.getString("icon"),
								ImageUtil.get(context).getImageLoader());
					} else {
						// Clearing the URL stops a recycled view from loading a previous user's
						// grade icon before the default is shown.
						wealthView.setDefaultImageResId(R.drawable.icon_wealth_default);
						wealthView.setImageUrl(null, ImageUtil.get(context).getImageLoader());
						wealthView.setImageResource(R.drawable.icon_wealth_default);
					}
					break;
				case 1:
				case 2:
					contributionView.setVisibility(View.VISIBLE);
					wealthView.setVisibility(View.GONE);
					// The integer contribution_value fills the format string of the same name.
					contributionView.setText(context.getString(
							R.string.contribution_value,
							user.getInt("contribution_value")));
					break;
				}

				// The front action's icon and label are reset on every bind, since a recycled
				// holder may have shown remove-admin for a role 2 user.
				if (role == 2) {
					guardianSignView.setVisibility(View.VISIBLE);
					((ImageView) frontLayout.findViewById(R.id.iv_tag))
							.setImageResource(R.drawable.icon_remove_admin);
					((TextView) frontLayout.findViewById(R.id.tv_tag))
							.setText(R.string.tag_remove_admin);
				} else {
					guardianSignView.setVisibility(View.GONE);
					((ImageView) frontLayout.findViewById(R.id.iv_tag))
							.setImageResource(R.drawable.icon_been_admin);
					((TextView) frontLayout.findViewById(R.id.tv_tag))
							.setText(R.string.tag_been_admin);
				}

				// the options button is only offered in modes 2 and 3
				if (mode == 2 || mode == 3) {
					if (UserManager.getInstance().isCurrentUser(
							user.getString("id"))) {
						optButton.setVisibility(View.INVISIBLE);
					} else {
						optButton.setVisibility(View.VISIBLE);
					}
					// Only mode 3 offers the front action, and only for roles 1 and 2; in mode 2
					// it stays hidden.
					if (mode == 3) {
						if (role == 1 || role == 2) {
							frontLayout.setVisibility(View.VISIBLE);
						} else {
							frontLayout.setVisibility(View.GONE);
						}
					} else {
						frontLayout.setVisibility(View.GONE);
					}
				
				} else {
					// Outside modes 2 and 3 the front layout's visibility is not changed here.
					optButton.setVisibility(View.INVISIBLE);
				}

				followButton.setVisibility(View.GONE);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onClick(View v) {
			// Handled only when a user is bound and a listener exists; the follow button and the
			// follow layout both go to onFollow.
			switch (v.getId()) {
			case R.id.ibtn_opt:
				toggleExpand(optLayout, itemType);
				break;
			case R.id.ibtn_follow_dark:
			case R.id.layout_follow:
				if (user != null) {
					if (listener != null)
						listener.onFollow(user);
				}
				break;
			case R.id.layout_front:
				if (user != null) {
					try {
						// Role is read again at tap time: a role 2 user goes to onAdminFront and
						// any other to onFront; a missing role key only logs.
						if (user.getInt("role") == 2) {
							if (listener != null) {
								listener.onAdminFront(user);
							}
						} else {
							if (listener != null) {
								listener.onFront(user);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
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

			}
		}

	}
}
