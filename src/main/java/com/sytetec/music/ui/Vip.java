/*
 * Activity that lists VIP plans and starts a purchase. onCreate builds the list with a header
 * showing the current user's name, VIP status and avatar, wires the adapter's buy clicks to
 * selectListener, and reads an optional promotorId extra. The first onResume sets the title and
 * loads the plans; later resumes skip this because initialized stays true. buyPlan shows a loading
 * dialog and sends the plan id and promotorId to the purchase API.
 */
package com.sytetec.music.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sytetec.music.R;
import com.sytetec.music.adapter.VipListAdapter;
import com.sytetec.music.api.ApiClient;
import com.sytetec.music.api.EventTracker;
import com.sytetec.music.api.UserManager;
import com.sytetec.music.common.Logger;
import com.sytetec.music.ui.dialog.LoadingDialog;
import com.sytetec.utils.image.ImageUtil;
import com.sytetec.widget.simplepullview.SimplePullView;
import com.sytetec.widget.viptextview.VipTextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Vip extends BaseActivity {
    ListView listView;
    SimplePullView pullView;
    HeaderView headerView;
    JSONArray plans;
    VipListAdapter adapter;
    /**
     * Set on the first onResume so plans are requested once per activity instance.
     */
    boolean initialized; //数据是否已经初始化完成
    /**
     * Null when no promoter came with the intent, including when the extra is the literal text
     * "null".
     */
    private String promotorId = null;
    /**
     * Handed to the adapter as its buy listener in onCreate.
     */
    PlanSelectListener selectListener = new VipSelectListenerImpl(this);

    /**
     * 获取vip月费等级
     */
    void loadPlans() {
        // The reply goes to VipListCallback, which holds this activity.
        ApiClient.getInstance().getVipPlans(new VipListCallback(this));
    }

    void buyPlan(JSONObject plan) {
        // The loading dialog goes up before the id is read, so it covers the whole request.
        LoadingDialog.show(Vip.this, R.string.vip_buy_task);
        try {
            final String plan_id = plan.getString("id");
            Logger.logDebug("Vip", "----------->>>plan_id:"+plan_id+"   promotorId:"+promotorId);
            // The chosen plan object travels to BuyPlanCallback along with the activity.
            ApiClient.getInstance().purchasePlan(plan_id, promotorId, new BuyPlanCallback(this, plan));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip);
        listView = (ListView) findViewById(R.id.listview);
        pullView = (SimplePullView) findViewById(R.id.simplepullview);
        // Pull-to-refresh is off; plans are loaded only from onResume.
        pullView.setHasRefresh(false);
        listView.setBackgroundColor(getResources().getColor(R.color.white));
        headerView = new HeaderView(this);
        headerView.initView();
        // Added before setAdapter, which older ListView versions require for header views.
        listView.addHeaderView(headerView.rootView);
        adapter = new VipListAdapter(this);
        listView.setAdapter(adapter);
        adapter.setBuyListener(selectListener);
        promotorId = getIntent().getStringExtra("promotorId");

        // The extra can arrive as the string "null"; it is treated the same as no promoter.
        if(!TextUtils.isEmpty(promotorId)&&promotorId.equals("null")){
        	promotorId = null;
        }
        
        //EventTracker统计
        EventTracker.getInstance().trackEventInApp("OpenVip");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!initialized) {
            initialized = true;
            setTitleText(getString(R.string.title_vipcenter));
            setBackEnabled(true);
            loadPlans();
        }
    }

    /**
     * Builds the list's header row from the logged-in user's stored info.
     */
    class HeaderView {
        Context context;
        View rootView;
        ImageView avatarView;
        VipTextView nameView;
        TextView timeView;

        public HeaderView(Context context) {
            this.context = context;
        }

        public void initView() {
            // Inflated without a parent because the ListView attaches it as a header.
            this.rootView = LayoutInflater.from(context).inflate(R.layout.view_vip_info, null);
            avatarView = (ImageView) rootView.findViewById(R.id.iv_cover);
            nameView = (VipTextView) rootView.findViewById(R.id.tv_name);
            timeView = (TextView) rootView.findViewById(R.id.tv_time);
            bindUserInfo();
        }

        void bindUserInfo() {
            JSONObject info = UserManager.getInstance().getUserInfo();
            try {
                // Active VIPs see their expiry text; everyone else sees the upgrade hint.
                boolean active = UserManager.getInstance().isVipActive();
                nameView.setVip(active);
                nameView.setText(info.getString("first_name"));
                if (active) {
                    timeView.setText(context.getString(R.string.vip_expired_time_tips,  UserManager.getInstance().getExpiredTimeText(info)));
                } else {
                    timeView.setText(R.string.upgrade_vip_tips);
                }

                String avatar = info.getString("avatar");
                if (!TextUtils.isEmpty(avatar)) {
                    // The avatar is requested with rounded corners and delivered to
                    // AvatarLoadCallback; an empty URL skips the request.
                    ImageUtil.get(context).getCornersImageBitmap(avatar, 10.0f, new AvatarLoadCallback(this));
                }
            } catch (JSONException e) {
                // A missing first_name or avatar key stops binding at that point and is only
                // logged.
                e.printStackTrace();
            }
        }
    }//of class

    /**
     * VIP等级列表中成为VIP的回调
     */
    public interface PlanSelectListener {
        /**
         * Receives the list position of the plan whose buy action was tapped.
         */
        void onPlanSelected(int position);
    }
}
