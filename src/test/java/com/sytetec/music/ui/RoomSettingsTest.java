/*
 * Drives the room list, room creation and room editing screens under Robolectric against a local
 * StubServer. RoomFixtures sets up users, rooms and payments, and TopicFixtures waits for
 * asynchronous results. The server is started once for the class, and the fixtures are reset
 * before and after each test. Each test builds one activity and acts on its views, then reads the
 * next started intent to build the following screen with that intent's extras. It finally checks
 * the saved room through ApiClient as well as on screen.
 */
package com.sytetec.music.ui;

import static com.sytetec.music.ui.TopicFixtures.data;
import static com.sytetec.music.ui.TopicFixtures.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.sytetec.music.R;
import com.sytetec.music.api.ApiClient;
import com.sytetec.stub.server.StubServer;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The room list and one's own room against the stand-in server: the list pages and finds a room
 * by its number; a VIP creates a room and sets its name, notice and cover; renaming an open room
 * costs coins; the room's info page.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomSettingsTest {

	/**
	 * Runs once for the whole class; per-test state goes through reset() instead.
	 */
	@BeforeClass
	public static void server() {
		StubServer.start();
	}

	@Before
	@After
	public void reset() throws Exception {
		RoomFixtures.reset();
	}

	/**
	 * Throws ClassCastException if the view with this id is not a TextView.
	 */
	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Each call consumes one intent from the activity's queue of started activities, so calls must
	 * follow the order of the starts. A null intent fails with NullPointerException. The returned
	 * intent is used to build the started screen with its extras.
	 */
	static Intent started(Activity from, Class<?> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Presses a button of the dialog with the message, once it shows. */
	static void answer(Activity screen, int message, int button) throws InterruptedException {
		// Matches on the exact message string as well as on showing, so an older dialog with
		// another message is never the one pressed.
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& screen.getString(message).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		TopicFixtures.idle(0);
	}

	/** How many rooms are open (the list asks 20 a page; this asks 100). */
	@SuppressWarnings("unchecked")
	static int open() throws Exception {
		// Asks a single page of 100 rooms, so the count tops out at 100; the first test only needs
		// to know whether it has reached 20.
		return ((JSONArray) TopicFixtures.call(cb -> ApiClient.getInstance().getRooms(null, 1, 100, cb))).length();
	}

	@Test
	public void theRoomListPagesAndARoomNumberOpensItsRoom() throws Exception {
		// Adds VIP rooms until at least 20 are open, filling the list's first page of 20; the one
		// extra room after the loop makes a second page exist.
		while (open() < 20) {
			RoomFixtures.vip("主播");
			RoomFixtures.room("房间");
		}
		RoomFixtures.vip("主播");
		JSONObject last = RoomFixtures.room("最后的房间");
		RoomList list = Robolectric.buildActivity(RoomList.class).setup().get();
		until(() -> list.rooms.size() == 20);
		list.onLoadMore();
		until(() -> list.rooms.size() > 20);
		// onLoadMore moved to page 2 and appended to the list; onRefresh then drops back to page 1
		// with just 20 rooms.
		assertEquals(2, list.page);
		list.onRefresh();
		until(() -> list.rooms.size() == 20 && list.page == 1);

		EditText search = (EditText) list.findViewById(R.id.et_search);
		// A part of the room's name is not a room number, so this search starts nothing; only the
		// exact room_no opens Room, with that number as an extra.
		search.setText("最后");
		list.searchEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertNull(shadowOf(list).getNextStartedActivity());
		search.setText(last.getString("room_no"));
		list.searchEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(last.getString("room_no"), started(list, Room.class).getStringExtra("room_no"));
	}

	@Test
	public void aVipCreatesARoomWithItsNameNoticeAndCover() throws Exception {
		// A freshly registered user is not a VIP, so the create button first gets the
		// no-permission dialog, whose positive button leads to Vip.
		TopicFixtures.register("小雨");
		RoomList list = Robolectric.buildActivity(RoomList.class).setup().get();
		assertEquals(list.getString(R.string.btn_create), text(list, R.id.btn_right));
		list.findViewById(R.id.btn_right).performClick();
		until(() -> !list.creatingRoom);
		answer(list, R.string.dialog_create_room_nopremission_tips, AlertDialog.BUTTON_POSITIVE);
		started(list, Vip.class);

		// After paying and buying plan "1", the same button leads to RoomEdit instead.
		RoomFixtures.pay("2");
		data(cb -> ApiClient.getInstance().purchasePlan("1", null, cb));
		list.findViewById(R.id.btn_right).performClick();
		until(() -> !list.creatingRoom);
		RoomEdit edit = Robolectric.buildActivity(RoomEdit.class, started(list, RoomEdit.class)).setup().get();
		// the cached info comes first: the server's would overwrite an early rename
		until(() -> edit.roomInfo != null);
		TopicFixtures.settle();
		// The default name is the owner's name followed by "的房间".
		assertEquals("小雨的房间", text(edit, R.id.tv_room_title));
		assertEquals(edit.getString(R.string.btn_finish), text(edit, R.id.btn_right));

		edit.findViewById(R.id.layout_room_title).performClick();
		RoomRename rename = Robolectric.buildActivity(RoomRename.class, started(edit, RoomRename.class)).setup().get();
		((EditText) rename.findViewById(R.id.ed_title)).setText("雨天的歌");
		rename.findViewById(R.id.btn_right).performClick();
		TopicFixtures.idle(0);
		// No coin dialog appears here, so the rename screen finishes at once; compare the last
		// test, where the room is open.
		assertTrue(rename.isFinishing());
		edit.findViewById(R.id.layout_notice).performClick();
		RoomNotice notice = Robolectric.buildActivity(RoomNotice.class, started(edit, RoomNotice.class)).setup().get();
		((EditText) notice.findViewById(R.id.ed_input)).setText("每晚八点见");
		notice.findViewById(R.id.btn_right).performClick();
		TopicFixtures.idle(0);
		// Both edits already show on RoomEdit before anything is saved with the finish button.
		assertEquals("雨天的歌", text(edit, R.id.tv_room_title));
		assertEquals("每晚八点见", text(edit, R.id.tv_notice));

		// An 8x8 PNG in the cache dir is handed back through onActivityResult as the chosen cover;
		// roomSign is set once RoomEdit has handled it.
		File cover = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cover.png");
		try (FileOutputStream out = new FileOutputStream(cover)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		edit.onActivityResult(1003, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(cover)));
		until(() -> edit.roomSign != null);
		edit.findViewById(R.id.btn_right).performClick();
		until(edit::isFinishing);
		// Finishing starts Room with the room's id as the room_id extra.
		assertEquals(edit.roomInfo.getString("id"), started(edit, Room.class).getStringExtra("room_id"));

		JSONObject room = data(cb -> ApiClient.getInstance().getRoomInfo(cb));
		assertEquals("雨天的歌", room.getString("name"));
		assertEquals("每晚八点见", room.getString("notice"));
		// The saved cover URL ends with roomSign, which ties the uploaded picture to this room.
		assertTrue(room.getString("cover"), room.getString("cover").endsWith(edit.roomSign));
		assertEquals(1, room.getInt("status"));

		// the room's info page
		RoomInfo info = Robolectric.buildActivity(RoomInfo.class, new Intent().putExtra("room", room.toString()))
				.setup().get();
		assertEquals("小雨", text(info, R.id.tv_roominfo_broadcaster));
		assertEquals("雨天的歌", text(info, R.id.tv_roominfo_name));
		assertEquals(room.getString("room_no"), text(info, R.id.tv_roominfo_id));
		assertEquals("每晚八点见", text(info, R.id.tv_roominfo_notice));
	}

	@Test
	public void renamingAnOpenRoomCostsCoinsAndWithoutThemOffersATopUp() throws Exception {
		// The VIP already has a room here, so RoomEdit opens with no extras.
		RoomFixtures.vip("小雨");
		JSONObject room = RoomFixtures.room("雨天的歌");
		RoomEdit edit = Robolectric.buildActivity(RoomEdit.class).setup().get();
		// the cached info (still being created) comes first, then the server's
		until(() -> edit.roomInfo != null && edit.roomInfo.optInt("status") == 1);
		// With status 1 (open) the rename tips are shown.
		assertEquals(View.VISIBLE, edit.findViewById(R.id.tv_rename_tips).getVisibility());
		edit.findViewById(R.id.layout_room_title).performClick();
		Intent renaming = started(edit, RoomRename.class);

		RoomRename rename = Robolectric.buildActivity(RoomRename.class, renaming).setup().get();
		((EditText) rename.findViewById(R.id.ed_title)).setText("晴天的歌");
		rename.findViewById(R.id.btn_right).performClick();
		// Two dialogs: the first confirms paying for the rename; the second follows because the
		// user has no coins, and its positive button leads to PayMoney.
		answer(rename, R.string.dialog_room_rename_tips, AlertDialog.BUTTON_POSITIVE);
		answer(rename, R.string.dialog_room_edit_rename_tips, AlertDialog.BUTTON_POSITIVE);
		started(rename, PayMoney.class);
		// The refused rename left the server's name unchanged.
		assertEquals("雨天的歌", data(cb -> ApiClient.getInstance().getRoomInfo(cb)).getString("name"));

		// With coins the rename confirm is the only dialog, and the screen finishes once the
		// rename is saved.
		RoomFixtures.pay("2");
		rename.findViewById(R.id.btn_right).performClick();
		answer(rename, R.string.dialog_room_rename_tips, AlertDialog.BUTTON_POSITIVE);
		until(rename::isFinishing);
		// The still-open RoomEdit shows the new name.
		assertEquals("晴天的歌", text(edit, R.id.tv_room_title));
		JSONObject me = data(cb -> ApiClient.getInstance().getUserInfo(cb));
		// The remaining score is 200 after the rename's charge.
		assertEquals(200, me.getInt("score"));
		assertEquals("晴天的歌", me.getJSONObject("room").getString("name"));
		// Renaming kept the same room id; only its name changed.
		assertEquals(room.getString("id"), me.getJSONObject("room").getString("id"));
	}
}
