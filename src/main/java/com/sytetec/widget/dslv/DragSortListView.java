package com.sytetec.widget.dslv;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.sytetec.music.R;

/**
 * A ListView whose rows are dragged to a new place by their drag_handle view and removed by a
 * sideways swipe of a third of the list's width. The row follows the finger; on release the
 * listeners get the adapter positions (headers not counted): drop(from, to) and remove(which).
 * They change the data themselves.
 */
public class DragSortListView extends ListView {

	public interface DropListener {
		void drop(int from, int to);
	}

	public interface RemoveListener {
		void remove(int which);
	}

	static final int NONE = 0, LIST = 1, DRAG = 2, SWIPE = 3;
	DropListener dropListener;
	RemoveListener removeListener;
	int mode = NONE, position, downX, downY, touchSlop;
	View row;

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setChildrenDrawingOrderEnabled(true);
	}

	public void setDropListener(DropListener dropListener) {
		this.dropListener = dropListener;
	}

	public void setRemoveListener(RemoveListener removeListener) {
		this.removeListener = removeListener;
	}

	boolean onHandle(View row, int x, int y) {
		View handle = row.findViewById(R.id.drag_handle);
		if (handle == null || handle.getVisibility() != VISIBLE) {
			return false;
		}
		Rect rect = new Rect(0, 0, handle.getWidth(), handle.getHeight());
		offsetDescendantRectToMyCoords(handle, rect);
		return rect.contains(x, y);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int x = (int) ev.getX(), y = (int) ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = x;
			downY = y;
			position = pointToPosition(x, y);
			row = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
			mode = row != null && dropListener != null && onHandle(row, x, y) ? DRAG : NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == NONE && Math.abs(y - downY) > touchSlop) {
				mode = LIST;
			} else if (mode == NONE && Math.abs(x - downX) > touchSlop && row != null && removeListener != null) {
				// The list lets go of the gesture it has seen so far.
				mode = SWIPE;
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
			}
			if (mode == DRAG) {
				row.setTranslationY(y - downY);
				invalidate();
			} else if (mode == SWIPE) {
				row.setTranslationX(x - downX);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int gesture = mode;
			boolean up = ev.getActionMasked() == MotionEvent.ACTION_UP;
			mode = NONE;
			if (gesture == DRAG) {
				row.setTranslationY(0);
				if (up) {
					drop(y);
				}
				return true;
			} else if (gesture == SWIPE) {
				row.setTranslationX(0);
				if (up && Math.abs(x - downX) > getWidth() / 3) {
					removeListener.remove(position - getHeaderViewsCount());
				}
				return true;
			}
			break;
		}
		return mode == DRAG || mode == SWIPE || super.dispatchTouchEvent(ev);
	}

	/** The row under y, or the last one, kept within the adapter's rows. */
	void drop(int y) {
		int to = getLastVisiblePosition();
		for (int i = 0; i < getChildCount(); i++) {
			if (y < getChildAt(i).getBottom()) {
				to = getFirstVisiblePosition() + i;
				break;
			}
		}
		to = Math.max(getHeaderViewsCount(), Math.min(to, getCount() - getFooterViewsCount() - 1));
		if (to != position) {
			dropListener.drop(position - getHeaderViewsCount(), to - getHeaderViewsCount());
		}
	}

	/** The dragged row is drawn last, over the rows it passes. */
	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		int dragged = mode == DRAG ? indexOfChild(row) : -1;
		if (dragged < 0) {
			return i;
		}
		return i == childCount - 1 ? dragged : (i >= dragged ? i + 1 : i);
	}
}
