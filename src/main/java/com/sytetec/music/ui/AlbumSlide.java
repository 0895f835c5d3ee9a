/*
 * Full-screen pager over an album's photos, opened at a chosen position, with a like button and,
 * for the owner, a delete button. onResume parses the "albums" array and the "anchor" object from
 * the intent once and shows the starting photo's like count and state; onPageSelected refreshes
 * those as the user swipes. Likes and deletes go to ApiClient with callbacks that receive the
 * photo index.
 */
package com.sytetec.music.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytetec.music.R;
import com.sytetec.music.adapter.AlbumPagerAdapter;
import com.sytetec.music.api.ApiClient;
import com.sytetec.music.api.EventTracker;
import com.sytetec.music.api.UriRouter;
import com.sytetec.music.api.UserManager;
import com.sytetec.music.ui.dialog.LoadingDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumSlide extends BaseActivity implements ViewPager.OnPageChangeListener,
		View.OnClickListener {

	boolean loaded;
	ViewPager viewPager;
	View zanLayout;
	ImageView zanIcon;
	TextView zanCount;
	ImageButton deleteButton;

	JSONArray albums;
	JSONObject anchorAlbum;

	AlbumPagerAdapter pagerAdapter;

	/**
	 * index must be a valid position in albums; a bad index throws JSONException, which is only
	 * printed.
	 */
	void deleteAlbumAt(int index) {
		LoadingDialog.show(this, R.string.remove_photo_task);
		if (albums != null) {
			try {
				JSONObject album = albums.getJSONObject(index);
				ApiClient.getInstance().cancelAlbumPhoto(album.getString("id"),
						new AlbumDeleteCallback(this, index));
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	void zanAlbumAt(String id, int index) {
		ApiClient.getInstance().setAlbumThumb(id,
				new AlbumThumbCallback(this, index));
	}

	/**
	 * Deletion goes through a confirm dialog; AlbumDeleteDialogClickListener gets the index
	 * captured now, not the page shown when the user confirms.
	 */
	void confirmDelete(final int index) {
		showConfirmDialog(getString(R.string.dialog_title_default),
				getString(R.string.dialog_delete_album_tips),
				getString(R.string.dialog_btn_detele),
				getString(R.string.dialog_btn_cancel),
				new AlbumDeleteDialogClickListener(this, index), null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_delete:
			confirmDelete(viewPager.getCurrentItem());
			break;
		case R.id.layout_zan:
			// Logged-out users are sent to Login instead of liking.
			if (!UserManager.getInstance().isLoggedIn()) {
				UriRouter.getInstance().startActivity(this,
						new Intent(this, Login.class));
			} else {
				EventTracker.getInstance().trackEventInApp("TouchAlbumThumb");
				if (albums != null) {
					try {
						int currentItem = viewPager.getCurrentItem();
						JSONObject img = albums.getJSONObject(currentItem);
						// Liking is skipped when the current entry is already marked is_thumb.
						if (!img.getBoolean("is_thumb")) {
							zanAlbumAt(img.getString("id"), currentItem);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_albumslide);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		zanLayout = findViewById(R.id.layout_zan);
		zanIcon = (ImageView) findViewById(R.id.iv_zan);
		zanCount = (TextView) findViewById(R.id.tv_zan);
		deleteButton = (ImageButton) findViewById(R.id.ibtn_delete);
		pagerAdapter = new AlbumPagerAdapter(this);
		viewPager.setAdapter(pagerAdapter);
		// deleteButton gets its listener in onResume instead, once ownership is known.
		zanLayout.setOnClickListener(this);
		viewPager.setOnPageChangeListener(this);
		EventTracker.getInstance().trackEventInApp("TouchOpenAlbumSlide");
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		if (albums != null) {
			try {
				JSONObject img = albums.getJSONObject(position);
				// getString turns a numeric thumb into text, so 5 is shown as "5".
				zanCount.setText(albums.getJSONObject(position)
						.getString("thumb"));
				zanIcon.setSelected(img.getBoolean("is_thumb"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!loaded) {
			loaded = true;
			hideTitleBar();
			String albumStr = getIntent().getStringExtra("albums");
			String anchor = getIntent().getStringExtra("anchor");
			// position defaults to 0 and is used for both the pager and the first like display, so
			// it must lie inside the albums array.
			int position = getIntent().getIntExtra("position", 0);
			// An empty albums extra leaves the pager empty and the delete button without a
			// listener.
			if (!TextUtils.isEmpty(albumStr)) {
				try {
					albums = new JSONArray(albumStr);
					// anchor is parsed after albums; if it is missing or invalid, the
					// JSONException skips everything below, leaving the adapter without images
					// even though albums is set.
					anchorAlbum = new JSONObject(anchor);
					String anchorId = anchorAlbum.getString("id");
					pagerAdapter.setImages(albums);
					pagerAdapter.notifyDataSetChanged();
					viewPager.setCurrentItem(position);
					JSONObject img = albums.getJSONObject(position);
					zanCount.setText(albums.getJSONObject(position).getString(
							"thumb"));
					zanIcon.setSelected(img.getBoolean("is_thumb"));
					// Only the owner, matched by the anchor's id, sees the delete button; for
					// others it is GONE, so it also takes no layout space.
					if (UserManager.getInstance().isLoggedIn()
							&& UserManager.getInstance()
									.isCurrentUser(anchorId)) {
						deleteButton.setVisibility(View.VISIBLE);
					} else {
						deleteButton.setVisibility(View.GONE);
					}
					deleteButton.setOnClickListener(this);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
	}

}
