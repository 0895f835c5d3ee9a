/*
 * Confirmation popup with a count line, a checkbox, and cancel and start buttons. Start passes the
 * checkbox state to the registered Listener and then closes the popup; cancel only closes it.
 */
package com.sytetec.music.ui.popup2;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sytetec.music.R;

public class RoomConfirmDialog extends BaseDialog implements View.OnClickListener {
    Context context;
    CheckBox checkBox;
    TextView countView;
    Button cancelButton, startButton;
    private Listener listener;

    public RoomConfirmDialog(Context context) {
        super(context, R.style.AppDialog_Custom);
        this.context = context;
        super.setContentView(R.layout.view_room_dialog);

        checkBox = (CheckBox) findViewById(R.id.item_dialog_check);
        cancelButton = (Button) findViewById(R.id.btn_dialog_cancel);
        startButton = (Button) findViewById(R.id.btn_dialog_start);
        countView = (TextView) findViewById(R.id.tv_dialog_count);
        // Shows 0 until setCount supplies the real value.
        countView.setText(context.getString(R.string.dialog_room_tips_count, 0));
        cancelButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
    }
    public void setCount(int count) {
        if (countView != null) {
            countView.setText(context.getString(R.string.dialog_room_tips_count, count));
        }
        // A count of zero or less disables the checkbox. A later positive count does not enable it
        // again, and its checked state is left as it is.
        if (count <= 0) {
            if (checkBox != null) {
                checkBox.setEnabled(false);
            }
        }
    }
    public void setListener(Listener listener) {
        this.listener = listener;
    }
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_dialog_cancel)
            dismiss();
        else if (v.getId() == R.id.btn_dialog_start) {
            // The listener is optional; without one, start only closes the popup.
            if (listener != null) {
                listener.onConfirm(checkBox.isChecked());
            }
            dismiss();
        }
    }
    public interface Listener {
        /**
         * Receives the checkbox state at the moment start was pressed.
         */
        public void onConfirm(boolean use_bian);
    }
}
