/*
 * Shows and edits the user's own room. On first resume it takes the room id from UserManager,
 * fetches details through ApiClient, and shows number, name, notice, user ceiling and a round
 * cover. The fetched JSON is kept in roomInfo, the shared state every other path reads. A
 * receiver, registered in onCreate and unregistered in onDestroy, writes new names and notices
 * into both the views and roomInfo. The right-hand button saves; cover changes go pick or capture,
 * then crop, then upload through onActivityResult.
 */
package com.sytetec.music.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytetec.music.R;
import com.sytetec.music.api.ApiClient;
import com.sytetec.music.api.CacheManager;
import com.sytetec.music.api.ScreenAdapter;
import com.sytetec.music.api.UploadManager;
import com.sytetec.music.api.UriRouter;
import com.sytetec.music.api.UserManager;
import com.sytetec.music.ui.dialog.LoadingDialog;
import com.sytetec.utils.image.ImageUtil;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName RoomEdit
 *            -- This is the RoomEdit class.(The room edit Activity)
 *
 */

public class RoomEdit extends BaseActivity implements View.OnClickListener {

	boolean initialized;

	/**
	 * Each action updates its view before roomInfo, and a later save reads roomInfo, so it sends
	 * what the user last saw. An empty notice brings the arrow back, and a JSONException from put
	 * is only logged.
	 */
	class RoomEditReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.sytetec.music.action.roomeditnotice".equals(action)) {
				String check = intent.getStringExtra("notice");
				noticeView.setText(check);
				if (TextUtils.isEmpty(check)) {
					noticeArrow.setVisibility(View.VISIBLE);
				} else {
					noticeArrow.setVisibility(View.GONE);
				}
				try {
					roomInfo.put("notice", check);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if ("com.sytetec.music.action.roomeditrename".equals(action)) {
				String name = intent.getStringExtra("name");
				titleView.setText(name);
				try {
					roomInfo.put("name", name);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Kept so onDestroy unregisters the same instance registerReceivers created; null means
	 * registration never happened.
	 */
	RoomEditReceiver receiver;

	String roomId;

	JSONObject roomInfo;

	ImageView coverView;
	ImageView noticeArrow;
	TextView noView;
	TextView countView;
	TextView titleView;
	TextView noticeView;
	TextView renameTipsView;

	View noticeLayout;
	View titleLayout;
	View coverLayout;

	String coverPath;

	String roomSign;

	void loadRoomInfo() {
		ApiClient.getInstance().getRoomInfo(new RoomEditCallback(this));
	}

	/**
	 * Does nothing while roomInfo is null, which holds until showRoomInfo stores a response.
	 * Otherwise it shows a loading dialog and leaves the outcome to RoomEditSaveCallback.
	 */
	void saveRoomInfo(String roomName, String notice, String sign) {
		if (roomInfo != null) {
			LoadingDialog.show(this,
					R.string.room_edit_info_task);
			ApiClient.getInstance().updateRoomSetting(roomId, roomName, notice,
					sign, new RoomEditSaveCallback(this));
		}
	}

	/**
	 * roomInfo is stored before any key is read, so if a key is missing and the catch fires, the
	 * partial object is still kept. Status 0 adds the finish button, which routes to onClick's
	 * save branch. Any other status shows the rename tip, hides that button and enables back.
	 */
	void showRoomInfo(JSONObject info) {
		try {
			roomInfo = info;
			if (info.getInt("status") == 0) {
				setRightButton(getString(R.string.btn_finish), RoomEdit.this);
			} else {
				renameTipsView.setVisibility(View.VISIBLE);
				hideRightButton();
				setBackEnabled(true);
			}
			noView.setText(info.getString("room_no"));
			titleView.setText(info.getString("name"));
			String notice = info.getString("notice");
			// The literal text "null" counts as no notice here and in onClick, so both the view
			// and the saved value become empty.
			if ("null".equals(notice)) {
				notice = "";
			}
			noticeView.setText(notice);
			if (TextUtils.isEmpty(notice)) {
				noticeArrow.setVisibility(View.VISIBLE);
			} else {
				noticeArrow.setVisibility(View.GONE);
			}
			countView.setText(info.getString("user_ceiling"));
			ImageUtil.get(this).getRoundImageMiniBitmap(
					info.getString("cover"), new RoomEditBitmapListener(this));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every branch needs RESULT_OK, so a cancelled camera, picker or crop changes nothing.
		if (resultCode == RESULT_OK) {
			Uri destPath;
			Uri imageUri;
			switch (requestCode) {
			case 1001:// camera
				// Here coverPath holds a file name inside the cache temp dir. getImageUriDegree
				// writes a version bounded by screen width and height into that dir, and coverPath
				// becomes its URI so case 1003 can fall back on it. The crop uses that URI as both
				// input and output, with getWidthPixels on each side.
				if (coverPath != null) {
					imageUri = Uri.fromFile(new File(CacheManager.getInstance()
							.getTempDir(), coverPath));
					File destDir = new File(CacheManager.getInstance()
							.getTempDir());
					destPath = ImageUtil.get(this).getImageUriDegree(imageUri,
							destDir, ScreenAdapter.getInstance().getScreenWidth(),
							ScreenAdapter.getInstance().getScreenHeight());
					coverPath = destPath.toString();
					UriRouter.getInstance().startActivityForResult(this,
							ImageUtil.getCutImageIntent(destPath, destPath,
									ScreenAdapter.getInstance().getWidthPixels(),
									ScreenAdapter.getInstance().getWidthPixels()),
							1003);
				}
				break;
			case 1002:// 相册
				imageUri = data.getData();
				if (imageUri != null) {
					// If createTempFile throws, coverPath keeps the picked image URI and no crop
					// starts.
					coverPath = imageUri.toString();
					try {
						File destDir = new File(CacheManager.getInstance()
								.getTempDir());
						destPath = Uri.fromFile(File.createTempFile("img",
								".itmp", destDir));
						coverPath = destPath.toString();
						startActivityForResult(ImageUtil.getCutImageIntent(imageUri,
								destPath, ScreenAdapter.getInstance()
										.getWidthPixels(), ScreenAdapter.getInstance()
										.getWidthPixels()),
								1003);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				break;
			case 1003:
				// 读取临时文件
				if (data != null || coverPath != null) {
					imageUri = data != null ? data.getData() : null;
					if (imageUri == null && data != null && data.getExtras() != null
							&& data.getExtras().get(MediaStore.EXTRA_OUTPUT) != null) {
						imageUri = Uri.parse(data.getExtras()
								.get(MediaStore.EXTRA_OUTPUT).toString());
					}
					if (imageUri == null && coverPath != null) {
						imageUri = Uri.parse(coverPath);
					}
					if (imageUri != null) {
						// upload cover file
						LoadingDialog.show(this,
								R.string.room_upload_cover_task);
						UploadManager.getInstance(this).uploadImageWithKey(
								2, imageUri,
								null, new RoomCoverUploadCallback(this, imageUri));
					}
				}
				break;
			}
		}
	}

	void showCoverDialog() {
		String[] string = getResources()
				.getStringArray(R.array.image_choose);
		AlertDialog dialog;
		dialog = new AlertDialog.Builder(RoomEdit.this)
				.setTitle(R.string.dialog_room_change_cover)
				.setItems(string, new CoverPickerClickListener(this)).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		registerDialog(dialog);
	}

	void showNoPermissionDialog() {
		Dialog d = showConfirmDialog(
				R.string.dialog_title_default,
				R.string.dialog_edit_room_nopremission_tips,
				R.string.dialog_btn_vip,
				R.string.dialog_btn_no,
				new VipClickListener(this),
				new FinishClickListener(this));
		// The dismiss listener is attached only when showConfirmDialog actually returns a dialog.
		if (d != null) {
			d.setOnDismissListener(new FinishDismissListener(this));
		}
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.layout_room_cover:
			if (roomInfo != null) {
				showCoverDialog();
			}
			break;
		case R.id.layout_notice:
			if (roomInfo != null) {
				// Any exception, such as a missing key, is swallowed and RoomNotice simply does
				// not open. The child gets the room id, the cleaned notice and the status.
				try {
					intent.setClass(this, RoomNotice.class);
					String check = roomInfo.getString("notice");
					if ("null".equals(check)) {
						check = "";
					}
					intent.putExtra("id", roomId);
					intent.putExtra("notice", check);
					intent.putExtra("status", roomInfo.getInt("status"));
					UriRouter.getInstance().startActivity(RoomEdit.this, intent);
				} catch (Exception e) {

				}
			}
			break;
		case R.id.layout_room_title:
			if (roomInfo != null) {
				try {
					intent.setClass(this, RoomRename.class);
					String check = roomInfo.getString("name");
					intent.putExtra("id", roomId);
					intent.putExtra("title", check);
					intent.putExtra("status", roomInfo.getInt("status"));
					UriRouter.getInstance().startActivity(RoomEdit.this, intent);
				} catch (Exception e) {

				}
			}
			break;
		case R.id.btn_right:
			// Saves the name and notice now held in roomInfo, including edits delivered through
			// the receiver. A JSON error is only logged and nothing is sent.
			if (roomInfo != null) {
				try {
					String notice = roomInfo.getString("notice");
					if ("null".equals(notice)) {
						notice = "";
					}
					saveRoomInfo(roomInfo.getString("name"),
							notice, roomSign);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}

	void registerReceivers() {
		receiver = new RoomEditReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.sytetec.music.action.roomeditrename");
		filter.addAction("com.sytetec.music.action.roomeditnotice");
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_roomedit);
		noticeLayout = findViewById(R.id.layout_notice);
		titleLayout = findViewById(R.id.layout_room_title);
		coverLayout = findViewById(R.id.layout_room_cover);

		noView = (TextView) findViewById(R.id.tv_no);
		countView = (TextView) findViewById(R.id.tv_count);
		titleView = (TextView) findViewById(R.id.tv_room_title);
		noticeView = (TextView) findViewById(R.id.tv_notice);
		renameTipsView = (TextView) findViewById(R.id.tv_rename_tips);
		coverView = (ImageView) findViewById(R.id.iv_room_cover);
		noticeArrow = (ImageView) findViewById(R.id.iv_notice_arrow);
		noticeLayout.setOnClickListener(this);
		titleLayout.setOnClickListener(this);
		coverLayout.setOnClickListener(this);

		registerReceivers();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading runs only on the first resume. Returning from RoomNotice or RoomRename does not
		// reload, so later changes arrive only through the receiver. Without a room from
		// UserManager, roomId stays null and nothing is fetched.
		if (!initialized) {
			initialized = true;
			setTitleText(getString(R.string.title_roomedit));
			setBackEnabled(true);
			JSONObject room = UserManager.getInstance().getRoom();
			if (room != null) {
				try {
					roomId = room.getString("id");
					titleView.setText(room.getString("name"));
					loadRoomInfo();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
