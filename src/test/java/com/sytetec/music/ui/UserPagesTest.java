/*
 * Exercises the user screens (Anchor, Edit, Interest, Impress, Album, AlbumSlide, Location, the
 * user lists and Search) under Robolectric against StubServer, which starts once for the class.
 * Before each test Singletons are reset and the online parameters are synced again, and the test
 * waits for that answer. Users come from user(), which registers an account through
 * AccountScreensTest.account, fills the profile and keeps the mobile number so login() can switch
 * sessions later. Server calls go through call(), which blocks on the callback and turns an error
 * reply into an AssertionError. Screens open with open(), and the activities they start are picked
 * up with next().
 */
package com.sytetec.music.ui;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.sytetec.music.ui.AccountScreensTest.account;
import static com.sytetec.music.ui.AccountScreensTest.click;
import static com.sytetec.music.ui.AccountScreensTest.toast;
import static com.sytetec.music.ui.AccountScreensTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sytetec.music.R;
import com.sytetec.music.Singletons;
import com.sytetec.music.api.ApiClient;
import com.sytetec.music.api.FlagStore;
import com.sytetec.music.api.GiftGradeCache;
import com.sytetec.music.api.OnlineParamsManager;
import com.sytetec.music.api.UserManager;
import com.sytetec.music.model.FormattedText;
import com.sytetec.stub.server.StubServer;
import com.sytetec.tools.rest.RestCallback;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The user pages against the stand-in server, each job as a user goes through it: a user's page
 * (follow, report, chat, voice sign), profile editing with the Douban pickers, impressions, the
 * album, the region picker and the device location, the user lists and the search.
 */
@RunWith(RobolectricTestRunner.class)
public class UserPagesTest {

	/**
	 * Every account made here shares one password, so login() needs only the stored mobile number.
	 */
	static final String PWD = "secret1";
	/**
	 * Prefix of the app's intent actions; the broadcasts and the Search and Interest modes are
	 * built from it.
	 */
	static final String ACTION = "com.sytetec.music.action.";

	Application app;
	/** Mobile numbers of the users made here, by user id. */
	Map<String, String> mobiles = new HashMap<>();

	@BeforeClass
	public static void server() {
		StubServer.start();
	}

	@Before
	public void reset() throws Exception {
		Singletons.reset();
		app = RuntimeEnvironment.getApplication();
		// App.onCreate synced through the last test's manager, whose request queue that test made;
		// the fresh one syncs again, as App.onCreate does in a new process
		OnlineParamsManager.getInstance().syncParams();
		// A positive getLastModify() means the sync has answered before the test's own calls
		// start.
		until(() -> OnlineParamsManager.getInstance().getLastModify() > 0);
	}

	@Test
	public void anchorPageOfAnotherUser() throws Exception {
		// user() leaves the newest user logged in, so 小美 adds the album photo and the topic, then
		// 阿强 becomes the visitor who gives her a gift.
		String her = user("小美", 2);
		call(cb -> ApiClient.getInstance().addAlbumPhoto("album/her.png", cb));
		call(cb -> ApiClient.getInstance().createTopic("晚安曲", "sound/her.mp3", 30, "cover/her.png", 0, cb));
		user("阿强", 1);
		call(cb -> ApiClient.getInstance().postTask("share_weibo", cb));
		// The gift carries her id and no topic.
		call(cb -> ApiClient.getInstance().presentGift(her, null, "1", 1, cb));
		// the grades, as the app fetches them when it starts
		GiftGradeCache.getInstance().refresh();
		until(() -> GiftGradeCache.getInstance().getCharmGrade(1) != null);
		Anchor anchor = open(Anchor.class, page(her));
		// The page loads in parts; it is ready once the info has arrived, the album row holds 4
		// cells and the topic list 1.
		until(() -> anchor.anchorInfo != null && anchor.albumSection.albumContainer.getChildCount() == 4
				&& anchor.topicSection.topicContainer.getChildCount() == 1);
		// the page's own answers too, not only the profile cached by page(): a later one would
		// restyle the follow button after the click below
		TopicFixtures.settle();
		assertEquals("小美", anchor.titleText.getText().toString());
		assertEquals(app.getString(R.string.stat_fans_count, 0), anchor.statSection.fansCountText.getText().toString());
		// the gift he gave her (1 coin): her charm grade and what it lacks, one gift received
		long charmMax = GiftGradeCache.getInstance().getCharmGrade(1).getLong("max_value");
		assertEquals(app.getString(R.string.stat_lev_far, charmMax - 1), anchor.statSection.charmLevText.getText().toString());
		assertEquals(app.getString(R.string.tag_pre, 1), anchor.presentSection.presentCountText.getText().toString());
		// her photo, the "more" tile and two placeholders fill the album row; no edit tab for visitors
		assertEquals(View.GONE, anchor.actionSection.editButton.getVisibility());

		// The first click follows and the follower count is polled on the server; the second click
		// has to be confirmed before it unfollows.
		click(anchor, R.id.layout_follow);
		until(() -> profile(her).optInt("followers") == 1);
		click(anchor, R.id.layout_follow);
		dialog(R.string.dialog_follow_cancel).getButton(BUTTON_POSITIVE).performClick();
		until(() -> profile(her).optInt("followers") == 0);
		// past the follow limit the server answers 5002: the page offers VIP, on her behalf
		new FollowResponseCallback(anchor.actionSection, 1).onError("{\"errno\":5002,\"message\":\"\"}");
		dialog(R.string.dialog_follow_limit).getButton(BUTTON_POSITIVE).performClick();
		// The VIP screen receives her id as promotorId.
		assertEquals(her, next(Vip.class).getStringExtra("promotorId"));

		anchor.onReportSelected("广告骚扰");
		until(() -> app.getString(R.string.do_report_done).equals(toast()));
		// chat waits for a gift or VIP
		click(anchor, R.id.layout_chat);
		// The negative button closes the chat tip without going on.
		dialog(R.string.instant_tipstostarttalk).getButton(BUTTON_NEGATIVE).performClick();
		click(anchor, R.id.btn_right);
		assertTrue(anchor.sharePopup.isShowing());
		// tap() first idles a second of looper time, so the album row's tiles are settled before
		// the click.
		tap(anchor.albumSection.moreButton);
		assertEquals(her, new JSONObject(next(Album.class).getStringExtra("anchor")).getString("id"));
	}

	@Test
	public void ownPageRecordsPlaysAndDeletesTheVoiceSign() throws Exception {
		String me = user("小美", 2);
		Anchor anchor = open(Anchor.class, page(me));
		// On her own page the info loads into actionSection and the follow button stays hidden.
		until(() -> anchor.actionSection.info != null);
		assertEquals(View.GONE, anchor.actionSection.followButton.getVisibility());
		// recording needs the server's qualification: a name and an avatar
		click(anchor, R.id.layout_record);
		until(() -> app.getString(R.string.voice_sign_unsupport_tips).equals(toast()));
		call(cb -> ApiClient.getInstance().updateProfile(json("avatar", "avatar/me.png"), cb));
		click(anchor, R.id.layout_record);
		next(Record.class);

		call(cb -> ApiClient.getInstance().uploadVoiceSign("voice/me.mp3", 3, cb));
		// a sign not played yet breathes without end, which the test's looper can't idle through
		String url = profile(me).getJSONObject("voice_sign").getString("url");
		FlagStore.getInstance().setSecondFlag(url);
		anchor.onRefresh();
		// the refresh's own answer, not only the cached one that profile() left: a delete must not
		// cross the answer still in flight, which would show the row again
		TopicFixtures.settle();
		assertEquals(View.VISIBLE, anchor.statSection.voiceLayout.getVisibility());
		assertEquals(app.getString(R.string.voice_duration_sec, 3), anchor.statSection.voiceText.getText().toString());
		// ShadowMediaPlayer needs media info for the url, here 3000 ms long with no preparation
		// delay, before the player can prepare it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 0));
		tap(anchor.statSection.voiceRecordLayout);
		until(() -> anchor.statSection.player != null && anchor.statSection.player.isPlaying());
		tap(anchor.statSection.voiceDeleteButton);
		dialog(R.string.remove_voice_confirm).getButton(BUTTON_POSITIVE).performClick();
		until(() -> anchor.statSection.voiceLayout.getVisibility() == View.GONE);
		// After the delete the server profile no longer holds a sign, so optString reads it as an
		// empty string.
		assertEquals("", profile(me).optString("voice_sign"));
	}

	@Test
	public void editProfileWithAFilmAndANewAvatar() throws Exception {
		String me = user("阿强", 1);
		Edit edit = open(Edit.class, new Intent());
		assertEquals("阿强", edit.nameInput.getText().toString());
		// 阿强 was made with sex 1, which the screen shows as the male button.
		assertTrue(edit.maleButton.isChecked());
		edit.nameInput.setText("强哥");
		edit.unknownButton.setChecked(true);
		// onDateSet takes zero-based months, so (1990, 4, 20) shows as 1990-05-20.
		new BirthdayPickerListener(edit).onDateSet(null, 1990, 4, 20);
		assertEquals("1990-05-20", edit.birthdayView.getText().toString());
		// Tapping the film row starts an Interest picker; the item picked there comes back into
		// the edit screen's filmHolder.
		tap(edit.interestHolder.filmHolder.desView);
		Interest films = open(Interest.class, next(Interest.class));
		search(films.searchInput, "午夜");
		until(() -> films.listView.getAdapter().getCount() > 0);
		films.listView.performItemClick(null, 0, 0);
		until(() -> edit.interestHolder.filmHolder.films.size() == 1);
		// The crop answer is fed straight to onActivityResult with request code 1003 and the file
		// from picture(); the avatar upload then fills avatarUrl.
		edit.onActivityResult(1003, Activity.RESULT_OK, new Intent().setData(picture()));
		until(() -> edit.avatarUrl.length() > 0);

		// Leaving with changes asks whether to save; the positive button saves and closes the
		// screen.
		edit.onBackPressed();
		dialog(R.string.edit_modify_tips).getButton(BUTTON_POSITIVE).performClick();
		until(edit::isFinishing);
		JSONObject saved = profile(me);
		assertEquals("强哥", saved.getString("first_name"));
		// The unknown button is saved as sex 0.
		assertEquals(0, saved.getInt("sex"));
		assertEquals("1990-05-20", saved.getString("birthday"));
		assertEquals("午夜电台", saved.getJSONArray("films").getJSONObject(0).getString("name"));
		assertTrue(saved.getString("avatar").startsWith("http://img.radio.example/"));
		// a prohibited word is refused; leaving without saving keeps the profile
		Edit again = open(Edit.class, new Intent());
		again.nameInput.setText("赌博强哥");
		click(again, R.id.btn_right);
		until(() -> app.getString(R.string.prohibit_word).equals(toast()));
		again.onBackPressed();
		dialog(R.string.edit_modify_tips).getButton(BUTTON_NEGATIVE).performClick();
		until(again::isFinishing);
		assertEquals("强哥", profile(me).getString("first_name"));
	}

	@Test
	public void interestPickersSearchDoubanOrTakeAName() throws Exception {
		// The receiver is registered first, so the three pickers' broadcasts are gathered in the
		// order they arrive.
		List<Intent> picked = receive(ACTION + "interestbook", ACTION + "interestmusic", ACTION + "interestpet");
		Interest books = open(Interest.class, new Intent(ACTION + "interestbook"));
		// An empty keyword only toasts search_empty_tips.
		search(books.searchInput, "");
		assertEquals(app.getString(R.string.search_empty_tips), toast());
		search(books.searchInput, "远方");
		until(() -> books.listView.getAdapter().getCount() == 1);
		View row = books.listView.getAdapter().getView(0, null, books.listView);
		assertEquals("何明", ((TextView) row.findViewById(R.id.tv_des)).getText().toString());
		// Picking an item broadcasts it and finishes the picker.
		books.listView.performItemClick(row, 0, 0);
		Interest music = open(Interest.class, new Intent(ACTION + "interestmusic"));
		search(music.searchInput, "海边");
		until(() -> music.listView.getAdapter().getCount() == 1);
		music.listView.performItemClick(null, 0, 0);
		Interest pets = open(Interest.class, new Intent(ACTION + "interestpet"));
		// Pets take a typed name instead of a search: empty input toasts pet_empty_tips, and a
		// name is broadcast as {"name":...}.
		click(pets, R.id.btn_right);
		assertEquals(app.getString(R.string.pet_empty_tips), toast());
		pets.searchInput.setText("旺财");
		click(pets, R.id.btn_right);
		// Three broadcasts, one per picker, in the order the picks were made.
		until(() -> picked.size() == 3);
		assertEquals("远方来信", new JSONObject(picked.get(0).getStringExtra("data")).getString("title"));
		assertEquals("林小北", new JSONObject(picked.get(1).getStringExtra("data")).getJSONArray("author")
				.getJSONObject(0).getString("name"));
		assertEquals("{\"name\":\"旺财\"}", picked.get(2).getStringExtra("data"));
		assertTrue(books.isFinishing() && music.isFinishing() && pets.isFinishing());
	}

	@Test
	public void impressionsTakeAFanRefuseProhibitedWordsAndCanBeRemoved() throws Exception {
		String her = user("小美", 2);
		user("阿强", 1);
		Impress impress = open(Impress.class, page(her));
		// The samples load asynchronously; the first sample's first child is its TextView, and
		// tapping it copies its text into the input.
		until(() -> impress.samplePanel.container.getChildCount() > 0);
		TextView sample = (TextView) ((ViewGroup) impress.samplePanel.container.getChildAt(0)).getChildAt(0);
		tap(sample);
		assertEquals(sample.getText().toString(), impress.inputPanel.inputView.getText().toString());
		send(impress, "赌博高手");
		until(() -> app.getString(R.string.prohibit_word).equals(toast()));
		send(impress, "温柔");
		// Without a gift he is not her big fan and is told so; the negative button declines.
		dialog(R.string.impress_not_bigfans_tips).getButton(BUTTON_NEGATIVE).performClick();
		// a gift makes him her fan
		call(cb -> ApiClient.getInstance().postTask("share_weibo", cb));
		call(cb -> ApiClient.getInstance().presentGift(her, null, "1", 1, cb));
		send(impress, "温柔");
		until(() -> impress.infoPanel.tagViews.size() == 1);
		assertEquals(app.getString(R.string.impress_total_tips, 1), impress.infoPanel.totalView.getText().toString());

		// In her own session btn_right is tapped before and after the delete icon, and the tag
		// list then empties.
		login(her);
		Impress own = open(Impress.class, page(her));
		until(() -> own.infoPanel.tagViews.size() == 1);
		click(own, R.id.btn_right);
		tap(own.infoPanel.tagViews.values().iterator().next().findViewById(R.id.iv_delete));
		click(own, R.id.btn_right);
		until(() -> own.infoPanel.tagViews.isEmpty());
		// a later edit, cancelled, does not bring the removed tag back
		click(own, R.id.btn_right);
		click(own, R.id.btn_left);
		assertEquals(0, own.infoPanel.tagContainer.getChildCount());
		// The explicit type argument gives call() its JSONArray result type.
		assertEquals(0, this.<JSONArray>call(cb -> ApiClient.getInstance().getImpressions(her, 1, 10, cb)).length());
	}

	@Test
	public void albumUploadLikeAskLockAndDelete() throws Exception {
		String her = user("小美", 2);
		Album own = open(Album.class, page(her));
		// On her own album the right button reads btn_add.
		assertEquals(app.getString(R.string.btn_add), own.rightButton.getText().toString());
		own.onActivityResult(1003, Activity.RESULT_OK, new Intent().setData(picture()));
		// The album reloads after the upload and holds one photo.
		until(() -> own.albumList != null && own.albumList.length() == 1);
		// the new photo, straight from the upload, is deleted in the slide show
		tap(cover(own, 0));
		AlbumSlide added = open(AlbumSlide.class, next(AlbumSlide.class));
		click(added, R.id.ibtn_delete);
		dialog(R.string.dialog_delete_album_tips).getButton(BUTTON_POSITIVE).performClick();
		until(added::isFinishing);
		assertEquals(0, this.<JSONArray>call(cb -> ApiClient.getInstance().getUserAlbum(her, 1, 20, cb)).length());
		// key is declared inside the loop, so each lambda captures its own effectively final
		// value.
		for (int i = 0; i < 10; i++) {
			String key = "album/" + i + ".png";
			call(cb -> ApiClient.getInstance().addAlbumPhoto(key, cb));
		}
		user("阿强", 1);
		Album album = open(Album.class, page(her));
		until(() -> album.albumList != null && album.albumList.length() == 10);
		click(album, R.id.btn_right);
		// A visitor's btn_right asks her for more photos, confirmed by a toast.
		until(() -> app.getString(R.string.ask_for_more_photo_tips).equals(toast()));
		// without VIP he sees nine: the tenth is locked
		tap(cover(album, 9));
		dialog(R.string.dialog_read_photo_more).getButton(BUTTON_NEGATIVE).performClick();
		tap(cover(album, 0));
		Intent slideIntent = next(AlbumSlide.class);
		// The slide show gets only the nine photos he may see.
		assertEquals(9, new JSONArray(slideIntent.getStringExtra("albums")).length());
		AlbumSlide slide = open(AlbumSlide.class, slideIntent);
		assertEquals(View.GONE, slide.deleteButton.getVisibility());
		click(slide, R.id.layout_zan);
		until(() -> "1".equals(slide.zanCount.getText().toString()));

		login(her);
		// Opened directly with her first photo; after its delete 9 of the 10 remain on the server.
		AlbumSlide mine = open(AlbumSlide.class, new Intent().putExtra("anchor", json("id", her).toString())
				.putExtra("albums", new JSONArray().put(album.albumList.get(0)).toString()));
		click(mine, R.id.ibtn_delete);
		dialog(R.string.dialog_delete_album_tips).getButton(BUTTON_POSITIVE).performClick();
		until(mine::isFinishing);
		assertEquals(9, this.<JSONArray>call(cb -> ApiClient.getInstance().getUserAlbum(her, 1, 20, cb)).length());
	}

	@Test
	public void regionPickerAndDeviceLocation() throws Exception {
		Location picker = open(Location.class, new Intent().putExtra("from", 1).putExtra("currentProvince", "上海"));
		// More than two entries means index 1 exists, after the national entry at index 0.
		until(() -> picker.cities.size() > 2);
		assertEquals(app.getString(R.string.national), picker.cities.get(0).getFormatted());
		FormattedText region = picker.cities.get(1);
		ListView regions = (ListView) picker.findViewById(R.id.lv_location);
		// Item positions count the header views, so the second entry is the header count plus 1.
		regions.performItemClick(null, regions.getHeaderViewsCount() + 1, 0);
		assertEquals(1005, shadowOf(picker).getResultCode());
		// The result goes back with code 1005 and the entry's key as geocode.
		assertEquals(region.getKey(), shadowOf(picker).getResultIntent().getStringExtra("geocode"));

		// a device fix (through the AMap stand-in) away from the saved region offers to switch
		String me = user("阿强", 1);
		call(cb -> ApiClient.getInstance().updateProfile(json("area_code", "110000"), cb));
		// updateProfile also changes UserManager's area code, checked before the location screen
		// starts.
		assertEquals("110000", UserManager.getInstance().getAreaCode());
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Both providers are enabled so the location screen can receive the simulated fix.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Robolectric.buildActivity(LocationActivity.class).setup();
		android.location.Location fix = new android.location.Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(35.68);
		fix.setLongitude(139.69);
		shadowOf(locations).simulateLocation(fix);
		// no region for the fix with GPS on: it counts as overseas
		String overseas = String.format(app.getString(R.string.dialog_change_location_message), app.getString(R.string.oversea));
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& overseas.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
		// Accepting writes area_code 000000 to the server profile.
		until(() -> "000000".equals(profile(me).optString("area_code")));
	}

	@Test
	public void userListsOpenTheUsersPages() throws Exception {
		// Her topic, then his follow and his gift on it, put exactly one user in each list opened
		// below.
		String her = user("小美", 2);
		JSONObject topic = call(cb -> ApiClient.getInstance().createTopic("晚安曲", "sound/t.mp3", 30, "cover/t.png", 0, cb));
		String me = user("阿强", 1);
		call(cb -> ApiClient.getInstance().follow(her, 1, cb));
		call(cb -> ApiClient.getInstance().postTask("share_weibo", cb));
		call(cb -> ApiClient.getInstance().presentGift(her, topic.optString("id"), "1", 1, cb));
		opens(open(IdolList.class, page(me)).listView, her, "小美");
		BigFansList bigFans = open(BigFansList.class, page(her));
		opens(bigFans.listView, me, "阿强");
		// The big fan row shows a contribution of 1 for the single gift.
		assertEquals(app.getString(R.string.list_contribution, 1), row(bigFans.listView, 0, R.id.tv_des));
		opens(open(BigFansSeatList.class, new Intent().putExtra("topic", topic.toString())).listView, me, "阿强");
		Daren daren = open(Daren.class, new Intent());
		until(() -> daren.anchors != null);
		tap(daren.searchHeader);
		// The search header opens Search in anchor mode.
		assertEquals(ACTION + "searchanchor", next(Search.class).getAction());

		login(her);
		opens(open(FansList.class, new Intent()).listView, me, "阿强");
		FollowList trend = open(FollowList.class, new Intent());
		until(() -> trend.follows != null);
		// The new badge shows on the follower's row until the row is opened, then hides.
		assertEquals(View.VISIBLE, trend.adapter.getView(0, null, trend.listView).findViewById(R.id.iv_new).getVisibility());
		opens(trend.listView, me, "阿强");
		assertEquals(View.GONE, trend.adapter.getView(0, null, trend.listView).findViewById(R.id.iv_new).getVisibility());
	}

	@Test
	public void searchPagesUsersByName() throws Exception {
		// The nanoTime suffix keeps the name apart from users made by other tests on the same
		// server, so only these 21 match.
		String name = "搜" + System.nanoTime() % 1000000;
		List<String> found = new ArrayList<>();
		for (int i = 0; i < 21; i++) {
			found.add(user(name + "_" + i, 1));
		}
		Search search = open(Search.class, new Intent(ACTION + "searchanchor"));
		search(search.inputEdit, "");
		assertEquals(app.getString(R.string.search_empty_tips), toast());
		search(search.inputEdit, name);
		// The first page holds 20 and leaves the footer visible; onLoadMore fetches the 21st and
		// the footer hides.
		until(() -> search.anchorIds != null && search.anchorIds.length() == 20);
		assertEquals(View.VISIBLE, footer(search.listView).getVisibility());
		search.onLoadMore();
		until(() -> search.anchorIds.length() == 21);
		assertEquals(View.GONE, footer(search.listView).getVisibility());
		search.listView.performItemClick(null, 0, 0);
		assertTrue(found.contains(new JSONObject(next(Anchor.class).getStringExtra("anchor")).getString("id")));
		search(search.inputEdit, name + "无人");
		until(() -> app.getString(R.string.search_nothing_tips).equals(toast()));
		// the room mode lists rooms by number: none here
		Search rooms = open(Search.class, new Intent(ACTION + "searchroom"));
		search(rooms.inputEdit, "99999");
		// Room mode is awaited through its loading layout, which hides when the answer arrives.
		until(() -> rooms.loadingLayout.getVisibility() == View.GONE);
		assertEquals(0, rooms.roomList.size());
	}

	/** Registers and logs in a user with that name and sex; returns the user's id. */
	String user(String name, int sex) throws Exception {
		// account() registers and logs in with PWD and returns the mobile number used.
		String mobile = account(PWD);
		call(cb -> ApiClient.getInstance().updateProfile(json("first_name", name, "sex", sex, "birthday", "1995-06-01",
				"location", "上海"), cb));
		// The id is read from UserManager, so it belongs to the session just made.
		String id = UserManager.getInstance().getUserId();
		mobiles.put(id, mobile);
		return id;
	}

	void login(String id) {
		call(cb -> ApiClient.getInstance().loginMobile(mobiles.get(id), PWD, cb));
	}

	/** A user as others see him (user/<id>). */
	JSONObject profile(String id) {
		return call(cb -> ApiClient.getInstance().getUser(id, cb));
	}

	/** The reply's data; an error fails the test. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	<T> T call(Consumer<RestCallback.OnResponseCallback> request) {
		// A one-slot array lets the anonymous callback hand its result out; an error is stored as
		// an AssertionError, and onCache is ignored so only a live reply ends the wait.
		Object[] got = new Object[1];
		request.accept(new RestCallback.OnResponseCallback() {
			public void onSuccess(Object data) { got[0] = data; }
			public void onError(String error) { got[0] = new AssertionError(error); }
			public void onCache(Object data) { }
		});
		until(() -> got[0] != null);
		if (got[0] instanceof AssertionError) {
			throw (AssertionError) got[0];
		}
		return (T) got[0];
	}

	static JSONObject json(Object... kv) {
		try {
			JSONObject o = new JSONObject();
			// Keys and values alternate: json("a", 1) gives {"a":1}. JSONException is rethrown
			// unchecked so this can be called inside lambdas.
			for (int i = 0; i < kv.length; i += 2) {
				o.put((String) kv[i], kv[i + 1]);
			}
			return o;
		} catch (org.json.JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	Intent page(String id) throws Exception {
		// Pages receive the user's current server profile as JSON under "anchor".
		return new Intent().putExtra("anchor", profile(id).toString());
	}

	<A extends Activity> A open(Class<A> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	Intent next(Class<? extends Activity> screen) {
		Intent[] got = new Intent[1];
		// getNextStartedActivity consumes each intent, so intents for other screens started
		// earlier are skipped until one for this class appears.
		until(() -> (got[0] = shadowOf(app).getNextStartedActivity()) != null && got[0].getComponent() != null
				&& screen.getName().equals(got[0].getComponent().getClassName()));
		return got[0];
	}

	static void tap(View view) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// performClick returns false when no click listener ran, which fails the test.
		assertTrue(view.performClick());
	}

	/** The showing dialog with this message, though another may have opened after it. */
	AlertDialog dialog(int message) {
		AlertDialog[] found = new AlertDialog[1];
		until(() -> {
			// All shown dialogs are scanned and the last one still showing with this message is
			// kept, since getLatestAlertDialog may return a later dialog.
			for (Dialog shown : ShadowDialog.getShownDialogs()) {
				if (shown instanceof AlertDialog && shown.isShowing()
						&& app.getString(message).equals(String.valueOf(shadowOf((AlertDialog) shown).getMessage()))) {
					found[0] = (AlertDialog) shown;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	static void search(EditText input, String keyword) {
		input.setText(keyword);
		// The screens search on the IME search action, so setting the text alone starts nothing.
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	static void send(Impress impress, String tag) {
		impress.inputPanel.inputView.setText(tag);
		tap(impress.inputPanel.sendButton);
	}

	List<Intent> receive(String... actions) {
		List<Intent> got = new ArrayList<>();
		IntentFilter filter = new IntentFilter();
		for (String action : actions) {
			filter.addAction(action);
		}
		app.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				// Intents are appended in arrival order.
				got.add(intent);
			}
		}, filter);
		return got;
	}

	/** A small picture, as the crop screen answers with it (its path). */
	Uri picture() throws Exception {
		// An 8x8 RGB PNG in the cache directory; the nanoTime suffix gives each call a new file,
		// and the Uri is the bare file path.
		File file = new File(app.getCacheDir(), "crop" + System.nanoTime() + ".png");
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", file);
		return Uri.parse(file.getPath());
	}

	/** The album cell of the photo at that index (three to a row). */
	static View cover(Album album, int index) {
		// Three covers to an adapter row: index 7 is row 2, cell 1.
		View row = album.adapter.getView(index / 3, null, album.listView);
		return ((ViewGroup) row.findViewById(R.id.layout_covers)).getChildAt(index % 3).findViewById(R.id.iv_cover);
	}

	static String row(ListView list, int position, int id) {
		// The position counts from the first row after the header views.
		View row = list.getAdapter().getView(list.getHeaderViewsCount() + position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The list shows that one user, a full list (no more pages), and the row opens the user's page. */
	void opens(ListView list, String id, String name) throws Exception {
		// Waits until the adapter holds more than its headers and footers, then requires exactly
		// one data row.
		until(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		assertEquals(name, row(list, 0, R.id.tv_name));
		assertEquals(View.GONE, footer(list).getVisibility());
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		assertEquals(id, new JSONObject(next(Anchor.class).getStringExtra("anchor")).getString("id"));
	}

	/** The load-more label the pull view puts under the list. */
	static View footer(ListView list) {
		// The footer is the adapter's last item, and its first child is the label checked.
		return ((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0);
	}
}
