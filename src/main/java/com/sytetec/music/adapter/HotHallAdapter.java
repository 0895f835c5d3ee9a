/*
 * Turns a JSON array of anchors into list rows: row 0 holds firstPageCount anchors and every later
 * row holds pageSize. getView reuses the PageHolder stored as the row view's tag. PageHolder.bind
 * fills each cell from the JSON: the avatar through ImageUtil and HotHallAvatarListener, the charm
 * grade icon, the name, the active time and the impression tags. Each bind records the row's tag
 * layouts in pageViews. hideAll hides them, and showPages posts a ShowPagesTask on the main looper
 * that fades them back in one row at a time. The shared visible flag decides whether freshly bound
 * tags start shown, and it stops a running task.
 */
package com.sytetec.music.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.sytetec.music.R;
import com.sytetec.music.api.AnimationFactory;
import com.sytetec.music.api.ConfigManager;
import com.sytetec.music.api.GiftGradeCache;
import com.sytetec.music.api.ScreenAdapter;
import com.sytetec.music.common.ImageUrlUtil;
import com.sytetec.utils.format.TimeUtil;
import com.sytetec.utils.image.ImageUtil;
import com.sytetec.utils.math.Random;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotHallAdapter extends BaseAdapter {

	Context context;
	JSONArray items;
	/**
	 * Tag layouts of each bound row, keyed by the row position as a string and replaced on every
	 * bind of that position; read by hideAll and ShowPagesTask.
	 */
	Map<String, PositionViews> pageViews;
	boolean visible = true;
	
	/**
	 * Both counts drive getCount and the anchor index math in bind, so changing one changes how
	 * anchors are split into rows.
	 */
	int firstPageCount = 2;
	int pageSize = 2;
	
	long lastUpdateTime = 0;
	
	public HotHallAdapter(Context context) {
		this.context = context;
		items = new JSONArray();
		pageViews = new HashMap<String, PositionViews>();
	}

	/**
	 * Cancels any queued reveal first, so a pending ShowPagesTask cannot show tags again after
	 * they are hidden.
	 */
	public void hideAll() {
		visible = false;
		if (pendingTask != null)
			handler.removeCallbacks(pendingTask);
		for (String key : pageViews.keySet()) {
			List<View> views = pageViews.get(key).views;
			for (View view : views) {
				view.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Holds one row's root view and cell container. columns, the cells and avatarSize are set on
	 * the first bind only and kept when the holder is reused for another position.
	 */
	class PageHolder {
		View root;
		LinearLayout anchorContainer;
		boolean initialized;
		int columns;
		int avatarSize;

		HotHallAdapter getAdapter() {
			return HotHallAdapter.this;
		}

		void bind(int position) {
			if (!initialized) {
				if (position == 0) {
					columns = firstPageCount;
				} else {
					columns = pageSize;
				}
				initialized = true;
				if (root == null) {
					root = LayoutInflater.from(context).inflate(R.layout.item_hothall, null);
					anchorContainer = (LinearLayout) root.findViewById(R.id.layout_anchors);
				} else {
					anchorContainer.removeAllViews();
				}
				ScreenAdapter.getInstance().setUniformScaledPadding(anchorContainer, 5);
				// Takes 5 units of container padding per side and 3 units of cell padding per side
				// of each cell off the design width, then splits the rest evenly. For a design
				// width of 720 with 2 columns: (720 - 10 - 12) / 2 = 349.
				avatarSize = ((ScreenAdapter.getInstance().getDesignWidth() - 10) - columns * 3 * 2) / columns;
				for (int i = 0; i < columns; i++) {
					// Every cell of the row is built; the loop below hides those past the last anchor.
					View anchorView = LayoutInflater.from(context).inflate(R.layout.item_anchor, null);
					ImageView imagelayout = (ImageView) anchorView.findViewById(R.id.iv_cover);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.weight = 1;
					anchorView.setLayoutParams(lp);
					ScreenAdapter.getInstance().setUniformScaledPadding(anchorView, 3);
					ScreenAdapter.getInstance().setViewSize(imagelayout, avatarSize);
					anchorContainer.addView(anchorView);
				}
			}
			PositionViews pv = new PositionViews();
			for (int i = 0; i < columns; i++) {
				try {
					// Row 0 maps straight to cells; later rows skip the first row, then earlier
					// rows of pageSize. Position 3, cell 1: 2 + 2 * 2 + 1 = 7.
					int anchorIndex = position == 0 ? i : firstPageCount + (position - 1) * pageSize + i;
					View anchorItem = anchorContainer.getChildAt(i);
					if (anchorIndex >= items.length()) {
						// INVISIBLE rather than GONE keeps the empty cell's weighted space, so the
						// remaining cells keep their width.
						anchorItem.setVisibility(View.INVISIBLE);
						continue;
					}
					anchorItem.setVisibility(View.VISIBLE);
					final JSONObject anchor = items.getJSONObject(anchorIndex);
					ImageView avatar = (ImageView) anchorItem.findViewById(R.id.iv_cover);
					TextView active = (TextView) anchorItem.findViewById(R.id.tv_active);
					
					String url = items.getJSONObject(anchorIndex).getString("avatar");
					// The URL tag lets HotHallAvatarListener drop a late response once this
					// recycled view has been bound to another anchor.
					avatar.setTag(R.id.tag_image_loader, url);
					avatar.setImageResource(R.drawable.anchor_avatar_default);
					if (!TextUtils.isEmpty(url)) {
						ImageUtil.get(context).putTask(ImageUrlUtil.mediumImageUrl(url), new HotHallAvatarListener(this, url, avatar));
					}
					avatar.setOnClickListener(new AnchorClickListener(this, anchor));
					NetworkImageView grade = (NetworkImageView) anchorItem.findViewById(R.id.iv_grade);
					grade.setTag(R.id.iv_grade, anchor.getString("id"));
					JSONObject gradejson;
					if (anchor.has("charm")) {
						gradejson = anchor.getJSONObject("charm");
					} else {
						// The looked-up grade is stored back into the anchor JSON, so later binds
						// of the same anchor read it directly.
						gradejson = GiftGradeCache.getInstance().getCharmGrade(anchor.getLong("charm_value"));
						if (gradejson != null) {
							anchor.put("charm", gradejson);
						}
					}
					ScreenAdapter.getInstance().setScaledSize(grade, 72, 36);
					grade.setDefaultImageResId(R.drawable.icon_charm_default);
					if (gradejson != null) {
						grade.setImageUrl(gradejson.getString("icon"), ImageUtil.get(context).getImageLoader());
					}
					TextView name = (TextView) anchorItem.findViewById(R.id.tv_name);
					name.setText(anchor.getString("first_name"));
					active.setText(TimeUtil.getSampleConverTime((anchor.getLong("active_time") + ConfigManager.getInstance().getLong("server_time_offset").longValue())));
					
					JSONArray impressions = anchor.getJSONArray("impressions");
					LinearLayout taglayout = (LinearLayout) anchorItem.findViewById(R.id.layout_tags);
					// Tags bound while the adapter is hidden stay GONE until showPages reveals
					// them.
					if (visible)
						taglayout.setVisibility(View.VISIBLE);
					else
						taglayout.setVisibility(View.GONE);
					pv.addView(taglayout);
					if (impressions.length() > 0) {
						pv.hasTags = true;
					}
					bindTags(taglayout, impressions);
				} catch (JSONException e) {
					Log.e("HotHallAdapter", e.getMessage(), e);
				}
			}
			pageViews.put(position + "", pv);
		}
		void bindTags(LinearLayout taglayout, JSONArray impressions) throws JSONException {
			taglayout.removeAllViews();
			int ava = ScreenAdapter.getInstance().scale(avatarSize);
			for (int j = 0; j < impressions.length(); j++) {
				JSONObject impression = impressions.getJSONObject(j);
				View tagitem = LayoutInflater.from(context).inflate(R.layout.item_hothall_impress, null);
				View layout = tagitem.findViewById(R.id.layout_text);
				TextView tag = (TextView) tagitem.findViewById(R.id.tv_tag);
				
				String tagtext = impression.getString("tag").trim();
				float tagWidth = tag.getPaint().measureText(tagtext) + tag.getPaddingLeft() + tag.getPaddingRight();
				tagWidth += layout.getPaddingLeft();
				// ava is the width still free in the row. For example, with 300 free and tags 120,
				// 100 and 110 wide, it goes 180, 80, -30, so the third tag is dropped and the loop
				// ends.
				ava -= Math.ceil(tagWidth + layout.getPaddingRight());
				// the first tag is always shown, later ones only while they fit
				if (j <= 0 || ava >= 0) {
					tag.setText(tagtext);
					tag.setBackgroundResource(getTagBackground(Random.getRandom(6)));
					taglayout.addView(tagitem);
				} else {
					break;
				}
			}
		}
		
		/**
		 * Indexes 0 to 5 pick a coloured background; 6 and any other value fall through to the
		 * black one.
		 */
		int getTagBackground(int type) {
			switch (type) {
			case 0:
				return R.drawable.tag_blue_corners_small_bg;
			case 1:
				return R.drawable.tag_brown_corners_small_bg;
			case 2:
				return R.drawable.tag_orange_corners_small_bg;
			case 3:
				return R.drawable.tag_pink_corners_small_bg;
			case 4:
				return R.drawable.tag_purple_corners_small_bg;
			case 5:
				return R.drawable.tag_yellow_corners_small_bg;
			case 6:
			default:
				return R.drawable.tag_black_corners_bg;
			}
		}
	}
	
	Handler handler = new Handler(Looper.getMainLooper());
	ShowPagesTask pendingTask;
	/**
	 * Only one reveal runs at a time: any queued task is removed before the new one is posted.
	 * visible is set first so the task does not return at once.
	 */
	public void showPages(int start, int end) {
		visible = true;
		if (pendingTask != null)
			handler.removeCallbacks(pendingTask);
		pendingTask = new ShowPagesTask(start, end);
		handler.post(pendingTask);
	}
	
	// shows the tag views page by page, from startPage to endPage
	class ShowPagesTask implements Runnable {
		int startPage;
		int endPage;
		int currentPage;
		public ShowPagesTask(int start, int end) {
			startPage = start;
			endPage = end;
			this.currentPage = startPage;
		}
		/**
		 * Shows one recorded row per run, then reposts itself 100 ms later. A position with no
		 * recorded views is skipped with an immediate post. The chain ends after endPage, or as
		 * soon as visible is false.
		 */
		@Override
		public void run() {
			if (!visible)
				return;
			if (pageViews.containsKey(currentPage + "")) {
				PositionViews pv = pageViews.get(currentPage + "");
				List<View> views = pv.views;
				for (View view : views) {
					view.setVisibility(View.VISIBLE);
					view.setAnimation(AnimationFactory.getInstance().createFadeAnimation(100L));
				}
				currentPage++;
				if (currentPage <= endPage)
					handler.postDelayed(this, 100l);
			} else {
				currentPage++;
				if (currentPage <= endPage)
					handler.post(this);
			}
		}
	}
	
	class PositionViews {
		List<View> views = new ArrayList<View>();
		boolean hasTags;
		void addView(View view) {
			views.add(view);
		}
	}
	
	public void setItems(JSONArray items) {
		this.items = items;
	}
	
	/**
	 * Counts rows, not anchors: none for an empty array, and one while all anchors fit in the
	 * first row.
	 */
	@Override
	public int getCount() {
		int itemsLength = items.length();
		if (itemsLength == 0) {
			return 0;
		} else if (itemsLength <= firstPageCount) {
			return 1;
		} else {
			// Pages after the first are counted in steps of pageSize, a last partial page too. With
			// 7 items: 1 + (7 - 2 + 1) / 2 = 4 pages.
			return 1 + (items.length() - firstPageCount + pageSize - 1) / pageSize;
		}
	}

	@Override
	public Object getItem(int position) {
		// Indexes the anchor array directly with the given position; an out-of-range index throws
		// JSONException, which is logged, and null is returned.
		Object json = null;
		try {
			json = items.get(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		PageHolder holder = null;
		// A recycled view carrying a PageHolder tag is rebound in place. Any other view is
		// ignored, and a new holder builds its own root and stores itself as that root's tag.
		if (convertView != null && convertView.getTag() != null) {
			holder = (PageHolder) convertView.getTag();
			holder.bind(position);
			view = holder.root;
		} else {
			holder = new PageHolder();
			holder.bind(position);
			view = holder.root;
			view.setTag(holder);
		}
		return view;
	}
	
}
