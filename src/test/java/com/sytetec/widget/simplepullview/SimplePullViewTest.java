/*
 * Tests SimplePullView's pull-to-refresh header and load-more footer, and
 * CustomScrollDownLoadLayout, a subclass whose header pull calls its own load-more listener. The
 * test class is the refresh listener and counts onRefresh and onLoadMore. layOut puts a two-item
 * ListView inside the view and lays it out at 480 × 800. pull replays a down at y 10 followed by
 * two moves and an up at the target y. headerHeight reads the first child's layout height, which
 * the asserts treat as the header's open height.
 */
package com.sytetec.widget.simplepullview;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sytetec.widget.scollviewpager.CustomScrollDownLoadLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SimplePullViewTest implements SimplePullView.OnRefreshListioner {
	int refreshes, loads;

	public void onRefresh() {
		refreshes++;
	}

	public void onLoadMore() {
		loads++;
	}

	/**
	 * Generic so the caller gets its own subclass back, which the chat test needs for
	 * setOnLoadMoreListioner.
	 */
	static <T extends SimplePullView> T layOut(T pull) {
		Context context = RuntimeEnvironment.getApplication();
		ListView list = new ListView(context);
		pull.addView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1,
				new String[] { "a", "b" }));
		pull.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		pull.layout(0, 0, 480, 800);
		return pull;
	}

	static void pull(SimplePullView view, int toY) {
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_UP };
		for (int i = 0; i < actions.length; i++) {
			// Only the down is at y 10, so a pull to 400 drags 390 px and a pull to 70 drags 60
			// px.
			MotionEvent event = MotionEvent.obtain(0, i, actions[i], 100, i == 0 ? 10 : toY, 0);
			view.dispatchTouchEvent(event);
			event.recycle();
		}
	}

	static int headerHeight(SimplePullView view) {
		return view.getChildAt(0).getLayoutParams().height;
	}

	@Test
	public void pullPastTheHeaderRefreshesOnceUntilComplete() {
		SimplePullView view = layOut(new SimplePullView(RuntimeEnvironment.getApplication(), null));
		view.setRefreshListioner(this);
		// A 60 px pull does not get past the header: there is no refresh and the header closes to
		// 0.
		pull(view, 70);
		assertEquals(0, refreshes);
		assertEquals(0, headerHeight(view));

		// A 390 px pull starts one refresh and leaves the header open at its full headerHeight.
		pull(view, 400);
		assertEquals(1, refreshes);
		assertEquals(view.headerHeight, headerHeight(view));
		assertEquals("正在刷新…", view.header.getText().toString());
		// While refreshing, another full pull starts no second refresh.
		pull(view, 400);
		assertEquals(1, refreshes);

		view.onRefreshComplete();
		assertEquals(0, headerHeight(view));
		pull(view, 400);
		assertEquals(2, refreshes);

		view.onRefreshComplete();
		// With refresh turned off, a full pull neither refreshes nor opens the header.
		view.setHasRefresh(false);
		pull(view, 400);
		assertEquals(2, refreshes);
		assertEquals(0, headerHeight(view));
	}

	@Test
	public void footerLoadsMoreOnlyWhileMoreAndNotLoading() {
		SimplePullView view = layOut(new SimplePullView(RuntimeEnvironment.getApplication(), null));
		view.setRefreshListioner(this);
		// Until setHasMore(true), the footer is hidden and neither a click nor a scroll check
		// loads.
		assertEquals(View.GONE, view.footer.getVisibility());
		view.footer.performClick();
		view.onScrollChanged();
		assertEquals(0, loads);

		view.setHasMore(true);
		assertEquals(View.VISIBLE, view.footer.getVisibility());
		view.footer.performClick();
		// The second click comes while the first load is open and is ignored.
		view.footer.performClick();
		assertEquals(1, loads);
		assertEquals("正在加载…", view.footer.getText().toString());

		view.onLoadMoreComplete();
		assertEquals("加载更多", view.footer.getText().toString());
		// The end of the list is in view: scrolling or laying out loads the next page.
		view.onScrollChanged();
		assertEquals(2, loads);

		view.onLoadMoreComplete();
		// With no more pages, the scroll check stops loading even though the end is in view.
		view.setHasMore(false);
		view.onScrollChanged();
		assertEquals(2, loads);
	}

	@Test
	public void chatPullLoadsOlderOnlyWhileMoreRemain() {
		CustomScrollDownLoadLayout chat = layOut(
				new CustomScrollDownLoadLayout(RuntimeEnvironment.getApplication(), null));
		chat.setOnLoadMoreListioner(new CustomScrollDownLoadLayout.OnLoadMoreListioner() {
			public void onLoadMore() {
				loads++;
			}
		});
		// Until setHasMore(true), a chat pull loads nothing.
		pull(chat, 400);
		assertEquals(0, loads);

		chat.setHasMore(true);
		pull(chat, 400);
		assertEquals(1, loads);
		// This pull comes while the first load is still open and is ignored.
		pull(chat, 400);
		assertEquals(1, loads);
		// The next page's answer ends the load, whether or not more remain.
		chat.setHasMore(true);
		assertEquals(0, headerHeight(chat));
		pull(chat, 400);
		assertEquals(2, loads);
		// setLoadMoreComplete also ends a load. With more set false after it, the next pull loads
		// nothing.
		chat.setLoadMoreComplete();
		chat.setHasMore(false);
		pull(chat, 400);
		assertEquals(2, loads);
	}
}
