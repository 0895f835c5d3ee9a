/*
 * Robolectric tests of the app's first screens, run against StubServer. Splash hands over after a
 * delay to HotHall when no one is logged in or to Home when someone is, passing a deep link's host
 * and path on. HotHall lists anchors from the server, reloads on a gender filter and lays out
 * partly filled rows. HotHall and Home each send a user in the other login state to the other
 * screen. Each test starts from reset singletons and a started server, and after it, settle waits
 * for the app's outstanding REST calls before the next test begins.
 */
package com.sytetec.music.ui;

import static com.sytetec.music.ui.TopicFixtures.data;
import static com.sytetec.music.ui.TopicFixtures.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sytetec.music.R;
import com.sytetec.music.Singletons;
import com.sytetec.music.api.ApiClient;
import com.sytetec.music.api.LocationManager2;
import com.sytetec.music.api.UserManager;
import com.sytetec.stub.server.StubServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: Splash routes by login state, HotHall lists the server's anchors. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		// Clears the app's shared state, so a user signed up by an earlier test is no longer
		// logged in; the logged-out start depends on this.
		Singletons.reset();
		StubServer.start();
	}

	/** Home's requests are answered within the test: a late answer would open its ad dialog in the next test's set-up. */
	@After
	public void settle() throws Exception {
		TopicFixtures.settle();
	}

	@Test
	public void startOpensHotHallWhenLoggedOut() {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		// The two idles bound the splash delay: nothing is started after 1400 ms, and something is
		// started by 1500 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
		// nextStarted returns null while no activity has been started.
		assertNull(nextStarted());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(HotHall.class.getName(), nextStarted().getComponent().getClassName());
		// Once it has handed over, the splash finishes itself.
		assertTrue(splash.isFinishing());
	}

	@Test
	public void startOpensHomeWhenLoggedIn() throws Exception {
		// signUp leaves this user logged in, which is what sends the splash to Home.
		signUp("小明", "1");
		Robolectric.buildActivity(Splash.class).setup();
		// 1500 ms is past the splash delay shown by the first test.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(Home.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void splashPassesSchemaParams() {
		// Uri parsing splits the deep link: the host is "topic" and the path is "/12", with its
		// leading slash kept.
		Robolectric.buildActivity(Splash.class, new Intent(Intent.ACTION_VIEW, Uri.parse("diange://topic/12"))).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		Intent next = nextStarted();
		assertEquals("topic", next.getStringExtra("schema_request_host"));
		assertEquals("/12", next.getStringExtra("schema_request_path"));
	}

	@Test
	public void hotHallListsAnchorsFromServer() throws Exception {
		// the hall ranks by charm: these two above the users other tests made
		signUp("晓雨", "2");
		// Writes charm_value straight into the server's row for the user just made, with no app
		// call.
		RoomsTest.user(UserManager.getInstance().getUserId()).put("charm_value", 1000000);
		signUp("阿杰", "1");
		RoomsTest.user(UserManager.getInstance().getUserId()).put("charm_value", 1000000);
		// Logs the app out; otherwise HotHall would redirect to Home, as
		// hotHallSendsLoggedInUserHome shows.
		UserManager.getInstance().setUser(null);
		HotHall hall = Robolectric.buildActivity(HotHall.class).setup().get();
		assertEquals(hall.getString(R.string.title_hothall), titleBarText(hall, R.id.tv_title));
		// items stays null until the first reply arrives; until drives the main looper and fails
		// after 10 seconds.
		until(() -> hall.items != null && hall.items.toString().contains("晓雨"));
		assertTrue(hall.adapter.getCount() > 0);
		assertEquals(View.GONE, hall.emptyView.getVisibility());
		// the gender filter reloads the list with that sex only
		hall.genderPopup.onClick(hall.genderPopup.getContentView().findViewById(R.id.btn_male));
		// The title bar's right button takes the name of the chosen filter.
		assertEquals("筛选男", titleBarText(hall, R.id.btn_right));
		// The reload drops the user whose profile sex is "2" and keeps the one whose sex is "1".
		until(() -> !hall.items.toString().contains("晓雨"));
		assertTrue(hall.items.toString().contains("阿杰"));
	}

	@Test
	public void hotHallShowsEveryAnchorOfAPartFullRow() throws Exception {
		// an area of its own: the hall holds only the anchors made here
		LocationManager2.getInstance().setAdCodeAndProvince("990000", "测试");
		HotHall hall = null;
		for (String name : new String[] { "甲", "乙", "丙" }) {
			signUp(name, "2");
			// Moves the new anchor's profile into the test's area before logging out.
			data(cb -> ApiClient.getInstance().updateProfile(new JSONObject().put("area_code", "990100"), cb));
			UserManager.getInstance().setUser(null);
			// The hall is built once. Each later anchor is fetched with onRefresh on the same
			// activity, so the rows are checked with one, then two, then three anchors.
			if (hall == null) {
				hall = Robolectric.buildActivity(HotHall.class).setup().get();
			} else {
				hall.onRefresh();
			}
			// The lambda needs an effectively final copy of hall.
			HotHall shown = hall;
			until(() -> shownAnchors(shown).contains(name));
		}
		// All three names appear in creation order, with none hidden in a partly filled row.
		assertEquals(Arrays.asList("甲", "乙", "丙"), shownAnchors(hall));
	}

	/** The names in the hall's rows, in order, as the list lays them out. */
	static List<String> shownAnchors(HotHall hall) {
		// Only the list's laid-out children are read. A child without layout_anchors gives null
		// and is skipped, as are hidden slots within a row.
		List<String> names = new ArrayList<>();
		for (int i = 0; i < hall.listView.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) hall.listView.getChildAt(i).findViewById(R.id.layout_anchors);
			for (int j = 0; row != null && j < row.getChildCount(); j++) {
				if (row.getChildAt(j).getVisibility() == View.VISIBLE) {
					names.add(((TextView) row.getChildAt(j).findViewById(R.id.tv_name)).getText().toString());
				}
			}
		}
		return names;
	}

	@Test
	public void hotHallSendsLoggedInUserHome() throws Exception {
		signUp("阿杰", "1");
		// create() is enough, because the redirect and finish happen in onCreate.
		assertTrue(Robolectric.buildActivity(HotHall.class).create().get().isFinishing());
		assertEquals(Home.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void homeSendsLoggedOutUserToHotHall() {
		assertTrue(Robolectric.buildActivity(Home.class).create().get().isFinishing());
		assertEquals(HotHall.class.getName(), nextStarted().getComponent().getClassName());
	}

	/** A new account through the app's own calls, with a whole profile, left logged in. */
	@SuppressWarnings("unchecked")
	static void signUp(String name, String sex) throws Exception {
		// The mobile is "138" followed by the microsecond clock modulo 10^8: nanoTime
		// 123456789012345 becomes 123456789012, then 56789012, giving "13856789012". A fresh
		// number on each call keeps registrations apart.
		String mobile = "138" + (System.nanoTime() / 1000) % 100000000;
		// data fails the test unless the reply is a JSONObject. Registering logs the app in, so
		// the profile update that follows applies to this account.
		data(cb -> ApiClient.getInstance().register(mobile, "secret1", cb));
		data(cb -> ApiClient.getInstance().updateProfile(new JSONObject().put("first_name", name).put("sex", sex)
				.put("avatar", "http://img.radio.example/a.png"), cb));
	}

	static Intent nextStarted() {
		// Takes the next started intent off Robolectric's queue, so each call sees a different
		// intent, or null when none is left.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static String titleBarText(Activity a, int id) {
		// Searches only inside the title bar, so the same id used elsewhere on the screen cannot
		// match.
		return ((TextView) a.findViewById(R.id.layout_title_bar).findViewById(id)).getText().toString();
	}
}
