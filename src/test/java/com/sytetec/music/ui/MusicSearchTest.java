/*
 * Builds MusicSearch with Robolectric and drives it by calling onEditorAction with
 * IME_ACTION_SEARCH and onItemClick directly, then reads its fields results, page, listLayout,
 * loadingView and listView. StubServer is started once for the class, and nothing is reset between
 * the two tests.
 */
package com.sytetec.music.ui;

import static com.sytetec.music.ui.TopicFixtures.toast;
import static com.sytetec.music.ui.TopicFixtures.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.sytetec.music.R;
import com.sytetec.stub.server.StubServer;

import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The song search of the room playlist editor, over the Xiami routes of the stand-in server: an
 * empty keyword is refused, a picked song is broadcast and the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicSearchTest {

	@BeforeClass
	public static void server() {
		StubServer.start();
	}

	@Test
	public void aSearchedSongIsPickedAndBroadcast() throws Exception {
		MusicSearch search = Robolectric.buildActivity(MusicSearch.class).setup().get();
		EditText input = (EditText) search.findViewById(R.id.ed_input);
		search.onEditorAction(input, EditorInfo.IME_ACTION_SEARCH, null);
		// The empty-keyword toast is read at once, with no waiting, and the list stays hidden.
		assertEquals(search.getString(R.string.search_empty_tips), toast());
		assertEquals(View.GONE, search.listLayout.getVisibility());

		input.setText("陈远");
		search.onEditorAction(input, EditorInfo.IME_ACTION_SEARCH, null);
		// Both conditions are awaited because the results can arrive before the loading view is
		// hidden.
		until(() -> search.results.size() == 2 && search.loadingView.getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, search.listLayout.getVisibility());
		assertEquals("山谷回声", search.results.get(0).getString("song_name"));

		// Position 1 is the second result, so the song broadcast must be 旧城故事, not the first
		// result 山谷回声.
		search.onItemClick(search.listView, null, 1, 1);
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The last broadcast is taken because the list also holds intents sent earlier in the run.
		Intent picked = sent.get(sent.size() - 1);
		assertEquals("com.sytetec.music.action.selectmuisc", picked.getAction());
		assertEquals("旧城故事", new JSONObject(picked.getStringExtra("song")).getString("song_name"));
		assertTrue(search.isFinishing());
	}

	@Test
	public void aSearchWithNoMatchHidesTheLoadingView() throws Exception {
		MusicSearch search = Robolectric.buildActivity(MusicSearch.class).setup().get();
		EditText input = (EditText) search.findViewById(R.id.ed_input);
		input.setText("zzzz");
		search.onEditorAction(input, EditorInfo.IME_ACTION_SEARCH, null);
		// The typed text and the IME action each start a search for page 1; after both answers,
		// loading more asks for page 2.
		ThreadPoolExecutor searches = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Waits until every task queued on the AsyncTask pool has finished, so both searches have
		// their answers; idling the main looper then runs their callbacks on the main thread.
		until(() -> searches.getTaskCount() == searches.getCompletedTaskCount());
		shadowOf(Looper.getMainLooper()).idle();
		// With no match, page still moves to 2 while results stay empty and the loading view is
		// hidden.
		assertEquals(2, search.page);
		assertTrue(search.results.isEmpty());
		assertEquals(View.GONE, search.loadingView.getVisibility());
	}
}
