/*
 * Click handler for the function section of Setting. It handles both the clear-cache row and the
 * auto-play row, which opens the auto-play dialog.
 */
package com.sytetec.music.ui;

import android.view.View;
import android.widget.Toast;

import com.sytetec.music.R;
import com.sytetec.music.api.CacheManager;
import com.sytetec.music.api.EventTracker;
import com.sytetec.music.ui.toast.CustomToast;
import com.sytetec.utils.listener.OnLazyClickListener;

class SettingAutoPlayClick extends OnLazyClickListener {

	final Setting.FunctionHolder functionHolder;

	SettingAutoPlayClick(Setting.FunctionHolder functionHolder) {
		this.functionHolder = functionHolder;
	}

	@Override
	public void onClickView(View v) {
		switch (v.getId()) {
		case R.id.layout_clear:
			// The done toast is shown before the cache is cleared. The cache size label is then
			// emptied rather than recomputed.
			CustomToast.createToast(this.functionHolder.context, R.string.clear_cache_done,
					Toast.LENGTH_SHORT).show();
			CacheManager.getInstance().clearCache();
			this.functionHolder.cacheSizeView.setText("");
			break;
		case R.id.layout_auto_play:
			EventTracker.getInstance().trackSetting("play_auto");
			this.functionHolder.showAutoPlayDialog();
			break;
		}
	}
}
