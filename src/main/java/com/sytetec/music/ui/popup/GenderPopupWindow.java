/*
 * Popup dropping from the top that lets the user pick a gender filter from three buttons: male,
 * female or all. Each button carries an integer tag. A click stores that tag in gender,
 * re-highlights the buttons through updateSelection, tells the listener and closes the popup.
 * getGenderText turns the stored value into a label, with an empty string for the all case.
 */
package com.sytetec.music.ui.popup;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;

import com.sytetec.music.R;

public class GenderPopupWindow extends BasePopupWindow implements OnClickListener {

    OnGenderSelectListener listener;
    View contentView;
    Button maleButton, femaleButton,allButton;
    Activity activity;
    /**
     * Current filter, where 1 is male, 2 is female and anything else counts as all; it starts at
     * 0, so the all button is highlighted first.
     */
    int gender = 0;

    public GenderPopupWindow(Activity activity) {
        this.activity = activity;
        initView();
    }

    void initView() {
        contentView = LayoutInflater.from(activity).inflate(
                R.layout.view_gender, null);
        maleButton = (Button)contentView.findViewById(R.id.btn_male);
        femaleButton = (Button)contentView.findViewById(R.id.btn_female);
        allButton = (Button)contentView.findViewById(R.id.btn_all);
        // PopupWindow needs a non-null background drawable for outside touches to dismiss it on
        // older platform versions; this one draws nothing.
        setBackgroundDrawable(new BitmapDrawable(activity.getResources(), (Bitmap) null));
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        setAnimationStyle(R.style.AppPopWindow_AnimTop);

        setTouchable(true);
        setFocusable(true);
        setOutsideTouchable(true);
        setContentView(contentView);
        
        // tags: 1 = male, 2 = female, 0 = all
        maleButton.setTag(1);
        femaleButton.setTag(2);
        allButton.setTag(0);
        maleButton.setOnClickListener(this);
        femaleButton.setOnClickListener(this);
        allButton.setOnClickListener(this);
        updateSelection(gender);
    }

    /**
     * Exactly one button ends up selected. Any value other than 1 or 2, such as 0 or 5, falls
     * through to the all button.
     */
    public void updateSelection(int selectedGender) {
        if (selectedGender == 1) {
            maleButton.setSelected(true);
            femaleButton.setSelected(false);
            allButton.setSelected(false);
        } else if(selectedGender == 2) {
            maleButton.setSelected(false);
            femaleButton.setSelected(true);
            allButton.setSelected(false);
        }else {
            maleButton.setSelected(false);
            femaleButton.setSelected(false);
            allButton.setSelected(true);
        }
    }

    public void showAt(View parent, int x, int y) {
        showAtLocation(parent, Gravity.TOP, x, y);
    }

    public void setListener(OnGenderSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Returns an empty string when gender is 0 or any value other than 1 or 2.
     */
    public String getGenderText() {
    	String str = "";
    	switch(gender) {
    	case 1:
    		str = activity.getString(R.string.gender_filter_male);
    		break;
    	case 2:
    		str = activity.getString(R.string.gender_filter_female);
    		break;
    	default:
    		break;
    	}
    	return str;
    }

    @Override
    public void onClick(View v) {
        gender = (Integer) v.getTag();
        // The highlight is updated before the listener runs, so the buttons already show the new
        // choice when the listener is told.
        updateSelection(gender);
        if (listener != null && v.getTag() != null) {
            listener.onGenderSelected(gender);
        }
        // The popup closes after every click, whether or not a listener is set.
        dismiss();
    }

    public interface OnGenderSelectListener {
        void onGenderSelected(int type);
    }
}
