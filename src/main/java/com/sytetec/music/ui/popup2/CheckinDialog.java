/*
 * Check-in popup that shows a coloured tips line built from server stats, plus a check-in button.
 * Pressing the button shows a loading indicator, registers a CheckinShareCallback with
 * ShareManager, starts a share and closes the popup. When the share result arrives, the check-in
 * request is sent with the callback field, and CheckinCallback handles the reply. Every dismissal
 * saves the check-in date through CheckinDismissListener.
 */
package com.sytetec.music.ui.popup2;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sytetec.music.R;
import com.sytetec.music.api.ShareManager;
import com.sytetec.music.ui.dialog.LoadingDialog;
import com.sytetec.tools.rest.RestCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckinDialog extends BaseDialog implements View.OnClickListener {
    Context context;
    TextView tipsView;
    Button checkinButton;

    /**
     * Created along with the dialog, so CheckinShareCallback can pass this same instance to
     * ApiManager after the popup has closed.
     */
    RestCallback.OnResponseCallback<JSONObject> callback = new CheckinCallback(this);
    public CheckinDialog(Context context) {
        super(context, R.style.AppDialog_Custom);
        this.context = context;
        super.setContentView(R.layout.view_checkin);

        tipsView  = (TextView) findViewById(R.id.tv_text);
        checkinButton = (Button) findViewById(R.id.btn_checkin);
        checkinButton.setOnClickListener(this);
        setOnDismissListener(new CheckinDismissListener(this));
        setCanceledOnTouchOutside(false);
    }

    /**
     * days and gold_coins are read as ints and rank as a fraction, so a rank of 0.37 becomes a
     * rate of 37, shown as "37%". A missing key throws before any text is set, and null data
     * leaves the view unchanged.
     */
    public void showTips(JSONObject data) {
        if (data != null) {
            try {
                int days = data.getInt("days");
                int cost = data.getInt("gold_coins");
                int rate = (int) (data.getDouble("rank") * 100);
                // Numbers in the tips text are coloured gold, the surrounding text white
                SpannableString str = new SpannableString(getContext().getString(R.string.dialog_checkin_tips, days, cost, rate + "%"));
                // The span offsets assume the formatted text puts days at index 6, then 5 fixed
                // characters, cost, 7 fixed characters and rate. For example, days 12, cost 50 and
                // rate 37 give gold spans at 6–8, 13–15 and 22–25.
                str.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.white)), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                str.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.text_gold_second)), 6, String.valueOf(days).length() + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                str.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.white)), String.valueOf(days).length() + 6, String.valueOf(days).length() + 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                str.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.text_gold_second)), String.valueOf(days).length() + 11, String.valueOf(days).length() + String.valueOf(cost).length() + 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                str.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.white)), String.valueOf(days).length() + String.valueOf(cost).length() + 11, String.valueOf(days).length() + String.valueOf(cost).length() + 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The end offset of +19 is one past the rate digits, so the appended "%" is
                // coloured gold too.
                str.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.text_gold_second)), String.valueOf(days).length() + String.valueOf(cost).length() + 18, String.valueOf(days).length() + String.valueOf(cost).length() + String.valueOf(rate).length() + 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                str.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.white)), String.valueOf(days).length() + String.valueOf(cost).length() + String.valueOf(rate).length() + 19, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tipsView.setText(str);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_checkin:
            // The loading indicator stays up after the popup closes, until a share or check-in
            // callback closes it. The context is cast to Activity, so this dialog must be created
            // with an Activity.
            LoadingDialog.show((Activity) context, R.string.checkin_task);
            ShareManager.getInstance().setListener(new CheckinShareCallback(this));
            try {
                ShareManager.getInstance().shareWechatMomentDonate();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs even when starting the share throws, so the check-in date is saved either way.
            dismiss();
            break;
        }
    }
}
