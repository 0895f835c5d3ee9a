/*
 * Reward popup with a title set from a resource and a coin message in which setCoins colours the
 * number gold. The done button closes it, and CheckinCallback shows it after a check-in succeeds.
 */
package com.sytetec.music.ui.popup2;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sytetec.music.R;

public class TaskDoneDialog extends BaseDialog implements View.OnClickListener {
    TextView titleView, contentView;
    Button doneButton;

    public TaskDoneDialog(Context context) {
        super(context, R.style.AppDialog_Custom);
        super.setContentView(R.layout.view_task_done);
        
        titleView  = (TextView) findViewById(R.id.tv_title);
        contentView = (TextView) findViewById(R.id.tv_text);
        doneButton = (Button) findViewById(R.id.btn_done);
        doneButton.setOnClickListener(this);
    }

    /**
     * Takes a string resource id, not literal text.
     */
    public void setTitleRes(int resId) {
        titleView.setText(resId);
    }

    public void setCoins(int coins) {
        // The coin count is coloured gold, the surrounding text white
        SpannableString str = new SpannableString(getContext().getString(R.string.dialog_task_done_tips, coins));
        str.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.white)), 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        str.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.text_gold_second)), 7, String.valueOf(coins).length() + 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        str.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.white)), String.valueOf(coins).length() + 7, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentView.setText(str);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_done:
            dismiss();
            break;
        }
    }
}
