/*
 * Shows one user's photo album as a paged, pull-to-refresh list and lets the owner choose, crop
 * and upload a new photo. onResume reads the "anchor" JSON from the intent once, decides whether
 * the viewer is the owner or a visitor, and loads page 1; onRefresh and onLoadMore load page 1 or
 * the next page. The photo steps run through onActivityResult, where results 1001 and 1002 lead to
 * a crop request 1003, whose result is uploaded. A broadcast receiver keeps albumList in step with
 * like and delete events for this album.
 */
package com.sytetec.music.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.sytetec.music.R;
import com.sytetec.music.adapter.AlbumAdapter;
import com.sytetec.music.api.ApiClient;
import com.sytetec.music.api.ApiManager;
import com.sytetec.music.api.CacheManager;
import com.sytetec.music.api.ScreenAdapter;
import com.sytetec.music.api.UploadManager;
import com.sytetec.music.api.UriRouter;
import com.sytetec.music.api.UserManager;
import com.sytetec.music.ui.dialog.LoadingDialog;
import com.sytetec.utils.image.ImageUtil;
import com.sytetec.widget.simplepullview.SimplePullView;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Album extends BaseActivity implements View.OnClickListener,
		PullListSource, SimplePullView.OnRefreshListioner {

	/**
	 * Guards onResume so the intent is parsed and page 1 is requested only on the first resume,
	 * not on every return to the activity.
	 */
	boolean loaded;

	SimplePullView pullView;
	ListView listView;

	String albumId;

	AlbumAdapter adapter;

	JSONObject albumJson;
	/**
	 * Photo entries the receiver edits; while it is null, the like handler changes nothing and the
	 * delete handler installs an empty list.
	 */
	JSONArray albumList;

	/**
	 * pageIndex is the last page recorded through setPageIndex; onLoadMore asks for pageIndex + 1,
	 * so with pageIndex 2 and pageSize 15 the next request is page 3.
	 */
	int pageIndex = 1, pageSize = 15;
	/**
	 * Passed to adapter.setLockFrom only for visitors without an active VIP status; owners never
	 * get it set.
	 */
	int freeLimit = 9;

	/**
	 * Carries the file location between result steps: it is read as a name under the temp dir in
	 * step 1001 and is the fallback crop output in step 1003.
	 */
	String pendingPhotoUri;

	AlbumBroadcastReceiver receiver;

	PageListener pageListener = new AlbumSlideListener(this);

	@Override
	public SimplePullView getPullView() {
		return pullView;
	}

	void loadAlbum(String id) {
		ApiClient.getInstance().addAlbumPhoto(id, new AlbumAddPhotoCallback(this));
	}

	void loadAlbumPage(String albumId, int page) {
		ApiClient
				.getInstance()
				.getUserAlbum(
						albumId,
						page,
						pageSize,
						new AlbumListCallback(this, this, page, pageSize,
								page));
	}

	@Override
	public void setPageIndex(int index) {
		pageIndex = index;
	}

	@Override
	public int getPageIndex() {
		return pageIndex;
	}

	void requestAlbumAction(String albumId) {
		ApiClient.getInstance().getAskPhotos(albumId,
				new AlbumPhotoCallback(this));
	}

	void loadFeaturedAlbums() {
		ApiManager.getInstance().uploadPhotoEvent(new UploadPhotoCallback(this));
	}

	void showPhotoChooser() {
		String[] imageActions = getResources().getStringArray(
				R.array.image_choose);
		Dialog pickPhotoDialog = new AlertDialog.Builder(this)
				.setTitle(R.string.dialog_upload_photo)
				.setItems(imageActions, new AlbumPickDialogListener(this))
				.create();
		pickPhotoDialog.setCanceledOnTouchOutside(true);
		pickPhotoDialog.show();
		registerDialog(pickPhotoDialog);
	}

	void registerAlbumReceiver() {
		receiver = new AlbumBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.sytetec.music.action.albumadd");
		filter.addAction("com.sytetec.music.action.albumdelete");
		filter.addAction("com.sytetec.music.action.albumzan");
		registerReceiver(receiver, filter);
	}

	void showVipDialog() {
		showConfirmDialog(getString(R.string.dialog_title_default),
				getString(R.string.dialog_read_photo_more),
				getString(R.string.dialog_btn_vip),
				getString(R.string.dialog_btn_no), new AlbumVipClick(this),
				null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1001:
				if (pendingPhotoUri != null) {
					// Resolves the stored name inside the temp dir, passes it to ImageUtil
					// together with the temp dir and the screen width and height, and sends the
					// returned URI to crop as both input and output.
					File file = new File(CacheManager.getInstance()
							.getTempDir(), pendingPhotoUri);
					Uri source = Uri.fromFile(file);
					Uri degree = ImageUtil.get(this).getImageUriDegree(source,
							new File(CacheManager.getInstance().getTempDir()),
							ScreenAdapter.getInstance().getScreenWidth(),
							ScreenAdapter.getInstance().getScreenHeight());
					pendingPhotoUri = degree.toString();
					// Both size arguments are the screen's pixel width, for example 1080 and 1080
					// on a 1080-pixel-wide screen.
					UriRouter.getInstance().startActivityForResult(this,
							ImageUtil.getCutImageIntent(degree, degree,
									ScreenAdapter.getInstance().getWidthPixels(),
									ScreenAdapter.getInstance().getWidthPixels()),
							1003);
				}
				break;
			case 1002:
				Uri source = data.getData();
				if (source != null) {
					pendingPhotoUri = source.toString();
					Uri output;
					try {
						// Creates a fresh img*.itmp file in the temp dir as the crop output and
						// records its URI first, so step 1003 can fall back to it; if the file
						// cannot be created, nothing is launched.
						output = Uri.fromFile(File.createTempFile("img",
								".itmp",
								new File(CacheManager.getInstance()
										.getTempDir())));
						pendingPhotoUri = output.toString();
						UriRouter.getInstance().startActivityForResult(
								this,
								ImageUtil.getCutImageIntent(source, output,
										ScreenAdapter.getInstance()
												.getWidthPixels(),
										ScreenAdapter.getInstance()
												.getWidthPixels()),
								1003);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				break;
			case 1003:
				if (data != null) {
					// Looks for the cropped image in three places in order: the result's data URI,
					// an "output" extra, then the URI saved in pendingPhotoUri.
					Uri result = data.getData();
					if (result == null && data.getExtras() != null
							&& data.getExtras().get("output") != null) {
						result = Uri.parse(data.getExtras().get("output")
								.toString());
					}
					if (result == null && pendingPhotoUri != null) {
						result = Uri.parse(pendingPhotoUri);
					}
					if (result != null) {
						// The loading dialog stays up while UploadManager uploads with key 4 and
						// reports to AlbumUploadCallback.
						LoadingDialog.show(this, R.string.upload_photo_task);
						UploadManager.getInstance(this).uploadImageWithKey(
								4, result, null,
								new AlbumUploadCallback(this));
					}
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_right:
			if (albumId != null) {
				// The owner adds photos; anyone else gets requestAlbumAction, matching the add or
				// more label chosen in onResume.
				if (UserManager.getInstance().isLoggedIn()
						&& UserManager.getInstance().isCurrentUser(albumId)) {
					showPhotoChooser();
				} else {
					requestAlbumAction(albumId);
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
		setContentView(R.layout.activity_album);
		pullView = (SimplePullView) findViewById(R.id.simplepullview);
		listView = (ListView) findViewById(R.id.listview);
		adapter = new AlbumAdapter(this);
		listView.setAdapter(adapter);
		pullView.setRefreshListioner(this);
		adapter.setAlbumListener(pageListener);
		registerAlbumReceiver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	@Override
	public void onLoadMore() {
		// Both refresh paths wait for albumId, which only onResume fills in, so pulls made before
		// a valid anchor do nothing.
		if (!TextUtils.isEmpty(albumId)) {
			loadAlbumPage(albumId, pageIndex + 1);
		}
	}

	@Override
	public void onRefresh() {
		if (!TextUtils.isEmpty(albumId)) {
			loadAlbumPage(albumId, 1);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!loaded) {
			loaded = true;
			setTitleText(getString(R.string.title_album));
			setBackEnabled(true);
			// The anchor's "id" is checked as a user id; a bad or missing id throws JSONException,
			// which leaves albumId unset and nothing loaded.
			String anchor = getIntent().getStringExtra("anchor");
			if (!TextUtils.isEmpty(anchor)) {
				try {
					albumJson = new JSONObject(anchor);
					albumId = albumJson.getString("id");
					if (UserManager.getInstance().isLoggedIn()
							&& UserManager.getInstance().isCurrentUser(
									albumId)) {
						setRightButton(getString(R.string.btn_add), this);
					} else {
						if (!UserManager.getInstance().isVipActive()) {
							adapter.setLockFrom(freeLimit);
						}
						setRightButton(getString(R.string.btn_more), this);
					}
					adapter.setExtraJson(albumJson);
					loadAlbumPage(albumId, 1);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	class AlbumBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String id = intent.getStringExtra("user_id");
			try {
				// Events for other users' albums are dropped: the broadcast's user_id must equal
				// this album's id.
				if (albumJson != null && albumJson.getString("id").equals(id)) {
					if ("com.sytetec.music.action.albumzan".equals(action)) {
						try {
							// For a like, the broadcast copy replaces the matching entry, marked
							// is_thumb and with a count one above the current entry's, so a photo
							// at 4 likes is stored with 5.
							JSONObject album = new JSONObject(intent
									.getStringExtra("album"));
							if (albumList != null) {
								for (int i = 0; i < albumList.length(); i++) {
									JSONObject current = albumList
											.getJSONObject(i);
									if (album.getString("id").equals(
											current.getString("id"))) {
										album.put("is_thumb", true);
										album.put("thumb",
												current.getInt("thumb") + 1);
										albumList.put(i, album);
										break;
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else if ("com.sytetec.music.action.albumdelete".equals(action)) {
						try {
							// Deletion rebuilds the list without every entry whose id matches,
							// then gives the new array to the adapter and redraws.
							JSONArray newAlbumList = new JSONArray();
							JSONObject album = new JSONObject(intent
									.getStringExtra("album"));
							if (albumList != null) {
								for (int i = 0; i < albumList.length(); i++) {
									JSONObject current = albumList
											.getJSONObject(i);
									if (!album.getString("id").equals(
											current.getString("id"))) {
										newAlbumList.put(current);
									}
								}
							}
							albumList = newAlbumList;
							adapter.setJsonArray(newAlbumList);
							adapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else if ("com.sytetec.music.action.albumadd".equals(action)) {

					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	public interface PageListener {

		public void onPageChanged(int pageIndex);

	}
}
