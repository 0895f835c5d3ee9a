/*
 * Checks that OnLazyClickListener passes one click to onClickView and then drops clicks until the
 * Robolectric system clock is a full INTERVAL milliseconds past the click it accepted.
 */
package com.sytetec.utils.listener;

import static org.junit.Assert.assertEquals;

import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OnLazyClickListenerTest {

	int clicks;

	@Test
	public void clicksWithinTheIntervalAreDropped() {
		View view = new View(RuntimeEnvironment.getApplication());
		view.setOnClickListener(new OnLazyClickListener() {
			@Override
			public void onClickView(View v) {
				clicks++;
			}
		});
		view.performClick();
		view.performClick();
		assertEquals(1, clicks);
		ShadowSystemClock.advanceBy(Duration.ofMillis(OnLazyClickListener.INTERVAL - 1));
		view.performClick();
		assertEquals(1, clicks);
		// This click is exactly INTERVAL after the first one and is accepted. So the window runs
		// from the accepted click: the dropped clicks at 0 and INTERVAL - 1 did not restart it, or
		// this click would also fall inside it.
		ShadowSystemClock.advanceBy(Duration.ofMillis(1));
		view.performClick();
		assertEquals(2, clicks);
	}
}
