// Stand-in for emojicon's EmojiconTextView (com.rockerhieu.emojicon.EmojiconTextView): a plain
// TextView; the platform fonts draw emoji themselves.
package com.rockerhieu.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class EmojiconTextView extends TextView {

	public EmojiconTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
