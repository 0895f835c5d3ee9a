/*
 * Flattens sections into one list. Each section gives its items plus one header row, and the
 * header counts only when the section has a header and at least one item. getCount and
 * getFlatPosition count rows the same way. getView walks the sections to map a flat position back
 * to a section and item, then asks the subclass for a header or item view.
 */
package com.sytetec.music.hothall.collapse;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * 带分组的Adapter
 */
public abstract class SectionedAdapter extends CollapsibleAdapter {

	public SectionedAdapter(Context c) {
		super(c);
	}

	protected abstract View getHeaderView(int section, View convertView, ViewGroup parent);

	protected abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

	protected abstract int getSectionCount();

	protected abstract int getItemCount(int section);

	protected abstract boolean hasHeader(int section);

	/**
	 * With item counts [3, 0, 2] and every section headed, section 2 item 1 maps to 4 + 0 + 1 + 1
	 * = 6.
	 */
	protected int getFlatPosition(int sec, int pos) {
		int position = 0;
		for (int i = 0; i < sec; i++) {
			int count = getItemCount(i);
			position += count;
			if (hasHeader(i)) {
				if (count > 0)
					position++;
			}
		}

		if (hasHeader(sec))
			position++;

		return position + pos;
	}

	// 简单实现
	@Override
	public int getCount() {
		int total = 0;
		for (int i = 0; i < getSectionCount(); i++) {
			int count = getItemCount(i);
			total += count;
			if (hasHeader(i)) {
				if (count > 0)
					total++;
			}
		}
		return total;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// 返回position处的View
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// itemIndex -1 marks a header; a position past the last section gives -1 for both indexes
		// and reaches getHeaderView with section -1.
		int itemIndex = 0;
		int sectionIndex = 0;
		int sectionStart = 0;

		// 处理sectionIndex
		while (true) {
			if (sectionIndex >= getSectionCount()) {
				sectionIndex = -1;
				itemIndex = -1;
				break;
			} else {
				int count = getItemCount(sectionIndex);
				int sectionEnd = sectionStart + count;
				if (hasHeader(sectionIndex)) {
					if (count > 0)
						sectionEnd++;
				}

				// An empty section takes no rows, so the next section starts at the same flat
				// position and is tested against it.
				if (position == sectionStart) {
					if (count != 0) {
						if (hasHeader(sectionIndex))
							itemIndex = -1;
						break;
					}
				} else if (position < sectionEnd) {
					// With counts [3, 0, 2] and headers, flat position 5 falls in section 2, which
					// starts at 4, so the item index is 5 - 4 - 1 = 0.
					itemIndex = position - sectionStart;
					if (hasHeader(sectionIndex))
						itemIndex--;
					break;
				}
				sectionIndex++;
				sectionStart = sectionEnd;
			}
		}

		if (itemIndex == -1) {
			return getHeaderView(sectionIndex, convertView, parent);
		}

		// 返回控件
		return getItemView(sectionIndex, itemIndex, convertView, parent);

	}

}
