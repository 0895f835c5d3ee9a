package com.sytetec.music.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.sytetec.music.R;
import com.sytetec.music.ui.popup.RoomMenuPopupWindow;
import com.sytetec.music.ui.popup.SharePopup;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's screens. It puts the screen's layout under a title bar (back button, left
 * text button, title with an optional tag, two right buttons) with a loading view over the
 * content, shows the confirm dialogs, keeps the dialogs it is given and dismisses them when the
 * screen is destroyed, and runs the title-bar action (share, topic, block, room menu).
 */
public class BaseActivity extends FragmentActivity {

	/** What the title bar's right button does once set by setBlockAction. */
	public enum BlockAction {
		SHARE, TOPIC, BLOCK, UNBLOCK, MORE, OFFLINE
	}

	/** True while the occupied-login dialog is up, so it is shown once. */
	boolean dialogShowing;
	SharePopup sharePopup;
	RoomMenuPopupWindow menuPopup;

	View titleBar;
	View contentLayout;
	View loadingView;
	Button backButton;
	TextView leftText;
	TextView titleText;
	TextView titleTag;
	Button rightButton;
	Button secondRightButton;
	BlockAction blockAction;
	List<Dialog> dialogs = new ArrayList<Dialog>();
	View.OnClickListener titleBarListener = new TitleBarClickListener();

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(R.layout.activity_base);
		titleBar = findViewById(R.id.layout_title_bar);
		contentLayout = findViewById(R.id.layout_base_content);
		loadingView = findViewById(R.id.layout_base_loading);
		backButton = (Button) findViewById(R.id.btn_left);
		leftText = (TextView) findViewById(R.id.tv_left);
		titleText = (TextView) findViewById(R.id.tv_title);
		titleTag = (TextView) findViewById(R.id.tv_tag);
		rightButton = (Button) findViewById(R.id.btn_right);
		secondRightButton = (Button) findViewById(R.id.btn_right2);
		backButton.setOnClickListener(titleBarListener);
		getLayoutInflater().inflate(layoutResID, (ViewGroup) contentLayout);
	}

	/**
	 * The back button's default action, and the right button's once a block action is set. A
	 * separate listener, so that screens which are click listeners themselves don't take it over.
	 */
	class TitleBarClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btn_left) {
				onBackPressed();
				return;
			}
			switch (blockAction) {
			case SHARE:
				sharePopup.showWithAnimation(v);
				break;
			case TOPIC:
				openTopic();
				break;
			case BLOCK:
				onBlockUser();
				break;
			case UNBLOCK:
				onUnblockUser();
				break;
			default:
				menuPopup.showAsDropDown(v);
				break;
			}
		}
	}

	public void setTitleText(String title) {
		titleText.setText(title);
		titleText.setOnClickListener(null);
		titleText.setClickable(false);
		titleTag.setVisibility(View.GONE);
	}

	/** A title that, with the unfold tag beside it, opens something when tapped. */
	public void setClickableTitle(String title, View.OnClickListener l) {
		titleText.setText(title);
		titleText.setOnClickListener(l);
		titleTag.setOnClickListener(l);
		titleTag.setVisibility(View.VISIBLE);
	}

	public void setBackEnabled(boolean enabled) {
		backButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	public void setLeftButtonListener(View.OnClickListener l) {
		backButton.setOnClickListener(l);
	}

	public void resetLeftButtonListener() {
		backButton.setOnClickListener(titleBarListener);
	}

	public void setLeftButton(String text, int drawableRes, View.OnClickListener l) {
		leftText.setText(text);
		leftText.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableRes, 0);
		leftText.setOnClickListener(l);
		leftText.setVisibility(View.VISIBLE);
	}

	public void hideLeftButton() {
		leftText.setVisibility(View.GONE);
	}

	public void setRightButton(String text, View.OnClickListener l) {
		rightButton.setText(text);
		rightButton.setOnClickListener(l);
		rightButton.setVisibility(View.VISIBLE);
	}

	public void hideRightButton() {
		rightButton.setVisibility(View.GONE);
	}

	public void setSecondRightButton(String text, View.OnClickListener l) {
		secondRightButton.setText(text);
		secondRightButton.setOnClickListener(l);
		secondRightButton.setVisibility(View.VISIBLE);
	}

	public void hideSecondRightButton() {
		secondRightButton.setVisibility(View.GONE);
	}

	/** The right button runs the action; the share and room-menu popups are made on first use. */
	public void setBlockAction(BlockAction action) {
		blockAction = action;
		if (action == BlockAction.SHARE && sharePopup == null) {
			sharePopup = new SharePopup(this);
		} else if ((action == BlockAction.MORE || action == BlockAction.OFFLINE) && menuPopup == null) {
			menuPopup = new RoomMenuPopupWindow(this);
		}
		String[] labels = getResources().getStringArray(R.array.title_block_action);
		setRightButton(labels[action.ordinal()], titleBarListener);
	}

	public void setOnShareListener(SharePopup.OnShareListener l) {
		if (sharePopup == null) {
			sharePopup = new SharePopup(this);
		}
		sharePopup.setListener(l);
	}

	public void setOnMenuActionListener(RoomMenuPopupWindow.OnRoomMenuActionListener l) {
		if (menuPopup == null) {
			menuPopup = new RoomMenuPopupWindow(this);
		}
		menuPopup.setListener(l);
	}

	/** The TOPIC action; screens with a topic to open override it. */
	void openTopic() {
	}

	/** The BLOCK action; screens that block a user override it. */
	public void onBlockUser() {
	}

	/** The UNBLOCK action. */
	public void onUnblockUser() {
	}

	public void hideTitleBar() {
		titleBar.setVisibility(View.GONE);
		setContentTopMargin(0);
	}

	/** Lays the title bar over the content, so a header can show through a transparent bar. */
	public void initTitleBar() {
		setContentTopMargin(0);
	}

	void setContentTopMargin(int top) {
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) contentLayout.getLayoutParams();
		lp.topMargin = top;
		contentLayout.setLayoutParams(lp);
	}

	/** Fades the bar's background only; its buttons stay visible. */
	public void setTitleBarAlpha(float alpha) {
		titleBar.getBackground().mutate().setAlpha((int) (alpha * 255));
	}

	public int getTitleBarHeight() {
		return getResources().getDimensionPixelSize(R.dimen.title_bar_height);
	}

	public int getStatusBarHeight() {
		int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
	}

	public void showLoading() {
		loadingView.setVisibility(View.VISIBLE);
	}

	public void finishLoading() {
		loadingView.setVisibility(View.GONE);
	}

	/** Redraws the content, for screens whose state may have changed while another was open. */
	public void refreshViews() {
		contentLayout.invalidate();
	}

	public void hideSoftInput() {
		View focus = getCurrentFocus();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	public Dialog showConfirmDialog(int title, int message, int ok, int cancel,
			DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
		return showConfirmDialog(getString(title), getString(message), getString(ok), getString(cancel),
				okListener, cancelListener);
	}

	/** Returns null, showing nothing, once the screen is finishing. */
	public Dialog showConfirmDialog(String title, String message, String ok, String cancel,
			DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
		if (isFinishing()) {
			return null;
		}
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setPositiveButton(ok, okListener).setNegativeButton(cancel, cancelListener).create();
		dialog.show();
		registerDialog(dialog);
		return dialog;
	}

	/** A dialog with one button. */
	public void showAlertDialog(int title, int message, int button, DialogInterface.OnClickListener l) {
		if (!isFinishing()) {
			AlertDialog dialog = new AlertDialog.Builder(this).setTitle(title).setMessage(message)
					.setPositiveButton(button, l).create();
			dialog.show();
			registerDialog(dialog);
		}
	}

	/** Told when this account logs in elsewhere: on dismiss the user is sent to HotHall. */
	public void showOccupiedDialog() {
		if (!dialogShowing && !isFinishing()) {
			dialogShowing = true;
			AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.dialog_title_default)
					.setMessage(R.string.dialog_occupied_text).setPositiveButton(R.string.dialog_btn_know, null)
					.create();
			dialog.setOnDismissListener(new HotHallDismissListener(this));
			dialog.show();
			registerDialog(dialog);
		}
	}

	/** Keeps the dialog so that it is dismissed with the screen. */
	public void registerDialog(Dialog dialog) {
		dialogs.add(dialog);
	}

	@Override
	protected void onDestroy() {
		for (Dialog d : dialogs) {
			if (d.isShowing()) {
				d.dismiss();
			}
		}
		dialogs.clear();
		super.onDestroy();
	}
}
