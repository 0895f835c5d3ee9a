/*
 * Small popup listing the gift quantity presets held by GiftGradeCache, each row showing a number
 * and its name. It belongs to a PresentPopupWindow. Choosing a row passes the number back through
 * setGiftCount, and every dismissal resets that window's arrow through setArrowNormal. The presets
 * are read when the popup is built, and again on show if they were not yet available.
 */
package com.sytetec.music.ui.popup;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytetec.music.R;
import com.sytetec.music.api.GiftGradeCache;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftCountPopupWindow extends BasePopupWindow implements OnClickListener {

    /**
     * Last chosen quantity; it stays at 1 until a row is clicked.
     */
    int selectedCount = 1;
    Handler handler = new Handler(Looper.getMainLooper());
    Activity activity;
    PresentPopupWindow presentPopup;
    View contentView;
    ViewGroup countContainer;
    /**
     * Stays null until renderGifts runs; showAtLocation uses this to decide whether to try loading
     * again.
     */
    JSONArray giftArray;

    public GiftCountPopupWindow(Activity activity, PresentPopupWindow presentPopup) {
        this.activity = activity;
        this.presentPopup = presentPopup;
        initView();
    }

    /**
     * Does nothing when the cache has no list yet, which leaves giftArray null.
     */
    private void loadGiftCounts() {
        JSONArray list = GiftGradeCache.getInstance().getPresentGroupList();
        if (list != null) {
            renderGifts(list);
        }
    }
    
    void initView() {
        contentView = LayoutInflater.from(activity).inflate(R.layout.view_present_count, null);
        countContainer = (ViewGroup) contentView.findViewById(R.id.layout_group_parent);

        setBackgroundDrawable(new BitmapDrawable(activity.getResources(), (Bitmap)null));
        setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);

        setTouchable(true);
        setFocusable(true);
        setOutsideTouchable(true);
        setContentView(contentView);

        loadGiftCounts();
    }

    void renderGifts(JSONArray array) {
        giftArray = array;
        // Old rows are cleared first, so rendering a second time does not duplicate them.
        countContainer.removeAllViews();
        for (int i = 0; i < array.length(); i ++) {
            try {
                JSONObject grade = array.getJSONObject(i);
                View view = LayoutInflater.from(activity).inflate(R.layout.item_present_group, null);
                TextView numberTextView = (TextView) view.findViewById(R.id.tv_num);
                TextView tagTextView = (TextView) view.findViewById(R.id.tv_tag);
                // The number is stored as the row's tag, and onClick parses it back. For an entry
                // with number 99, the row shows 99 and clicking it sets the count to 99.
                int giftNum = grade.getInt("number");
                numberTextView.setText(String.valueOf(giftNum));
                tagTextView.setText(grade.getString("name"));
                view.setTag(giftNum);
                view.setOnClickListener(this);
                countContainer.addView(view);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void dismiss() {
        // Overridden so that outside touches and row clicks both put the parent's arrow back to
        // its normal state.
        super.dismiss();
        presentPopup.setArrowNormal();
    }

    @Override
    public void onClick(View v) {
        dismiss();
        // The popup is already dismissed here; setGiftCount then updates the parent's count label
        // and the quantity used for the next send.
        if (v.getTag() != null) {
            selectedCount = Integer.parseInt(v.getTag().toString());
            presentPopup.setGiftCount(selectedCount);
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // Reloads only when nothing was rendered at construction. Once giftArray is set, later
        // shows reuse the existing rows.
        if (giftArray == null) {
            loadGiftCounts();
        }
    }
}
