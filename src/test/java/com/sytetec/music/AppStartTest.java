package com.sytetec.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sytetec.music.api.UserManager;
import com.sytetec.music.database.LocationCache;
import com.sytetec.music.model.FormattedText;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric creates App from the manifest, so App.onCreate has run whole before the test.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void onCreateRunsAndTheRegionsComeFromLocationSql() {
		assertSame(RuntimeEnvironment.getApplication(), App.getApp());
		assertTrue(UserManager.getInstance().getAppFirstOpenTime() > 0);
		// The location screen lists the provinces (codes ending 0000) but Xinjiang and Tibet.
		List<FormattedText> regions = LocationCache.getInstance().getAllLocations();
		assertEquals(32, regions.size());
		assertEquals("110000", regions.get(0).getKey());
		assertEquals("北京", regions.get(0).getFormatted());
		for (FormattedText region : regions) {
			assertFalse(region.getKey().startsWith("65") || region.getKey().startsWith("54"));
		}
	}
}
