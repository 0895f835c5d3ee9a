package com.sytetec.music.ui;

import static com.sytetec.music.ui.TopicFixtures.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.sytetec.music.R;
import com.sytetec.music.Singletons;
import com.sytetec.music.api.FlagStore;
import com.sytetec.music.ui.popup2.AdsDialog;
import com.sytetec.stub.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Home's ad: its button follows the ad's link, and a seen ad is marked so that Home does not show it again. */
@RunWith(RobolectricTestRunner.class)
public class HomeAdTest {

	@Test
	public void theAdOpensItsLinkAndIsMarkedSeen() throws Exception {
		Singletons.reset();
		StubServer.start();
		StartTest.signUp("小安", "2");
		Robolectric.buildActivity(Home.class).setup();
		until(() -> ShadowDialog.getLatestDialog() instanceof AdsDialog);
		AdsDialog ad = (AdsDialog) ShadowDialog.getLatestDialog();
		assertEquals("开通VIP，创建你自己的音乐房间", ((TextView) ad.findViewById(R.id.tv_text)).getText().toString());
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		ad.findViewById(R.id.btn_look).performClick();
		assertFalse(ad.isShowing());
		// the ad's link diange://vip opens the VIP plans
		assertEquals(Vip.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		// seen: the ad's id is kept when the dialog has gone
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(FlagStore.getInstance().getFirstFlag("1"));
	}
}
