/*
 * Shows a user's impression tags, parsed from the "anchor" JSON extra, and lets the profile owner
 * delete tags or share the profile, while other viewers can submit a new tag or pick a suggested
 * one. Three inner panels split the screen: InfoPanel lists the user's tags, InputPanel posts a
 * new one, and SamplePanel offers suggested tags. Each panel's bindViews runs in onCreate, before
 * onResume parses the user and starts the asynchronous loadTags and loadSamples requests, whose
 * callbacks receive the panel. InfoPanel and SamplePanel both pack tag views into rows by measured
 * width before adding each row as a horizontal LinearLayout. Edit mode, toggled by the title bar's
 * right button, lets the owner mark tags and then send them in one disable request.
 */
package com.sytetec.music.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.sytetec.music.R;
import com.sytetec.music.api.ApiClient;
import com.sytetec.music.api.EventTracker;
import com.sytetec.music.api.ScreenAdapter;
import com.sytetec.music.api.ShareManager;
import com.sytetec.music.api.UserManager;
import com.sytetec.music.ui.dialog.LoadingDialog;
import com.sytetec.music.ui.popup.PresentPopupWindow;
import com.sytetec.music.ui.popup.SharePopup;
import com.sytetec.music.ui.toast.CustomToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as click listener for the title bar buttons and the share area, and as the share
 * popup's listener.
 */
public class Impress extends BaseActivity implements OnClickListener,
		SharePopup.OnShareListener {

	/**
	 * shareLayout opens the share popup and is visible only on the owner's own page outside edit
	 * mode; emptyLayout replaces the info panel when the owner has no tags.
	 */
	View shareLayout, emptyLayout;

	/**
	 * Guards onResume so the intent is parsed and data requested only on the first resume, not
	 * every time the activity returns to the foreground.
	 */
	boolean loaded;

	/**
	 * Parsed from the anchor extra; userId is its "id" field, is read by every panel, and stays
	 * null until the first onResume.
	 */
	JSONObject userJson;
	String userId;

	/**
	 * True between enterEditMode and exitEditMode; it changes what back and the right button do.
	 */
	boolean editing;

	InfoPanel infoPanel;
	InputPanel inputPanel;
	SamplePanel samplePanel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_impress);

		shareLayout = findViewById(R.id.layout_share);
		emptyLayout = findViewById(R.id.layout_empty);
		// Panels are built and bound here so their views exist before onResume calls into them.
		infoPanel = new InfoPanel(this);
		infoPanel.bindViews();
		inputPanel = new InputPanel(this);
		inputPanel.bindViews();
		samplePanel = new SamplePanel(this);
		samplePanel.bindViews();

		shareLayout.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (!loaded) {
			loaded = true;

			setBackEnabled(true);

			setOnShareListener(this);

			// The anchor extra holds the user as a JSON string; a parse failure or a missing "id"
			// or "first_name" lands in the catch and skips the rest of the setup.
			String anchor = getIntent().getStringExtra("anchor");

			try {
				userJson = new JSONObject(anchor);
				userId = userJson.getString("id");

				// Both requests go out before the owner check, so samples are requested even when
				// the sample panel is hidden below.
				infoPanel.loadTags(userId);
				samplePanel.loadSamples();

				String firstName = userJson.getString("first_name");
				// The owner gets a manage button and the share area and cannot add tags or pick
				// samples; other viewers keep the input and sample panels, and the share action is
				// blocked for them.
				if (UserManager.getInstance().isCurrentUser(userId)) {
					setTitleText(getString(R.string.title_impress_self));
					setRightButton(getString(R.string.btn_manager), Impress.this);
					shareLayout.setVisibility(View.VISIBLE);
					inputPanel.hidePanel();
					samplePanel.hidePanel();
				} else {
					setTitleText(getString(R.string.title_impress, firstName));
					shareLayout.setVisibility(View.GONE);
					setBlockAction(BlockAction.SHARE);
				}

				setOnShareListener(this);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// In edit mode back discards the pending deletions through exitEditMode instead of closing
		// the screen.
		if (editing) {
			exitEditMode();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Suggested tags for a viewer to pick from, laid out as grey chips followed by one refresh
	 * chip.
	 */
	class SamplePanel {
		final Impress impress = Impress.this;

		Context context;
		View panel;
		ViewGroup container;

		JSONArray samplesArray;
		/**
		 * Rows of chips built by packRows; cleared before each rebuild.
		 */
		List<List<TextView>> sampleRows;

		public SamplePanel(Context context) {
			this.context = context;
			sampleRows = new ArrayList<List<TextView>>();
		}

		void bindViews() {
			panel = findViewById(R.id.layout_impress_sample);
			container = (ViewGroup) findViewById(R.id.layout_sample);

			ScreenAdapter.getInstance().setScaledPadding(panel, 0, 0, 0, 18);
			ScreenAdapter.getInstance().setScaledPadding(container, 9, 0, 9, 0);
		}

		void loadSamples() {
			// The result arrives asynchronously through a callback that holds this panel.
			ApiClient.getInstance().getImpressionSamples(
					new ImpressTagListCallback(this));
		}

		void setSamples(JSONArray jArray) {
			// A null array leaves the current chips untouched.
			if (jArray != null) {
				samplesArray = jArray;
				container.removeAllViews();

				List<TextView> tagViewList = new ArrayList<TextView>();
				for (int i = 0; i < jArray.length(); i++) {
					try {
						JSONObject obj = jArray.getJSONObject(i);
						TextView tagView = new TextView(context);
						LayoutParams lp = new LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
						lp.setMargins(
								ScreenAdapter.getInstance().scale(15),
								ScreenAdapter.getInstance().scale(12),
								ScreenAdapter.getInstance().scale(15),
								ScreenAdapter.getInstance().scale(12));
						tagView.setLayoutParams(lp);
						tagView.setBackgroundResource(R.drawable.tag_grey_corners_bg);
						String tagNameText = obj.getString("tag").trim();
						tagView.setTextColor(getResources().getColor(
								R.color.white));
						tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
						tagView.setText("" + tagNameText);
						// The source JSON object rides on the view so the click listener can read
						// the chosen sample.
						tagView.setTag(obj);
						tagView.setOnClickListener(new ImpressCategoryTagClickListener(
								this));

						tagViewList.add(tagView);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// The refresh chip is appended last, so packing puts it at the end of the final
				// row.
				addRefreshButton(tagViewList);

				// packRows appends to sampleRows and consumes tagViewList, so the old rows must be
				// cleared first.
				sampleRows.clear();
				packRows(tagViewList);
				for (List<TextView> row : sampleRows) {
					LinearLayout rowView = new LinearLayout(context);
					LayoutParams rowLp = new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					rowView.setLayoutParams(rowLp);
					for (TextView tag : row) {
						rowView.addView(tag);
					}
					container.addView(rowView);
				}
			}
		}

		/**
		 * Builds a black chip with a refresh icon drawn to the right of its label; the icon's
		 * width and drawable padding are counted by packRows.
		 */
		public void addRefreshButton(List<TextView> tagViewList) {
			TextView refreshTagView = new TextView(context);
			LayoutParams refreshLp = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			refreshLp.setMargins(ScreenAdapter.getInstance().scale(15),
					ScreenAdapter.getInstance().scale(12), ScreenAdapter
							.getInstance().scale(15), ScreenAdapter
							.getInstance().scale(12));
			refreshTagView.setLayoutParams(refreshLp);
			refreshTagView
					.setBackgroundResource(R.drawable.tag_black_corners_bg);
			refreshTagView.setTextColor(getResources()
					.getColor(R.color.white));
			refreshTagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			refreshTagView.setText(getString(R.string.btn_change_next));
			refreshTagView
					.setOnClickListener(new ImpressCloseClickListener(this));
			refreshTagView.setCompoundDrawablesWithIntrinsicBounds(null, null,
					getResources().getDrawable(R.drawable.icon_reflesh), null);
			refreshTagView.setCompoundDrawablePadding(ScreenAdapter
					.getInstance().scale(5));
			tagViewList.add(refreshTagView);
		}

		/**
		 * Greedy packing: chips join the row while their summed widths fit the screen width minus
		 * the container's scaled 9 padding on each side, then the placed chips are removed from
		 * tagViewList and the rest are packed recursively. E.g. with 700 available and widths 300,
		 * 300, 200, the sum reaches 800 at the third chip, so the rows become [300, 300] and
		 * [200].
		 */
		public void packRows(List<TextView> tagViewList) {
			List<TextView> rowViewList = new ArrayList<TextView>();
			int avaliableWidth = ScreenAdapter.getInstance().getScreenWidth()
					- ScreenAdapter.getInstance().scale(9)
					- ScreenAdapter.getInstance().scale(9);
			float totalWidth = 0;

			int next = 0;
			for (int i = 0; i < tagViewList.size(); i++) {
				TextView tag = tagViewList.get(i);
				// Estimated width is the label text plus the view's padding plus the scaled 15
				// margin on each side.
				float width = tag.getPaint().measureText(tag.getText().toString());
				width = width + tag.getPaddingLeft() + tag.getPaddingRight();
				width = width + ScreenAdapter.getInstance().scale(15)
						+ ScreenAdapter.getInstance().scale(15);

				// getCompoundDrawables returns four slots (left, top, right, bottom); only set
				// slots add width, which for these chips is just the refresh icon.
				Drawable[] drawables = tag.getCompoundDrawables();
				if (drawables.length > 0) {
					for (Drawable d : drawables) {
						if (d != null) {
							width = width + d.getMinimumWidth()
									+ tag.getCompoundDrawablePadding();
						}
					}
				}

				totalWidth += width;

				// The next > 0 check lets a chip wider than the row still take a row of its own;
				// without it such a first chip would end packing and drop every chip after it.
				if (totalWidth > avaliableWidth && next > 0) {
					break;
				}

				next = i + 1;
				rowViewList.add(tag);
			}

			if (!rowViewList.isEmpty()) {
				sampleRows.add(rowViewList);
				if (!tagViewList.isEmpty()) {
					// Removes the chips just placed from the head of the list, so by the end the
					// caller's list is empty.
					for (int i = 0; i < next; i++) {
						if (!tagViewList.isEmpty()) {
							tagViewList.remove(0);
						}
					}
				}
				if (!tagViewList.isEmpty()) {
					// Recursion depth equals the number of rows.
					packRows(tagViewList);
				}
			}
		}

		void hidePanel() {
			panel.setVisibility(View.GONE);
		}
	}

	/**
	 * Text field and send button through which a viewer submits a new impression of the user.
	 */
	class InputPanel implements OnClickListener {
		final Impress impress = Impress.this;

		Context context;

		View panel;
		EditText inputView;
		Button sendButton;

		PresentPopupWindow dialog;
		/**
		 * One listener instance is reused for the popup every time getDialog configures it.
		 */
		PresentPopupWindow.OnGiftSentDetailListener dialogListener = new ImpressCallbackListener(
				this);

		public InputPanel(Context context) {
			this.context = context;
		}

		void bindViews() {
			panel = findViewById(R.id.layout_impress_edit);
			inputView = (EditText) findViewById(R.id.et_input);
			sendButton = (Button) findViewById(R.id.btn_send);

			ScreenAdapter.getInstance().setScaledPadding(panel, 24, 18, 24, 18);

			sendButton.setOnClickListener(this);
		}

		void setInputText(String text) {
			inputView.setText(text);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_send:
				// Nothing is sent until userId is known from onResume and the text passes
				// validateInput, which shows its own toast on failure.
				if (!TextUtils.isEmpty(userId) && validateInput()) {

					/* event tracker */
					EventTracker.getInstance().trackEventInApp(
							"TouchImpressionPublish");

					submitImpression(inputView.getText().toString());

					// The keyboard is hidden as soon as the request starts, not when it completes.
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							panel.getApplicationWindowToken(), 0);
				}
				break;
			}
		}

		void submitImpression(String tag) {
			// The loading dialog is shown before the asynchronous request and is not dismissed
			// here.
			LoadingDialog.show(Impress.this, R.string.impress_task);
			ApiClient.getInstance().addImpression(userId, tag,
					new ImpressPostCallback(this));
		}

		boolean validateInput() {
			String tag = inputView.getText().toString();
			// Rejects both empty text and whitespace-only text, e.g. "   " trims to empty; the
			// untrimmed text is what gets submitted.
			if (!TextUtils.isEmpty(tag) && !TextUtils.isEmpty(tag.trim())) {

				return true;
			} else {
				CustomToast.createToast(context, R.string.impress_empty_tips,
						Toast.LENGTH_SHORT).show();
			}

			return false;
		}

		/**
		 * The confirm button's listener receives this panel; no listener is set for the cancel
		 * button.
		 */
		void showNotBigfansDialog() {
			Impress.this.showConfirmDialog(R.string.dialog_title_default,
					R.string.impress_not_bigfans_tips,
					R.string.dialog_btn_present, R.string.dialog_btn_cancel,
					new ImpressDeleteDialogListener(this), null);
		}

		/**
		 * The popup is created once and reused, but owner and listener are set again on each call
		 * so it reflects the current userJson.
		 */
		PresentPopupWindow getDialog() {
			if (dialog == null) {
				dialog = new PresentPopupWindow(Impress.this);
			}

			dialog.setOwner(userJson);
			dialog.setDetailListener(dialogListener);
			return dialog;
		}

		void hidePanel() {
			panel.setVisibility(View.GONE);
		}
	}

	/**
	 * The user's impression tags as colored chips with hidden delete icons, the total line above
	 * them, and the edit-mode record of which tags are marked for deletion.
	 */
	class InfoPanel {
		final Impress impress = Impress.this;

		Context context;
		View panel;
		TextView totalView;
		ViewGroup tagContainer;

		JSONArray tagsArray;

		/**
		 * Six chip backgrounds, one picked at random per chip.
		 */
		List<Integer> colorResIds;

		/**
		 * The committed layout; resetEdits and the delete icon toggles work on it, while marking
		 * renders separate temporary rows.
		 */
		List<List<View>> tagRows;

		/**
		 * tagViews maps tag id to chip for every tag shown; selectedViews is the subset not marked
		 * in edit mode, and removedTags holds the marked tags' JSON.
		 */
		Map<String, View> tagViews;
		Map<String, View> selectedViews;

		List<JSONObject> removedTags;

		public InfoPanel(Context context) {
			this.context = context;

			colorResIds = new ArrayList<Integer>();
			colorResIds.add(R.drawable.tag_pink_corners_bg);
			colorResIds.add(R.drawable.tag_blue_corners_bg);
			colorResIds.add(R.drawable.tag_orange_corners_bg);
			colorResIds.add(R.drawable.tag_yellow_corners_bg);
			colorResIds.add(R.drawable.tag_brown_corners_bg);
			colorResIds.add(R.drawable.tag_purple_corners_bg);

			tagRows = new ArrayList<List<View>>();
			tagViews = new HashMap<String, View>();
			selectedViews = new HashMap<String, View>();

			removedTags = new ArrayList<JSONObject>();
		}

		void bindViews() {
			panel = findViewById(R.id.layout_impress_info);
			totalView = (TextView) panel.findViewById(R.id.tv_total);
			tagContainer = (ViewGroup) panel.findViewById(R.id.layout_impress);

			ScreenAdapter.getInstance().setScaledPadding(totalView, 24, 32, 24,
					18);
			ScreenAdapter.getInstance().setScaledPadding(tagContainer, 9, 0, 9,
					0);

			// Shows zero until tags arrive; userId has not been read from the intent at this
			// point.
			updateTotal(0);
		}

		void updateTotal(int total) {
			String content = getString(R.string.impress_total_tips, total);
			// totalStartIndex is the character position where the count begins in the formatted
			// text, which differs between the two string resources.
			int totalStartIndex = 6;
			if (UserManager.getInstance().isCurrentUser(userId)) {
				content = getString(R.string.impress_self_total_tips, total);
				totalStartIndex = 5;
			}

			SpannableString ss = new SpannableString(content);
			ss.setSpan(new ForegroundColorSpan(getResources().getColor(
					R.color.text_black_first)), 0, totalStartIndex,
					SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			// With total 12 the count spans [6, 8) in the other-user text, so the prefix and
			// suffix spans stay black and only the digits turn pink.
			ss.setSpan(
					new ForegroundColorSpan(getResources().getColor(
							R.color.text_pink_first)),
					totalStartIndex,
					totalStartIndex + String.valueOf(total).length(),
					SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(
					new ForegroundColorSpan(getResources().getColor(
							R.color.text_black_first)),
					totalStartIndex + String.valueOf(total).length(),
					ss.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			totalView.setText(ss);
		}

		public void loadTags(String userId) {
			// Page 1 with Integer.MAX_VALUE as the page size asks for all tags in one request.
			ApiClient.getInstance().getImpressions(userId, 1, Integer.MAX_VALUE,
					new ImpressListCallback(this));
		}

		void setTags(JSONArray jArray) {
			if (jArray != null) {
				tagsArray = jArray;
				// The empty placeholder appears only when the owners view their own empty list;
				// for other viewers the panel shows even with zero tags.
				if (jArray.length() > 0
						|| !UserManager.getInstance().isCurrentUser(userId)) {
					emptyLayout.setVisibility(View.GONE);
					panel.setVisibility(View.VISIBLE);
				} else {
					emptyLayout.setVisibility(View.VISIBLE);
					panel.setVisibility(View.GONE);
				}

				updateTotal(jArray.length());

				// The whole panel is rebuilt from jArray, discarding any marks made in edit mode.
				tagContainer.removeAllViews();
				tagViews.clear();
				selectedViews.clear();

				List<View> tagViewList = new ArrayList<View>();

				Drawable deleteIcon = getResources().getDrawable(
						R.drawable.icon_tag_delete);

				for (int i = 0; i < jArray.length(); i++) {
					try {
						JSONObject obj = jArray.getJSONObject(i);

						View tag = LayoutInflater.from(context).inflate(
								R.layout.item_impress, null);

						View tagLayout = tag.findViewById(R.id.layout_tag);
						View tagText = tag.findViewById(R.id.layout_text);
						ImageView delView = (ImageView) tag
								.findViewById(R.id.iv_delete);
						TextView tagNameView = (TextView) tag
								.findViewById(R.id.tv_tag);

						delView.setImageDrawable(deleteIcon);

						// The text layout is padded by a third of the delete icon's width and the
						// margins shrink by the same amount, so the chip's outer spacing still
						// totals the scaled 15 and 12.
						int deleteIconOffset = (deleteIcon.getMinimumWidth()) / 3;

						ScreenAdapter.getInstance().setUniformRawPadding(
								tagText, deleteIconOffset);
						LayoutParams lp = (LayoutParams) tagLayout
								.getLayoutParams();
						lp.setMargins(ScreenAdapter.getInstance().scale(15)
								- deleteIconOffset, ScreenAdapter
								.getInstance().scale(12)
								- deleteIconOffset, ScreenAdapter.getInstance()
								.scale(15)
								- deleteIconOffset, ScreenAdapter
								.getInstance().scale(12)
								- deleteIconOffset);

						tagNameView.setBackgroundResource(randomColorRes());

						String tagNameText = obj.getString("tag").trim();

						int total = obj.getInt("total");
						if (total > 1) {
							// A tag given by several users shows the extra count, e.g. total 3
							// becomes "tag+2".
							tagNameText = tagNameText + "+" + (total - 1);
						}

						tagNameView.setTextColor(getResources().getColor(
								R.color.white));
						tagNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
						tagNameView.setText(tagNameText);

						// The tag's JSON is attached to both the name and delete views so their
						// listeners can find its id.
						tagNameView.setTag(obj);

						tagNameView
								.setOnClickListener(new ImpressTagClickListener(
										this));

						delView.setTag(obj);

						delView.setOnClickListener(new ImpressRemoveClickListener(
								this));

						tagViewList.add(tag);
						// A repeated id overwrites the earlier map entry, though both chips stay
						// in tagViewList.
						tagViews.put(obj.getString("id"), tag);
						// Delete icons stay invisible, still taking their space, until
						// showDeleteIcons.
						delView.setVisibility(View.INVISIBLE);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				tagRows.clear();
				// packRows consumes tagViewList, which is why tagViews and tagRows are what the
				// panel keeps.
				packRows(tagRows, tagViewList);

				// Every tag starts out selected, that is, not marked for removal.
				selectedViews.putAll(tagViews);

				renderRows(tagRows);
			}
		}

		/**
		 * Same greedy packing as in SamplePanel, but rows go into the list passed in, so callers
		 * can pack into tagRows or into a temporary list.
		 */
		public void packRows(List<List<View>> tagRows, List<View> tagViewList) {
			List<View> newRow = new ArrayList<View>();
			int avaliableWidth = ScreenAdapter.getInstance().getScreenWidth()
					- ScreenAdapter.getInstance().scale(9)
					- ScreenAdapter.getInstance().scale(9);
			float totalWidth = 0;

			int next = 0;
			for (int i = 0; i < tagViewList.size(); i++) {
				View tag = tagViewList.get(i);
				TextView tagName = (TextView) tag.findViewById(R.id.tv_tag);
				// The width counts the name view's text, its padding and two scaled 15 margins;
				// the delete icon is not counted.
				float width = tagName.getPaint().measureText(tagName.getText().toString());
				width = width + tagName.getPaddingLeft()
						+ tagName.getPaddingRight();
				width = width + ScreenAdapter.getInstance().scale(15)
						+ ScreenAdapter.getInstance().scale(15);
				totalWidth += width;

				// Without next > 0 an oversized first chip would leave the row empty and every
				// remaining chip would be dropped.
				if (totalWidth > avaliableWidth && next > 0) {
					break;
				}

				next = i + 1;
				newRow.add(tag);
			}

			if (!newRow.isEmpty()) {
				tagRows.add(newRow);
				if (!tagViewList.isEmpty()) {
					for (int i = 0; i < next; i++) {
						if (!tagViewList.isEmpty()) {
							tagViewList.remove(0);
						}
					}
				}
				if (!tagViewList.isEmpty()) {
					packRows(tagRows, tagViewList);
				}
			}
		}

		/**
		 * Chips are first detached from their old row layouts because a view that still has a
		 * parent cannot be added to another ViewGroup; addView would throw IllegalStateException.
		 */
		public void renderRows(List<List<View>> tagRows) {
			if (tagContainer.getChildCount() > 0) {
				for (int i = 0; i < tagContainer.getChildCount(); i++) {
					final ViewGroup row = (ViewGroup) tagContainer
							.getChildAt(i);
					row.removeAllViews();
				}
			}

			tagContainer.removeAllViews();
			for (List<View> row : tagRows) {
				LinearLayout rowView = new LinearLayout(context);
				LayoutParams rowLp = new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				rowView.setLayoutParams(rowLp);
				for (View tag : row) {
					rowView.addView(tag);
				}
				tagContainer.addView(rowView);
			}
		}

		/**
		 * For an id already shown, only the label is updated (so its count can change) with no
		 * broadcast; otherwise the object is appended to tagsArray, the whole panel is rebuilt,
		 * and the change is broadcast with the user id.
		 */
		void addTag(JSONObject obj) {
			if (obj != null) {
				try {
					String tagId = obj.getString("id");

					if (tagViews.containsKey(tagId)) {
						View tag = tagViews.get(tagId);
						TextView tagNameView = (TextView) tag
								.findViewById(R.id.tv_tag);
						String tagNameText = obj.getString("tag").trim();

						int total = obj.getInt("total");
						if (total > 1) {
							tagNameText = tagNameText + "+" + (total - 1);
						}

						tagNameView.setText(tagNameText);
						return;
					}

					if (tagsArray == null) {
						tagsArray = new JSONArray();
					}

					tagsArray.put(obj);

					// setTags rebuilds every chip, so all colors are randomized again.
					setTags(tagsArray);

					Intent intent = new Intent();
					intent.setAction("com.sytetec.music.action.impresschange");
					intent.putExtra("user_id", userId);
					sendBroadcast(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		Integer randomColorRes() {
			// Math.random is in [0, 1), so with six entries rand runs from 0 to 5 and stays in
			// range.
			int rand = (int) Math.floor(Math.random() * colorResIds.size());
			return colorResIds.get(rand);
		}

		/**
		 * A tag already marked is no longer in selectedViews and is ignored. The remaining chips
		 * are repacked into temporary rows in the map's iteration order, and tagRows is left as it
		 * was so resetEdits can restore it.
		 */
		void markRemoved(JSONObject obj) {
			try {
				String tagId = obj.getString("id");
				if (selectedViews.containsKey(tagId)) {
					selectedViews.remove(tagId);
					removedTags.add(obj);
					updateTotal(selectedViews.size());

					List<View> tags = new ArrayList<View>();
					for (String id : selectedViews.keySet()) {
						tags.add(selectedViews.get(id));
					}
					List<List<View>> packedTags = new ArrayList<List<View>>();
					packRows(packedTags, tags);
					renderRows(packedTags);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		void showDeleteIcons() {
			// tagRows still holds the marked chips, so their icons change too even while they are
			// off screen.
			for (List<View> row : tagRows) {
				for (View tag : row) {
					ImageView delView = (ImageView) tag
							.findViewById(R.id.iv_delete);
					delView.setVisibility(View.VISIBLE);
				}
			}
		}

		void hideDeleteIcons() {
			for (List<View> row : tagRows) {
				for (View tag : row) {
					ImageView delView = (ImageView) tag
							.findViewById(R.id.iv_delete);
					delView.setVisibility(View.INVISIBLE);
				}
			}
		}

		/**
		 * Drops the marks by restoring selectedViews from tagViews and rendering the saved tagRows
		 * again; used both on cancel and before a commit sends its request.
		 */
		void resetEdits() {
			selectedViews.clear();
			selectedViews.putAll(tagViews);
			removedTags.clear();

			renderRows(tagRows);
			hideDeleteIcons();
			updateTotal(tagViews.size());
		}

		void commitEdits() {
			// With nothing marked there is no request, only the reset.
			if (removedTags.size() == 0) {
				resetEdits();
				return;
			}

			JSONArray tagIds = new JSONArray();
			for (JSONObject t : removedTags) {
				try {
					tagIds.put(t.getString("id"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// The reset runs before the request, so all tags reappear while it is pending; it also
			// clears removedTags, which is why the ids were copied out first.
			resetEdits();

			// tagIds is empty if every marked tag lacked an "id", and then no request is made.
			if (tagIds.length() != 0) {
				LoadingDialog.show(Impress.this, R.string.impress_disable_task);
				ApiClient.getInstance().disableImpressions(tagIds,
						new ImpressDisableCallback(this, tagIds));
			}
		}

		/**
		 * Drops the given ids from tagViews, makes the repacked rows the new tagRows so later
		 * edits start from them, and broadcasts the change. Ids not shown are skipped, and chip
		 * order follows the map's iteration order.
		 */
		void removeTags(JSONArray jsonArray) {
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					String id = jsonArray.getString(i);
					if (tagViews.containsKey(id)) {
						tagViews.remove(id);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			selectedViews.clear();
			selectedViews.putAll(tagViews);
			updateTotal(tagViews.size());

			List<View> tags = new ArrayList<View>();
			for (String id : tagViews.keySet()) {
				tags.add(tagViews.get(id));
			}
			List<List<View>> packedTags = new ArrayList<List<View>>();
			packRows(packedTags, tags);
			renderRows(packedTags);
			tagRows = packedTags;

			Intent intent = new Intent();
			intent.setAction("com.sytetec.music.action.impresschange");
			intent.putExtra("user_id", userId);
			sendBroadcast(intent);
		}
	}

	/**
	 * The right button becomes save and the left button is routed to this activity's onClick,
	 * which cancels; the share area is hidden while editing.
	 */
	void enterEditMode() {
		editing = true;
		setBackEnabled(false);
		setLeftButtonListener(this);
		setRightButton(getString(R.string.btn_save), this);
		shareLayout.setVisibility(View.GONE);
		infoPanel.showDeleteIcons();
	}

	/**
	 * Also discards unsaved marks through resetEdits, so it serves as cancel as well as the last
	 * step after a commit.
	 */
	void exitEditMode() {
		editing = false;
		setBackEnabled(true);
		resetLeftButtonListener();
		setRightButton(getString(R.string.btn_manager), this);
		shareLayout.setVisibility(View.VISIBLE);
		infoPanel.resetEdits();
	}

	/**
	 * Shares from one's own page and from another user's page are tracked as separate events.
	 */
	void recordShare(String platform) {
		if (UserManager.getInstance().isCurrentUser(userId)) {
			EventTracker.getInstance().trackShareImpressionSelf(platform);
		} else {
			EventTracker.getInstance().trackShareImpression(platform);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			exitEditMode();
			break;
		case R.id.btn_right:
			// The right button toggles: the first tap enters edit mode, the next commits the marks
			// and leaves it.
			if (!editing) {
				enterEditMode();
			} else {
				infoPanel.commitEdits();
				exitEditMode();
			}
			break;
		case R.id.layout_share:
			sharePopup.showWithAnimation(v);
			break;
		}
	}

	@Override
	public void onShareSelected(int index) {
		// Indexes follow the share popup's order: 0 Weibo, 1 WeChat friend, 2 WeChat Moments, 3
		// Qzone; any other index does nothing, as does a missing userJson.
		switch (index) {
		case 0:
			if (userJson != null) {
				try {
					// The share is tracked before it is attempted, so one that throws is still
					// counted.
					recordShare("sina");
					ShareManager.getInstance().shareUserToWeibo(userJson);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		case 1:
			if (userJson != null) {
				try {
					recordShare("wechat");
					ShareManager.getInstance().shareUserToWechatFriend(userJson);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		case 2:
			if (userJson != null) {
				try {
					recordShare("wechatMoments");
					ShareManager.getInstance().shareUserToWechatMoments(
							userJson);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		case 3:
			if (userJson != null) {
				try {
					recordShare("qzone");
					ShareManager.getInstance().shareUserToQzone(userJson);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}

	@Override
	public void onReportSelected(String reason) {
	}
}
