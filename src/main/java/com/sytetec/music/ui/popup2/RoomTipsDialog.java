/*
 * Two-button prompt with a fixed title, text and button styling. The white left button calls
 * Listener.onGiveUp, the red right button adds no action of its own, and either button closes the
 * popup. WaitMicDialog uses the same layout with the button colours swapped.
 */
package com.sytetec.music.ui.popup2;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sytetec.music.R;

public class RoomTipsDialog extends BaseDialog implements View.OnClickListener {
    Context context;
    TextView titleView, contentView;
    Button leftButton, rightButton;
    Listener listener;
    public RoomTipsDialog(Context context) {
        super(context, R.style.AppDialog_Custom);
        this.context = context;
        super.setContentView(R.layout.view_room_tips_dialog);

        titleView = (TextView) findViewById(R.id.tv_dialog_title);
        contentView = (TextView) findViewById(R.id.tv_dialog_content);
        leftButton = (Button) findViewById(R.id.btn_dialog_left);
        rightButton  =(Button) findViewById(R.id.btn_dialog_right);

        // All texts and colours are set in code here, replacing whatever the layout defines.
        titleView.setText(context.getString(R.string.dialog_room_connect_line));
        contentView.setText(context.getString(R.string.dialog_room_connect_tips));
        leftButton.setText(context.getString(R.string.dialog_room_btn_give_up));
        leftButton.setBackgroundResource(R.drawable.btn_room_dialog_white);
        leftButton.setTextColor(context.getResources().getColor(R.color.text_black_nine));
        rightButton.setText(context.getString(R.string.dialog_room_btn_connected));
        rightButton.setBackgroundResource(R.drawable.btn_room_dialog_red);
        rightButton.setTextColor(context.getResources().getColor(R.color.text_white_first));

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
                listener.onGiveUp();
            }
            break;
        case R.id.btn_dialog_right:
            break;
        }
        // Placed after the switch, so a click on either button closes the popup.
        dismiss();
    }
    public interface Listener {
        public void onGiveUp();
    }
}
