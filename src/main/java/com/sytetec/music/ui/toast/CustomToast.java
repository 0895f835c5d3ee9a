/*
 * Builds toasts from a custom layout, with the message spanning the full screen width and the
 * toast anchored to the top. Every createToast overload resolves to the text-and-flag form. The
 * resource-id forms look up the text first, and the three-argument forms default the flag to true.
 */
package com.sytetec.music.ui.toast;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.sytetec.music.R;
import com.sytetec.music.api.ScreenAdapter;

public class CustomToast extends Toast {

	/**
	 * Vertical offset read by each toast built with needReplace true. Changing it affects only
	 * toasts built afterwards, and 0 gives the same top position as building without the flag.
	 */
	public static int yOffset = 0;

	public static Toast createToast(Context ctx, int resId, int duration)
			throws Resources.NotFoundException {
		return createToast(ctx, ctx.getResources().getText(resId), duration);
	}

	public static Toast createToast(Context ctx, int resId, int duration,
			boolean needReplace) throws Resources.NotFoundException {
		return createToast(ctx, ctx.getResources().getText(resId), duration,
				needReplace);
	}

	public static Toast createToast(Context ctx, CharSequence text, int duration) {
		return createToast(ctx, text, duration, true);
	}

	public static Toast createToast(Context ctx, CharSequence text,
			int duration, boolean needReplace) {
		Toast t = new Toast(ctx);

		LayoutInflater inflate = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflate.inflate(R.layout.view_toast, null);

		TextView msgTv = (TextView) view.findViewById(R.id.tv_message);
		msgTv.setText(text);
		// Widens the message view to the full screen width rather than letting the text size it.
		ScreenAdapter.getInstance().setRawSize(msgTv,
				ScreenAdapter.getInstance().getScreenWidth(),
				LayoutParams.WRAP_CONTENT);
		// Top gravity with no offset is the base; needReplace only swaps in yOffset as the y
		// value.
		t.setGravity(Gravity.TOP, 0, 0);
		t.setView(view);
		t.setDuration(duration);
		if (needReplace) {
			t.setGravity(Gravity.TOP, 0, yOffset);
		}

		return t;
	}

	protected CustomToast() {
		super(null);
	}

}
