/*
 * Renames a room, with a 14-character limit and a live counter. The original title, room id and
 * status come from intent extras on the first resume; status 0 hides the rename tips. Saving
 * rejects empty text, closes on unchanged text, broadcasts the new name back when status is 0, and
 * otherwise shows a confirm dialog before any server rename. renameOnServer sends the title
 * through updateRoomSetting with RoomRenameCallback.
 */
package com.sytetec.music.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sytetec.music.R;
import com.sytetec.music.api.ApiClient;
import com.sytetec.music.ui.dialog.LoadingDialog;
import com.sytetec.music.ui.toast.CustomToast;
import com.sytetec.tools.rest.RestCallback;

public class RoomRename extends BaseActivity implements TextWatcher, View.OnClickListener {
    boolean loaded;
    EditText editText;
    ImageView clearButton;
    TextView countView;
    /**
     * Shared by the input filter and the counter, so the display reads "n/14".
     */
    int maxLength = 14;
    String roomId;
    String originalTitle;
    TextView tipsView;
    /**
     * Taken from the "status" extra, defaulting to 0; it decides whether the tips show and whether
     * saving is local or goes through confirmation.
     */
    int status;// 0 创建 1 编辑

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_rename);
        editText = (EditText) this.findViewById(R.id.ed_title);
        clearButton = (ImageView) this.findViewById(R.id.iv_clear);
        countView = (TextView) this.findViewById(R.id.tv_max);
        tipsView = (TextView) this.findViewById(R.id.tv_rename_tips);
        InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(maxLength);
        editText.setFilters(new InputFilter[] {
            lengthFilter
        });
        editText.addTextChangedListener(this);
        clearButton.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!loaded) {
            loaded = true;
            setTitleText(getString(R.string.title_room_rename));
            setBackEnabled(true);
            setRightButton(getString(R.string.btn_save), this);
            Intent intent = getIntent();
            roomId = intent.getStringExtra("id");
            originalTitle = intent.getStringExtra("title");
            status = intent.getIntExtra("status", 0);
            // The tips line is shown only when status is not 0.
            if (status == 0) {
                tipsView.setVisibility(View.GONE);
            } else {
                tipsView.setVisibility(View.VISIBLE);
            }
            editText.setText(originalTitle);
            // A missing "title" extra would make length() fail, so callers must always pass a
            // title.
            editText.setSelection(originalTitle.length());
        }
    }

    void updateCount(int length) {
        countView.setText(length + "/" + maxLength);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Counts the whole current text; setText in onResume fires this too, so the counter starts
        // correct.
        updateCount(editText.getText().toString().length());
    }

    void showRenameTipsDialog() {
        // The positive button runs RoomRenameVipClick; the negative button has no listener.
        showConfirmDialog(R.string.dialog_title_default,
                R.string.dialog_room_edit_rename_tips, R.string.dialog_btn_getmoney,
                R.string.dialog_btn_no, new RoomRenameVipClick(this),
                null);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    void confirmRename(String title) {
        showConfirmDialog(R.string.dialog_title_default,
                R.string.dialog_room_rename_tips, R.string.dialog_btn_sure,
                R.string.dialog_btn_cancel, new RoomRenameConfirmClick(this, title), null);
    }

    void renameOnServer(String title) {
        LoadingDialog.show(this, R.string.room_edit_rename_task);
        // The title goes in the name position; the other settings are null, and the casts pick the
        // overload.
        ApiClient.getInstance().updateRoomSetting(roomId, title, (String) null, (String) null,
                (RestCallback.OnResponseCallback) new RoomRenameCallback(this, title));
    }

    void returnRename(String title) {
        // The caller reads the new name from the "name" extra of this action.
        Intent intent = new Intent("com.sytetec.music.action.roomeditrename");
        intent.putExtra("name", title);
        this.sendBroadcast(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_right:
                String title = editText.getText().toString();
                // TextUtils.isEmpty rejects only zero-length text, so a title of spaces passes
                // this check.
                if (TextUtils.isEmpty(title)) {
                    CustomToast.createToast(this, R.string.room_rename_empty,
                            Toast.LENGTH_SHORT).show();
                } else if (originalTitle.equals(title)) {
                    finish();
                } else {
                    // Status 0 returns the name without a dialog; other statuses must pass through
                    // confirmRename first.
                    if (status == 0) {
                        returnRename(title);
                    } else {
                        confirmRename(title);
                    }
                }
                break;
            case R.id.iv_clear:
                // Clearing fires onTextChanged and resets the counter to "0/14".
                editText.setText("");
                break;
            default:
                break;
        }

    }
}
