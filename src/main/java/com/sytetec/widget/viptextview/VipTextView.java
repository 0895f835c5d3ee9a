package com.sytetec.widget.viptextview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.TextView;

import com.sytetec.music.R;

/**
 * A user's name: VIP users' names are shown in the VIP colour, others in the layout's colour.
 */
public class VipTextView extends TextView {
	ColorStateList normalColors;

	public VipTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		normalColors = getTextColors();
	}

	public void setVip(boolean vip) {
		if (vip) {
			setTextColor(getResources().getColor(R.color.widget_vip_name));
		} else {
			setTextColor(normalColors);
		}
	}
}
