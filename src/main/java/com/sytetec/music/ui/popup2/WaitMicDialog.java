/*
 * Two-button prompt on the same layout as RoomTipsDialog, with the left button styled red and the
 * right one white. The left button calls Listener.onCancelMic, the right one adds no action of its
 * own, and either button closes the popup.
 */
package com.sytetec.music.ui.popup2;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sytetec.music.R;

public class WaitMicDialog extends BaseDialog implements View.OnClickListener {
    Context context;
    TextView titleView, contentView;
    Button leftButton, rightButton;
    Listener listener;
    public WaitMicDialog(Context context) {
        super(context, R.style.AppDialog_Custom);
        this.context = context;
        // Uses the same layout and view ids as RoomTipsDialog; only the texts and button colours
        // differ.
        super.setContentView(R.layout.view_room_tips_dialog);

        titleView = (TextView) findViewById(R.id.tv_dialog_title);
        contentView = (TextView) findViewById(R.id.tv_dialog_content);
        leftButton = (Button) findViewById(R.id.btn_dialog_left);
        rightButton  =(Button) findViewById(R.id.btn_dialog_right);

        titleView.setText(context.getString(R.string.dialog_room_cancel_wait_mic));
        contentView.setText(context.getString(R.string.dialog_room_wait_mic_tips));
        leftButton.setText(context.getString(R.string.dialog_room_btn_cancle_mic));
        leftButton.setBackgroundResource(R.drawable.btn_room_dialog_red);
        leftButton.setTextColor(context.getResources().getColor(R.color.text_white_first));
        rightButton.setText(context.getString(R.string.dialog_room_btn_wait));
        rightButton.setBackgroundResource(R.drawable.btn_room_dialog_white);
        rightButton.setTextColor(context.getResources().getColor(R.color.text_black_nine));

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }
    public void setListener(Listener listener) {
        this.listener = listener;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_dialog_left:
            // A null listener means the left button only closes the popup.
            if (listener != null) {
                listener.onCancelMic();
            }
            break;
        case R.id.btn_dialog_right:
            break;

        }
        // Runs after either branch, so the right button's only effect is to close the popup.
        dismiss();
    }
    public interface Listener {
        public void onCancelMic();
    }
}
