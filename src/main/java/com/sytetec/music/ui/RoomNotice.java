/*
 * Edits a room notice of at most 140 characters and shows a live "length/140" counter. The
 * starting text, room id and status come from intent extras on the first resume. Saving unchanged
 * text just closes the screen. With status 0 the new text is broadcast back to the caller;
 * otherwise it is sent to the server with updateRoomSetting and RoomNoticeCallback.
 */
package com.sytetec.music.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytetec.music.R;
import com.sytetec.music.api.ApiClient;
import com.sytetec.music.ui.dialog.LoadingDialog;
import com.sytetec.tools.rest.RestCallback;

public class RoomNotice extends BaseActivity implements TextWatcher, View.OnClickListener {
    boolean loaded;
    EditText editText;
    ImageView clearButton;
    TextView countView;
    /**
     * One limit feeds both the input filter and the counter, so they cannot disagree.
     */
    int maxLength = 140;
    String roomId;
    String originalNotice;
    /**
     * Read from the "status" extra, defaulting to 0; 0 returns the text locally, any other value
     * saves it remotely.
     */
    int status;// 0 创建 1 编辑

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_notice);
        editText = (EditText) this.findViewById(R.id.ed_input);
        clearButton = (ImageView) this.findViewById(R.id.iv_clear);
        countView = (TextView) this.findViewById(R.id.tv_max);
        // LengthFilter also cuts pasted text at 140 characters.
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
            setTitleText(getString(R.string.title_room_notice));
            setBackEnabled(true);
            setRightButton(getString(R.string.btn_save), this);
            Intent intent = getIntent();
            roomId = intent.getStringExtra("id");
            originalNotice = intent.getStringExtra("notice");
            status = intent.getIntExtra("status", 0);
            // setText fires onTextChanged, which sets the counter for the starting text.
            editText.setText(originalNotice);
            // Puts the cursor after the existing text; a missing "notice" extra would make
            // length() fail, so callers must pass one.
            editText.setSelection(originalNotice.length());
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
        // Uses the full current text rather than the callback's counts, so edits in the middle are
        // counted correctly; for example 25 characters shows "25/140".
        updateCount(editText.getText().toString().length());
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    void saveNoticeRemote(String notice) {
        LoadingDialog.show(this, R.string.room_edit_notice_task);
        // The null casts select the overload; only the notice argument is set and the other
        // settings are passed as null.
        ApiClient.getInstance().updateRoomSetting(roomId, (String) null, notice, (String) null,
                (RestCallback.OnResponseCallback) new RoomNoticeCallback(this, notice));
    }

    void returnNotice(String title) {
        // The caller must listen for this action and read the "notice" extra.
        Intent intent = new Intent("com.sytetec.music.action.roomeditnotice");
        intent.putExtra("notice", title);
        this.sendBroadcast(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_right:
                String notice = editText.getText().toString();
                // An empty notice is accepted and saved like any other change.
                if (originalNotice.equals(notice)) {
                    finish();
                } else {
                    if (status == 0) {
                        returnNotice(notice);
                    } else {
                        saveNoticeRemote(notice);
                    }
                }
                break;
            case R.id.iv_clear:
                // Clearing fires onTextChanged, so the counter drops to "0/140".
                editText.setText("");
                break;
            default:
                break;
        }

    }
}
