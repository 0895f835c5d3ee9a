/*
 * Builds the settings screen from three sections, each bound by its own inner holder that finds
 * its section root in the activity layout and labels the shared row templates inside it. Holders
 * are inner classes, so their findViewById and getResources calls go to the activity, which means
 * bindViews works only after setContentView. Each holder owns one lazy click listener for all its
 * rows, and the logout button gets a separate one. The auto-play dialog reads the current choice
 * from UserManager and is registered with the base activity.
 */
package com.sytetec.music.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sytetec.music.R;
import com.sytetec.music.api.CacheManager;
import com.sytetec.music.api.UserManager;
import com.sytetec.utils.listener.OnLazyClickListener;

public class Setting extends BaseActivity {
	Button logoutButton;
	FunctionHolder functionHolder;
	HelpHolder helpHolder;
	OtherHolder otherHolder;
	/**
	 * Created at field initialization, before onCreate runs, and given the activity itself.
	 */
	OnLazyClickListener logoutListener = new SettingLogoutClick(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setting);
		// Order matters: each holder is bound right after creation and only after the content view
		// is set, since bindViews dereferences the views it finds.
		functionHolder = new FunctionHolder(this);
		functionHolder.bindViews();
		helpHolder = new HelpHolder(this);
		helpHolder.bindViews();
		otherHolder = new OtherHolder(this);
		otherHolder.bindViews();
		logoutButton = (Button) findViewById(R.id.btn_logout);
		logoutButton.setOnClickListener(logoutListener);
		setBackEnabled(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	class FunctionHolder {
		View rootView;
		View autoPlayView;
		View clearView;
		TextView titleView;
		TextView cacheSizeView;
		/**
		 * One listener serves both the auto-play and clear-cache rows; it is given the holder so
		 * it can call back into it.
		 */
		OnLazyClickListener clickListener = new SettingAutoPlayClick(this);
		Context context;

		public FunctionHolder(Context context) {
			this.context = context;
		}

		void bindViews() {
			rootView = findViewById(R.id.layout_setting_function);
			// Rows reuse the same child ids (tv_tag, tv_des), so each lookup starts from its own
			// row view rather than the activity to get that row's text view.
			autoPlayView = rootView.findViewById(R.id.layout_auto_play);
			titleView = (TextView) rootView.findViewById(R.id.tv_item_title);
			TextView autoPlayTagView = (TextView) autoPlayView
					.findViewById(R.id.tv_tag);
			clearView = rootView.findViewById(R.id.layout_clear);
			TextView clearTagView = (TextView) clearView
					.findViewById(R.id.tv_tag);
			cacheSizeView = (TextView) clearView.findViewById(R.id.tv_des);
			titleView.setText(R.string.setting_title_fun);
			autoPlayTagView.setText(R.string.setting_fun_auto_play);
			clearTagView.setText(R.string.setting_fun_clear_cache);
			// The cache size text is read once at bind time and is not refreshed in onResume.
			cacheSizeView.setText(CacheManager.getInstance().getCacheSize2());
			cacheSizeView.setVisibility(View.VISIBLE);
			autoPlayView.setOnClickListener(clickListener);
			clearView.setOnClickListener(clickListener);
		}

		public void showAutoPlayDialog() {
			// Skips building a dialog on an activity that is already finishing.
			if(isFinishing()){
				return;
			}
			String[] sound_choices = getResources().getStringArray(
					R.array.auto_play);
			// The preselected item is the index returned by getWifiPlay, so it must fall within
			// the auto_play array.
			Dialog alertDialog = new AlertDialog.Builder(context)
					.setTitle(R.string.dialog_autoplay_title)
					.setSingleChoiceItems(sound_choices,
							UserManager.getInstance().getWifiPlay(),
							new SettingSoundChoiceClick(this)).create();
			alertDialog.setCanceledOnTouchOutside(true);
			alertDialog.show();
			registerDialog(alertDialog);
		}

	}

	class HelpHolder {
		View rootView;
		View aboutView;
		View helpView;
		View upgradeView;
		TextView titleView;
		/**
		 * Shared by the about, help and upgrade rows.
		 */
		OnLazyClickListener clickListener = new SettingAboutClick(this);
		Context context;

		public HelpHolder(Context context) {
			this.context = context;
		}

		void bindViews() {
			rootView = findViewById(R.id.layout_setting_help);
			aboutView = rootView.findViewById(R.id.layout_about);
			helpView = rootView.findViewById(R.id.layout_help);
			upgradeView = rootView.findViewById(R.id.layout_upgrade);
			titleView = (TextView) rootView.findViewById(R.id.tv_item_title);
			TextView aboutTagView = (TextView) aboutView
					.findViewById(R.id.tv_tag);
			TextView helpTagView = (TextView) helpView.findViewById(R.id.tv_tag);
			TextView upgradeTagView = (TextView) upgradeView
					.findViewById(R.id.tv_tag);
			titleView.setText(R.string.setting_title_help);
			aboutTagView.setText(R.string.setting_help_about);
			helpTagView.setText(R.string.setting_help_use);
			upgradeTagView.setText(R.string.setting_help_upgrade);
			aboutView.setOnClickListener(clickListener);
			helpView.setOnClickListener(clickListener);
			upgradeView.setOnClickListener(clickListener);
		}

	}

	class OtherHolder {
		TextView titleView;
		View rootView;
		View suggestView;
		/**
		 * Only the suggestion row uses this listener.
		 */
		OnLazyClickListener clickListener = new SettingSuggestClick(this);
		Context context;

		public OtherHolder(Context context) {
			this.context = context;
		}

		void bindViews() {
			rootView = findViewById(R.id.layout_setting_other);
			suggestView = rootView.findViewById(R.id.layout_suggest);
			titleView = (TextView) rootView.findViewById(R.id.tv_item_title);
			TextView suggestTagView = (TextView) suggestView
					.findViewById(R.id.tv_tag);
			titleView.setText(R.string.setting_title_other);
			suggestTagView.setText(R.string.setting_other_suggest);
			suggestView.setOnClickListener(clickListener);
		}
	}
}
