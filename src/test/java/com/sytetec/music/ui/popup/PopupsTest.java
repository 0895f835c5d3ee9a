/*
 * Drives the share popup, the room menu popup and the custom toast inside a blank activity hosted
 * by Robolectric. Each test anchors its popup to the activity window's decor view and clicks rows
 * on the popup's content view. The listener callbacks are recorded as short strings in one list,
 * in the order they arrive. That list is then compared with the expected sequence, so a missing,
 * extra or reordered callback fails the test.
 */
package com.sytetec.music.ui.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sytetec.music.R;
import com.sytetec.music.ui.toast.CustomToast;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The share popup and the room menu (what a tap on each row hands to the screen), and the toast. */
@RunWith(RobolectricTestRunner.class)
public class PopupsTest {

	Activity activity;
	View anchor;
	/**
	 * Callbacks recorded as "kind value" strings; JUnit creates a new instance for each test, so
	 * the list starts empty every time.
	 */
	List<String> calls = new ArrayList<String>();

	@Before
	public void host() {
		// setupActivity takes the activity through create, start and resume, so its window and
		// decor view exist to anchor the popups.
		activity = Robolectric.setupActivity(Activity.class);
		anchor = activity.getWindow().getDecorView();
	}

	@Test
	public void sharePopupHandsOverTheTargetOrAReportReason() {
		// Each test builds its own popup from the activity, so no popup state carries over between
		// tests.
		SharePopup popup = new SharePopup(activity);
		popup.setListener(new SharePopup.OnShareListener() {
			public void onShareSelected(int which) {
				calls.add("share " + which);
			}

			public void onReportSelected(String reason) {
				calls.add("report " + reason);
			}
		});
		popup.showWithAnimation(anchor);
		assertTrue(popup.isShowing());
		// The moments row must reach onShareSelected with target 2, which the final list check
		// confirms.
		popup.getContentView().findViewById(R.id.layout_wechatmoments).performClick();
		// the report row asks for a reason; the last item of the list only closes the dialog
		popup.getContentView().findViewById(R.id.layout_report).performClick();
		// Picking item 1 of the reason list must hand that array's element 1 to onReportSelected.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		popup.getContentView().findViewById(R.id.layout_report).performClick();
		String[] reasons = activity.getResources().getStringArray(R.array.report_reason);
		// Picking the final item must add nothing: the list below holds exactly two calls.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(reasons.length - 1);
		assertEquals(List.of("share 2", "report " + reasons[1]), calls);
		popup.setReportVisible(false);
		// Hiding the row sets it to GONE rather than INVISIBLE, so it also takes no space in the
		// layout.
		assertEquals(View.GONE, popup.getContentView().findViewById(R.id.layout_report).getVisibility());
	}

	@Test
	public void roomMenuClosesThenRunsTheAction() {
		RoomMenuPopupWindow menu = new RoomMenuPopupWindow(activity);
		menu.setListener(new RoomMenuPopupWindow.OnRoomMenuActionListener() {
			public void onShare() {
				calls.add("share");
			}

			public void onReport() {
				calls.add("report");
			}

			public void onStopLive() {
				calls.add("stop");
			}

			public void onInfo() {
				calls.add("info");
			}
		});
		// a listener has no stop-live row
		menu.setStopLiveVisible(false);
		// The row is hidden before the menu is shown, so the change needs no open window.
		assertEquals(View.GONE, menu.getContentView().findViewById(R.id.layout_room_stoplive).getVisibility());
		menu.showAsDropDown(anchor);
		menu.getContentView().findViewById(R.id.btn_room_info).performClick();
		// A click on info must both record the action and dismiss the menu.
		assertFalse(menu.isShowing());
		menu.getContentView().findViewById(R.id.btn_room_report).performClick();
		// The report click, made after the menu closed, still reaches the listener, and the calls
		// keep click order.
		assertEquals(List.of("info", "report"), calls);
	}

	@Test
	public void toastShowsItsMessageAtTheTop() {
		// The toast's own layout must show the message in tv_message, and the toast must sit at
		// Gravity.TOP; both are read from the latest toast Robolectric recorded.
		CustomToast.createToast(activity, "已保存", Toast.LENGTH_SHORT).show();
		Toast toast = ShadowToast.getLatestToast();
		assertEquals("已保存", ((TextView) toast.getView().findViewById(R.id.tv_message)).getText().toString());
		assertEquals(Gravity.TOP, toast.getGravity());
	}
}
