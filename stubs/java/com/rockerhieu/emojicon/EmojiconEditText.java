// Stand-in for emojicon's EmojiconEditText (com.rockerhieu.emojicon.EmojiconEditText): a plain
// EditText; the platform fonts draw emoji themselves.
package com.rockerhieu.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class EmojiconEditText extends EditText {

	public EmojiconEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
