/*
 * Checks the charm and treasure grades GiftGradeCache holds once fetched from StubServer, and the
 * grade CharmAttachTask sets on ranked anchors. loadGrades calls refresh, then idles the main
 * looper until both the grade_charm and grade_treasure preferences are non-empty or ten seconds
 * have passed. The ranking test first logs in a named WeChat user so the rank has an entry. The
 * last test feeds one grade straight into GradeCharmCallback and needs no server.
 */
package com.sytetec.music.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sytetec.music.Singletons;
import com.sytetec.stub.server.StubServer;
import com.sytetec.tools.rest.RestCallback;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The charm and treasure grades App loads at start (grade/), looked up by value, and attached to
 * ranked anchors by CharmAttachTask.
 */
@RunWith(RobolectricTestRunner.class)
public class GiftGradeTest {

	@Before
	@After
	public void reset() throws Exception {
		Singletons.reset();
	}

	@Test
	public void gradesLoadedAtStartAreLookedUpByRange() {
		GiftGradeCache cache = loadGrades();
		// The stand-in's grades run 0-99, 100-999, 1000-9999, ...
		assertEquals(1, cache.getCharmGrade(99).optInt("level"));
		assertEquals(2, cache.getCharmGrade(100).optInt("level"));
		assertEquals(3, cache.getTreasureGrade(1000).optInt("level"));
		// A value below every range gets null rather than the lowest grade.
		assertNull(cache.getCharmGrade(-1));
	}

	@Test
	public void rankedAnchorsGetTheGradeTheirCharmFallsIn() throws Exception {
		StubServer.start();
		// A named user is listed as an anchor.
		UserManagerTest.call(cb -> ApiClient.getInstance().loginWechat("wx" + System.nanoTime(), "主播", "token",
				new JSONObject(), cb));
		// Grades are loaded after the login, so the ranking request below can attach them to each
		// anchor.
		loadGrades();
		JSONArray[] got = new JSONArray[1];
		// onError throws, so a failed request fails the test from inside the looper.
		ApiClient.getInstance().getMainstreamRank(null, null, 1, 20, new RestCallback.OnResponseCallback<JSONArray>() {
			public void onSuccess(JSONArray data) {
				got[0] = data;
			}

			public void onError(String error) {
				throw new AssertionError(error);
			}

			public void onCache(JSONArray data) {
			}
		});
		// Waits as loadGrades does, idling the main looper until the rank arrives or ten seconds
		// have passed.
		for (long end = System.currentTimeMillis() + 10000; got[0] == null && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.yield();
		}
		assertTrue(got[0].length() > 0);
		for (int i = 0; i < got[0].length(); i++) {
			JSONObject anchor = got[0].getJSONObject(i);
			long charm = anchor.getLong("charm_value");
			JSONObject grade = anchor.getJSONObject("charm");
			// Both bounds are inclusive: a charm of 100 passes under a grade of 100 to 999.
			assertTrue(grade.getLong("min_value") <= charm && charm <= grade.getLong("max_value"));
		}
	}

	/** What App.onCreate asks for, waited for. */
	static GiftGradeCache loadGrades() {
		// The server is started here too, so the helper also works when called by a test that has
		// not started it.
		StubServer.start();
		GiftGradeCache cache = GiftGradeCache.getInstance();
		cache.refresh();
		// Reads the cache's prefs directly; the empty-string default stands for a list that has
		// not been stored yet.
		for (long end = System.currentTimeMillis() + 10000; (cache.prefs.getString("grade_charm", "").isEmpty()
				|| cache.prefs.getString("grade_treasure", "").isEmpty()) && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.yield();
		}
		return cache;
	}

	@Test
	public void attachKeepsAGivenGradeAndSkipsEntriesItCannotGrade() throws Exception {
		// Stores a single grade, 0 to 99 at level 1, as if the server had answered.
		new GradeCharmCallback(GiftGradeCache.getInstance()).onSuccess(new JSONArray()
				.put(new JSONObject().put("min_value", 0).put("max_value", 99).put("level", 1)));
		JSONObject own = new JSONObject().put("level", 9);
		// Four entries: one that already has its own charm, one without charm_value, 500 (outside
		// every range) and 50 (inside level 1).
		JSONArray list = new JSONArray().put(new JSONObject().put("charm_value", 5).put("charm", own))
				.put(new JSONObject().put("first_name", "no value")).put(new JSONObject().put("charm_value", 500))
				.put(new JSONObject().put("charm_value", 50));
		// attachCharms is called directly, so the task's two constructor arguments are left null
		// and no request is made.
		new CharmAttachTask(null, null).attachCharms(list);
		assertEquals(own, list.getJSONObject(0).get("charm"));
		assertFalse(list.getJSONObject(1).has("charm"));
		assertFalse(list.getJSONObject(2).has("charm"));
		assertEquals(1, list.getJSONObject(3).getJSONObject("charm").getInt("level"));
	}
}
