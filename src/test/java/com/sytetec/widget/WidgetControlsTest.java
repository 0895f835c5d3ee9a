/*
 * Drives three widgets with synthetic touches and clicks and collects what their listeners report
 * in the shared calls list, which each test checks as one string at the end. SliderLayout reports
 * a side only when a release changes it. SpeechButton pairs each start with a finish unless it is
 * cancelled during start. TabBar maps its tabs onto ViewPager pages, skipping the item built as
 * unselectable in both directions.
 */
package com.sytetec.widget;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.sytetec.music.R;
import com.sytetec.widget.speech.SpeechButton;
import com.sytetec.widget.tabbar.TabBar;
import com.sytetec.widget.tabbar.TabItem;
import com.sytetec.yyssdk.widget.SliderLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WidgetControlsTest {
	Context context = RuntimeEnvironment.getApplication();
	List<Object> calls = new ArrayList<Object>();

	static void touch(View view, int action, float x) {
		// Builds an event at (x, 10) with down and event time 0 and no meta state. It is recycled
		// after dispatch because obtain takes events from a shared pool.
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, 10, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	static void tap(View view, float x) {
		touch(view, MotionEvent.ACTION_DOWN, x);
		touch(view, MotionEvent.ACTION_UP, x);
	}

	@Test
	public void sliderReportsTheSideItIsReleasedOn() {
		SliderLayout slider = new SliderLayout(context, null);
		slider.setOnSliderChangeListener(new SliderLayout.OnSliderChangeListener() {
			public void onChange(SliderLayout.Slider side) {
				calls.add(side);
			}
		});
		// With a 200 px width, x 20 and 30 count as the left side and 150 and 180 as the right in
		// the expectations below.
		slider.layout(0, 0, 200, 40);
		// The slider starts on LEFT, so the tap at 20 reports nothing. The tap at 150 reports
		// RIGHT, and the tap at 180, already on the right, reports nothing again.
		tap(slider, 20);
		tap(slider, 150);
		tap(slider, 180);
		// Dragged across from the right: the left side.
		touch(slider, MotionEvent.ACTION_DOWN, 180);
		touch(slider, MotionEvent.ACTION_MOVE, 60);
		touch(slider, MotionEvent.ACTION_UP, 30);
		tap(slider, 150);
		// reset goes back to LEFT without a report, so the right side reports again.
		slider.reset();
		tap(slider, 150);
		assertEquals("[RIGHT, LEFT, RIGHT, RIGHT]", calls.toString());
	}

	@Test
	public void speechFinishesOnReleaseUnlessCancelled() {
		final SpeechButton button = new SpeechButton(context, null);
		button.setOnSpeechListener(new SpeechButton.OnSpeechListener() {
			public void onSpeechStart() {
				calls.add("start");
				// The second hold is refused at once, as Record does when recording fails.
				if (calls.size() > 2) {
					button.cancel();
				}
			}

			public void onSpeechFinish() {
				calls.add("finish");
			}
		});
		// In the first tap, the down starts (calls size 1) and the up finishes. In the second,
		// start brings the size to 3, so cancel runs inside the callback and the following up
		// reports no finish.
		tap(button, 5);
		tap(button, 5);
		assertEquals("[start, finish, start]", calls.toString());
	}

	@Test
	public void unselectableItemsHaveNoPage() {
		ViewPager pager = new ViewPager(context);
		pager.setAdapter(new PagerAdapter() {
			public int getCount() {
				return 4;
			}

			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
		});
		TabBar bar = new TabBar(context, null);
		bar.setChildResID(R.layout.item_tabbar);
		String[] keys = { "hall", "rank", "mic", "message", "me" };
		for (String key : keys) {
			// Only mic is built with the three-argument constructor ending in false and has no
			// page. The other four tabs share the pager's four pages.
			bar.addTabItem(key.equals("mic") ? new TabItem(key, new ColorDrawable(), false)
					: new TabItem(key, key, new ColorDrawable()));
		}
		bar.setOnTabItemSelectListener(new TabBar.OnTabItemSelectListener() {
			public void onSelect(TabItem item) {
				calls.add(item.getKey());
			}
		});
		bar.setViewPager(pager);
		// Tab 4 (me) lands on page 3 because the pageless tab 2 before it takes no page.
		bar.getChildAt(4).performClick();
		assertEquals(3, pager.getCurrentItem());
		// Clicking mic is still reported to the listener, but the page stays at 3.
		bar.getChildAt(2).performClick();
		assertEquals(3, pager.getCurrentItem());
		// Going from pager to bar, page 2 maps to tab 3 (message). It is reported and becomes
		// selected, and me loses its selection.
		pager.setCurrentItem(2);
		assertEquals("[me, mic, message]", calls.toString());
		assertEquals(true, bar.getChildAt(3).isSelected());
		assertEquals(false, bar.getChildAt(4).isSelected());
	}
}
