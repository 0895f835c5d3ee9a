/*
 * Tests DragSortListView's handle drags and sideways swipes on a 480 × 800 list of five 100 px
 * rows. The test class is both the drop and remove listener and writes each callback into calls.
 * setUp measures and lays the list out before any gesture, so the rows are in place when touches
 * arrive. gesture replays a down, two moves to the same target and an up, 10 ms apart.
 */
package com.sytetec.widget.dslv;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.sytetec.music.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DragSortListViewTest implements DragSortListView.DropListener, DragSortListView.RemoveListener {
	List<String> calls = new ArrayList<String>();
	DragSortListView list;

	public void drop(int from, int to) {
		calls.add("drop " + from + " " + to);
	}

	public void remove(int which) {
		calls.add("remove " + which);
	}

	/** Five rows of 100 px, each with a 60 px drag handle at its left. */
	@Before
	public void setUp() {
		final Context context = RuntimeEnvironment.getApplication();
		list = new DragSortListView(context, null);
		// Without a divider, row i spans y 100·i to 100·i + 100, and the expected positions below
		// rely on that.
		list.setDivider(null);
		list.setAdapter(new BaseAdapter() {
			public int getCount() {
				return 5;
			}

			public Object getItem(int position) {
				return position;
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				LinearLayout row = new LinearLayout(context);
				row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
				View handle = new View(context);
				// A down on this 60 px view starts a drag. The gesture at x 300 in the drag test,
				// outside it, drops nothing.
				handle.setId(R.id.drag_handle);
				row.addView(handle, new LinearLayout.LayoutParams(60, ViewGroup.LayoutParams.MATCH_PARENT));
				return row;
			}
		});
		list.setDropListener(this);
		list.setRemoveListener(this);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
	}

	void gesture(int fromX, int fromY, int toX, int toY) {
		int[][] points = { { MotionEvent.ACTION_DOWN, fromX, fromY }, { MotionEvent.ACTION_MOVE, toX, toY },
				{ MotionEvent.ACTION_MOVE, toX, toY }, { MotionEvent.ACTION_UP, toX, toY } };
		for (int i = 0; i < points.length; i++) {
			// Event times 0, 10, 20 and 30 ms. Every event shares down time 0.
			MotionEvent event = MotionEvent.obtain(0, i * 10, points[i][0], points[i][1], points[i][2], 0);
			list.dispatchTouchEvent(event);
			event.recycle();
		}
	}

	@Test
	public void handleDragDropsOnTheRowUnderTheFinger() {
		// From y 50 (row 0) to y 250 (row 2) gives drop 0 2. The next gesture, from y 350 (row 3)
		// to y 120 (row 1), gives drop 3 1.
		gesture(30, 50, 30, 250);
		gesture(30, 350, 30, 120);
		// Below the last row: the last position.
		gesture(30, 150, 30, 790);
		// Released on its own row, or dragged outside the handle: no drop.
		gesture(30, 150, 30, 160);
		gesture(300, 50, 300, 250);
		assertEquals("[drop 0 2, drop 3 1, drop 1 4]", calls.toString());
	}

	@Test
	public void swipeOfAThirdOfTheWidthRemovesTheRow() {
		// The swipes start at x 200 and 300, past the handle. A third of 480 is 160, so 200 px
		// right on row 1 removes it and 100 px on row 2 does nothing. The 200 px left on row 3
		// removes it, so either direction counts.
		gesture(200, 150, 400, 150);
		gesture(200, 250, 300, 250);
		gesture(300, 350, 100, 350);
		assertEquals("[remove 1, remove 3]", calls.toString());
	}
}
