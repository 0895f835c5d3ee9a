/*
 * Menu for a room with four actions: share, report, room info and stop live. Each click closes the
 * menu first, then forwards the action to the OnRoomMenuActionListener by view id, and does
 * nothing more when no listener is set. The host can hide the report and stop-live rows with the
 * two visibility setters. The width is ScreenAdapter's scaling of 220, while the height wraps the
 * content.
 */
package com.sytetec.music.ui.popup;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytetec.music.R;
import com.sytetec.music.api.ScreenAdapter;

public class RoomMenuPopupWindow extends BasePopupWindow implements OnClickListener {
    Activity activity;
    private View contentView;
    private TextView shareText;
    private TextView reportText;
    private TextView infoText;
    private TextView stopLiveText;
    private LinearLayout reportLayout;
    private LinearLayout stopLiveLayout;
    /**
     * Optional; every dispatch in onClick checks it for null.
     */
    private OnRoomMenuActionListener listener;

    public RoomMenuPopupWindow(Activity activity) {
        this.activity = activity;
        initView();
    }

    private void initView() {
        contentView = LayoutInflater.from(activity).inflate(
                R.layout.view_room_submenu, null);
        stopLiveLayout = (LinearLayout)contentView.findViewById(
                R.id.layout_room_stoplive);
        reportLayout = (LinearLayout)contentView.findViewById(
                R.id.layout_room_report);
        shareText = (TextView)contentView.findViewById(R.id.btn_room_share);
        reportText = (TextView)contentView.findViewById(R.id.btn_room_report);
        infoText = (TextView)contentView.findViewById(R.id.btn_room_info);
        stopLiveText = (TextView)contentView.findViewById(R.id.btn_room_stoplive);

        setBackgroundDrawable(new BitmapDrawable(activity.getResources(), (Bitmap)null));
        setTouchable(true);
        setFocusable(true);
        setOutsideTouchable(true);
        setContentView(contentView);
        // The width comes from ScreenAdapter.scale applied to 220 rather than from the content or
        // the parent.
        setWidth(ScreenAdapter.getInstance().scale(220));
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);

        // The click listeners sit on the text views, not on the row layouts, so onClick matches
        // the btn_ ids rather than the layout ids.
        infoText.setOnClickListener(this);
        reportText.setOnClickListener(this);
        shareText.setOnClickListener(this);
        stopLiveText.setOnClickListener(this);
    }

    public void setListener(OnRoomMenuActionListener listener) {
        this.listener = listener;
    }

    /**
     * GONE rather than INVISIBLE, so a hidden row takes no space and the menu becomes shorter.
     */
    public void setStopLiveVisible(boolean b) {
        if (b) {
            stopLiveLayout.setVisibility(View.VISIBLE);
        } else {
            stopLiveLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The report row follows the same rule, so hiding it also removes its space.
     */
    public void setReportVisible(boolean b) {
        if (b) {
            reportLayout.setVisibility(View.VISIBLE);
        } else {
            reportLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Dismissing before dispatch closes the menu even when no listener is set or the id
        // matches none of the four actions.
        dismiss();
        if(v.getId() == R.id.btn_room_share) {
            if (listener != null) {
                listener.onShare();
            }
        } else if(v.getId() == R.id.btn_room_report) {
            if (listener != null) {
                listener.onReport();
            }
        } else if (v.getId() == R.id.btn_room_info) {
            if (listener != null) {
                listener.onInfo();
            }
        } else if (v.getId() == R.id.btn_room_stoplive) {
            if (listener != null) {
                listener.onStopLive();
            }
        }
    }

    public interface OnRoomMenuActionListener {
        public void onShare();
        public void onReport();
        public void onStopLive();
        public void onInfo();
    }
}
