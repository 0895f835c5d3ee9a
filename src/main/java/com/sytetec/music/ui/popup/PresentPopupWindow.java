/*
 * Bottom sheet for choosing and sending a gift: a paged set of gifts from GiftGradeCache, the
 * user's balance, a quantity selector, and links to the top-up and VIP screens. The send button
 * picks a path by receiverInfo. With a receiver set, the gift goes over RoomManager and
 * GiftSendWsCallback handles the reply; otherwise ApiClient sends it and GiftSendCallback handles
 * it. Both callbacks read giftCount, moneyText, activity and the listeners from this object, and
 * the REST path ends in showGiftDialog. The quantity comes from a companion GiftCountPopupWindow,
 * which writes back through setGiftCount and setArrowNormal; showAt stores the anchorView that the
 * selector is placed against.
 */
package com.sytetec.music.ui.popup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytetec.music.R;
import com.sytetec.music.adapter.ProductPagerAdapter;
import com.sytetec.music.api.ApiClient;
import com.sytetec.music.api.EventTracker;
import com.sytetec.music.api.GiftGradeCache;
import com.sytetec.music.api.RoomManager;
import com.sytetec.music.api.ScreenAdapter;
import com.sytetec.music.api.UriRouter;
import com.sytetec.music.api.UserManager;
import com.sytetec.music.ui.Login;
import com.sytetec.music.ui.PayMoney;
import com.sytetec.music.ui.Vip;
import com.sytetec.music.ui.dialog.LoadingDialog;
import com.sytetec.utils.image.ImageUtil;
import com.sytetec.widget.viewpagerindicator.CirclePageIndicator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PresentPopupWindow extends BasePopupWindow implements OnClickListener {

    /**
     * Target details set by the host. Which of them are non-null decides the send path, the ids
     * sent and the VIP screen argument.
     */
    JSONObject ownerInfo, promoterInfo, receiverInfo;
    View anchorView;
    /**
     * Main-thread handler that GiftImageCallback uses to delay the gift dialog's dismissal.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    Activity activity;
    OnGiftSentListener listener;
    OnGiftSentDetailListener detailListener;
    View contentView, payLayout, vipLayout, giftCountLayout;
    ViewPager viewPager;
    TextView moneyText, countText;
    Button sendButton;
    ImageView arrowImage;
    CirclePageIndicator pageIndicator;
    ProductPagerAdapter giftAdapter;
    GiftCountPopupWindow giftCountPopup;
    JSONArray giftArray;
    /**
     * Quantity per send; it stays at 1 until a row in the count popup is chosen, and both
     * callbacks multiply the gift cost by it.
     */
    int giftCount = 1;

    public PresentPopupWindow(Activity activity) {
        this.activity = activity;
        // The count popup is built before initView; its construction reads only its own views and
        // the cache, never this window's views.
        giftCountPopup = new GiftCountPopupWindow(this.activity, this);
        initView();
    }

    private void loadGifts(JSONArray array) {
        giftArray = array;
        giftAdapter.setProducts(array);
        // Setting the offscreen limit to the adapter's page count keeps every page built once it
        // has been created.
        viewPager.setOffscreenPageLimit(giftAdapter.getCount());
    }

    /**
     * Leaves the pager empty when the cache has no list, and nothing in this class loads it again
     * later.
     */
    private void loadGiftCache() {
        JSONArray array = GiftGradeCache.getInstance().getPresentList();
        if (array != null) {
            loadGifts(array);
        }
    }

    void initView() {
        contentView = LayoutInflater.from(activity).inflate(R.layout.view_present, null);
        viewPager = (ViewPager)contentView.findViewById(R.id.viewpager);
        payLayout = contentView.findViewById(R.id.layout_pay);
        vipLayout = contentView.findViewById(R.id.layout_vip);
        moneyText = (TextView)contentView.findViewById(R.id.tv_money);
        sendButton = (Button)contentView.findViewById(R.id.btn_send);
        giftCountLayout = contentView.findViewById(R.id.layout_gift_count);
        countText = (TextView)contentView.findViewById(R.id.tv_count);
        arrowImage = (ImageView)contentView.findViewById(R.id.iv_arrow_control);
        pageIndicator = (CirclePageIndicator)contentView.findViewById(R.id.pageindicator);
        giftAdapter = new ProductPagerAdapter(activity);
        viewPager.setAdapter(giftAdapter);
        pageIndicator.setViewPager(viewPager);

        setBackgroundDrawable(new BitmapDrawable(activity.getResources(), (Bitmap)null));
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        setAnimationStyle(R.style.AppPopWindow_AnimBottomFast);

        setTouchable(true);
        setFocusable(true);
        setOutsideTouchable(true);
        setContentView(contentView);

        payLayout.setOnClickListener(this);
        vipLayout.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        giftCountLayout.setOnClickListener(this);

        // Runs last because loadGifts needs giftAdapter and viewPager from above.
        loadGiftCache();
    }

    /**
     * Called by GiftCountPopupWindow after a row click, which keeps the label and the count sent
     * with the next gift in step.
     */
    void setGiftCount(int numberOfGifts) {
        this.giftCount = numberOfGifts;
        countText.setText(String.valueOf(numberOfGifts));
    }

    /**
     * Logged-out users are routed to Login instead of seeing the sheet. On each show the balance
     * is refreshed from UserManager, and the parent becomes the anchor for the count popup.
     */
    public void showAt(View parent) {
        if (UserManager.getInstance().isLoggedIn()) {
            anchorView = parent;
            moneyText.setText(UserManager.getInstance().getScore());
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        } else {
            UriRouter.getInstance().startActivity(activity, new Intent(activity, Login.class));
        }
    }

    public void setListener(OnGiftSentListener listener) {
        this.listener = listener;
    }

    public void setDetailListener(OnGiftSentDetailListener listener) {
        this.detailListener = listener;
    }

    public void setOwner(JSONObject ownerInfo) {
        this.ownerInfo = ownerInfo;
    }

    /**
     * Builds a dialog holding a square image view as wide as the screen, then loads the gift
     * picture into it through GiftImageCallback, which animates the image and schedules the
     * dismissal. Nothing happens when giftInfo is null or has no picture field.
     */
    void showGiftDialog(final JSONObject giftInfo, final JSONObject messageInfo, final JSONObject sessionInfo) {
        if (giftInfo != null) {
            try {
                String url = giftInfo.getString("picture");
                Dialog dialog = new AlertDialog.Builder(activity).create();
                ImageView imageView = new ImageView(activity);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        ScreenAdapter.getInstance().getScreenWidth(),
                        ScreenAdapter.getInstance().getScreenWidth());
                imageView.setLayoutParams(params);
                ImageUtil.get(activity).getImageBitmap(url, new GiftImageCallback(this, imageView, giftInfo, messageInfo, sessionInfo, dialog));
                // Outside taps do not close the dialog; the scheduled task dismisses it.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                // The content is set after show so that AlertDialog's own layout, installed when
                // it is first shown, does not replace the image view.
                dialog.setContentView(imageView, params);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    void setArrowSelected() {
        arrowImage.setSelected(true);
    }

    public void setPromoter(JSONObject promoterInfo) {
        this.promoterInfo = promoterInfo;
    }

    void setArrowNormal() {
        arrowImage.setSelected(false);
    }

    public void setReceiver(JSONObject receiverInfo) {
        this.receiverInfo = receiverInfo;
    }

    /**
     * The owner id takes precedence. Only when there is no owner is the promoter used, and it
     * supplies its own id plus its user's id as the owner. With neither set, both ids go out as
     * null.
     */
    void sendGiftRest(JSONObject giftInfo) {
        LoadingDialog.show(activity, R.string.send_gift_task);
        String ownerId = null, promotorId = null;
        if (ownerInfo != null) {
            try {
                ownerId = ownerInfo.getString("id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (promoterInfo != null) {
            try {
                promotorId = promoterInfo.getString("id");
                ownerId = promoterInfo.getJSONObject("user").getString("id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            ApiClient.getInstance().presentGift(ownerId, promotorId, giftInfo.getString("id"),
                    giftCount, new GiftSendCallback(this, giftInfo));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs receiverInfo, which onClick checks before it chooses this path.
     */
    void sendGiftWs(JSONObject giftInfo) {
        LoadingDialog.show(activity, R.string.send_gift_task);
        try {
            RoomManager.getInstance().sendMediaMessage(receiverInfo.getString("id"),
                    giftInfo.getString("id"), giftCount, new GiftSendWsCallback(this, giftInfo));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.btn_send:
            // A send of 10 or more is also reported to EventTracker; for example, 9 is not tracked
            // but 10 is.
            if (giftCount >= 10) {
                EventTracker.getInstance().trackRoomMusicNumber(giftCount);
            }
            if (receiverInfo != null) {
                sendGiftWs(giftAdapter.getSelectedProduct());
            } else {
                sendGiftRest(giftAdapter.getSelectedProduct());
            }
            break;
        case R.id.layout_pay:
            UriRouter.getInstance().startActivity(activity, new Intent(activity, PayMoney.class));
            break;
        case R.id.layout_vip:
            // promotorId comes from the first non-null of the owner, the promoter's user and the
            // receiver. With none set, the screen opens without it, and a JSON error is logged but
            // the screen still opens.
            Intent intent = new Intent(activity, Vip.class);
            try {
                if (ownerInfo != null) {
                    intent.putExtra("promotorId", ownerInfo.getString("id"));
                } else if (promoterInfo != null) {
                    intent.putExtra("promotorId", promoterInfo.getJSONObject("user").getString("id"));
                } else if (receiverInfo != null) {
                    intent.putExtra("promotorId", receiverInfo.getString("id"));
				}
            } catch (Exception e) {
                e.printStackTrace();
            }
            UriRouter.getInstance().startActivity(activity, intent);
            break;
        case R.id.layout_gift_count:
            // GiftCountPopupWindow.dismiss resets this, so the arrow shows as selected only while
            // the count popup is open.
            setArrowSelected();
            // Placed at the bottom-left of the anchor and offset from the bottom by this row's
            // height plus its bottom padding; for example, a 48 px row with 6 px padding gives 54.
            giftCountPopup.showAtLocation(anchorView, Gravity.BOTTOM | Gravity.LEFT,
                    0, v.getHeight() + v.getPaddingBottom());
            break;
        }
    }

    public interface OnGiftSentListener {
    	public void onGiftSent(JSONObject giftInfo, JSONObject result);
    }

    public interface OnGiftSentDetailListener {
    	public void onGiftSentDetail(JSONObject giftInfo, JSONObject messageInfo, JSONObject sessionInfo);
    }
}
