/*
 * Each test signs a user up through StartTest.signUp, builds Home with Robolectric, then reads
 * Home's own fields (viewPager, tabBar, dialogShowing) and the activities it starts, taken through
 * nextStarted. Before each test the app's singletons are reset and StubServer is started.
 */
package com.sytetec.music.ui;

import static com.sytetec.music.ui.StartTest.nextStarted;
import static com.sytetec.music.ui.StartTest.signUp;
import static com.sytetec.music.ui.StartTest.titleBarText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.sytetec.music.R;
import com.sytetec.music.Singletons;
import com.sytetec.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Home, reached logged in: its tabs and title bar, and the occupied-login dialog. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {

	@Before
	public void setUp() throws Exception {
		Singletons.reset();
		StubServer.start();
	}

	/** Home's requests are answered within the test: a late answer would open its ad dialog in the next test's set-up. */
	@After
	public void settle() throws Exception {
		TopicFixtures.settle();
	}

	@Test
	public void homeShowsItsTabs() throws Exception {
		signUp("小红", "2");
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		assertEquals(4, home.viewPager.getAdapter().getCount());
		// The tab bar has five children but the pager only four pages, so children and pages do
		// not line up one to one: clicking child 3 lands on page 2, as the next lines check.
		assertEquals(5, home.tabBar.getChildCount());
		assertEquals(home.getString(R.string.title_hothall), titleBarText(home, R.id.tv_title));
		home.tabBar.getChildAt(3).performClick();
		assertEquals(2, home.viewPager.getCurrentItem());
		assertEquals(home.getString(R.string.title_message), titleBarText(home, R.id.tv_title));
		assertEquals(View.GONE, home.findViewById(R.id.btn_right2).getVisibility());
	}

	@Test
	public void rankTabRightButtonOpensCityPicker() throws Exception {
		signUp("小芳", "2");
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		home.tabBar.getChildAt(1).performClick();
		// Drains every activity started so far, so the next nextStarted call returns only what the
		// right button starts.
		while (nextStarted() != null) {
		}
		home.findViewById(R.id.layout_title_bar).findViewById(R.id.btn_right).performClick();
		Intent picker = nextStarted();
		assertEquals(Location.class.getName(), picker.getComponent().getClassName());
		// The default of -1 makes a missing from extra fail the check.
		assertEquals(1, picker.getIntExtra("from", -1));
	}

	@Test
	public void occupiedLoginShowsOneDialogThenHotHall() throws Exception {
		signUp("大伟", "1");
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		// Dialogs Home has already shown are counted first, so only what showOccupiedDialog adds
		// is measured.
		int shown = ShadowDialog.getShownDialogs().size();
		home.showOccupiedDialog();
		home.showOccupiedDialog();
		// Two calls add one dialog: the second call shows nothing more.
		assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
		// Drains the started activities so that, after the dismissal, the next one is whatever the
		// dismissal starts.
		while (nextStarted() != null) {
		}
		ShadowDialog.getLatestDialog().dismiss();
		// Idling the main looper runs the dismiss handling, which must clear dialogShowing and
		// start HotHall.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(home.dialogShowing);
		assertEquals(HotHall.class.getName(), nextStarted().getComponent().getClassName());
	}
}
