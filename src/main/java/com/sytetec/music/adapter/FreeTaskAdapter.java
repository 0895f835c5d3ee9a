/*
 * Lists earning tasks from a JSON array as rows with a title, a description and an action button.
 * indexTasks separately picks tasks out by their "key" into fields, which decide the button labels
 * and which object goes to taskCallback. Each button's view id is set to its task's "id", and
 * FreeTaskClickListener switches on it. Ids 1–4 start a share through ShareManager, whose result
 * listeners report to ApiManager and end in ShareResponseCallback, which passes the earned cost to
 * moneyCallback. Ids 5–7 hand the indexed task to taskCallback. markTaskDone sets a task's status
 * to 0 and redraws.
 */
package com.sytetec.music.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytetec.music.R;
import com.sytetec.music.api.EventTracker;
import com.sytetec.music.api.ScreenAdapter;
import com.sytetec.music.api.ShareManager;
import com.sytetec.music.ui.PayMoney;
import com.sytetec.music.ui.dialog.LoadingDialog;
import com.sytetec.tools.rest.RestCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FreeTaskAdapter extends BaseAdapter {

    Context context;
    JSONArray tasks;

    /**
     * Gets the reward "cost" as a string from ShareResponseCallback after a valid share.
     * taskCallback gets the indexed task object for ids 5–7. If either is null, that step is
     * skipped.
     */
    PayMoney.ShareKeyCallback moneyCallback;
    PayMoney.ShareItemCallback taskCallback;
    // 微博分享
    JSONObject shareWeiboTask;
    // 微信好友分享
    JSONObject shareWechatFriendTask;
    // 微信朋友圈分享
    JSONObject shareWechatCircleTask;
    // qq空间分享
    JSONObject shareQzoneTask;
    // 签到
    JSONObject checkinTask;
    // 上传媒体
    JSONObject uploadPhotoTask;
    // 订阅
    JSONObject subscribeTask;

    public FreeTaskAdapter(Context context) {
        super();
        this.context = context;
    }

    public void setMoneyCallback(PayMoney.ShareKeyCallback moneyCallback) {
        this.moneyCallback = moneyCallback;
    }

    public void setTaskCallback(PayMoney.ShareItemCallback taskCallback) {
        this.taskCallback = taskCallback;
    }

    /**
     * Only "checkin", "upload_photo" and "subscribe_public" are handled, and only once indexTasks
     * has stored them. Status 0 is the value bindTask reads as done. notifyDataSetChanged runs for
     * any key, so the list redraws even when nothing changed.
     */
    public void markTaskDone(String key) {
        try {
            if ("checkin".equals(key) && checkinTask != null) {
                checkinTask.put("status", 0);
            } else if ("upload_photo".equals(key) && uploadPhotoTask != null) {
                uploadPhotoTask.put("status", 0);
            } else if ("subscribe_public".equals(key) && subscribeTask != null) {
                subscribeTask.put("status", 0);
            }
            notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The try sits inside the loop, so an item without a "key" string is logged and the rest are
     * still read. A later item with the same key replaces an earlier one. Unknown keys are
     * ignored, and a field keeps its old task if newTasks lacks that key. newTasks must not be
     * null.
     */
    public void indexTasks(JSONArray newTasks) {
        for(int i = 0; i < newTasks.length(); i++) {
            try {
                JSONObject task = newTasks.getJSONObject(i);
                String key = task.getString("key");
                if ("share_weibo".equals(key)) {
                    shareWeiboTask = task;
                } else if ("share_wechat_friend".equals(key)) {
                    shareWechatFriendTask = task;
                } else if ("share_wechat_circle".equals(key)) {
                    shareWechatCircleTask = task;
                } else if ("share_qzone".equals(key)) {
                    shareQzoneTask = task;
                } else if ("checkin".equals(key)) {
                    checkinTask = task;
                } else if ("upload_photo".equals(key)) {
                    uploadPhotoTask = task;
                } else if ("subscribe_public".equals(key)) {
                    subscribeTask = task;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Does not notify, so rows update only on the next notifyDataSetChanged, for example the one
     * indexTasks makes.
     */
    public void setTasks(JSONArray tasks) {
        this.tasks = tasks;
    }

    @Override
    public int getCount() {
        return tasks == null ? 0 : tasks.length();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FreeTaskHolder holder;
        // Only a new holder runs initView, so the click listener is set once and stays with the
        // holder when it is reused; bindTask sets the button id and tag on every bind.
        if (convertView != null && convertView.getTag() != null) {
            holder = (FreeTaskHolder) convertView.getTag();
        } else {
            holder = new FreeTaskHolder();
            holder.initView(position);
        }
        holder.bindTask(position);
        holder.rootView.setTag(holder);
        return holder.rootView;
    }

    /**
     * One holder per row view, stored in the view's tag. task is the JSON of the row it was last
     * bound to.
     */
    class FreeTaskHolder {
        View rootView;
        TextView titleView;
        TextView descView;
        Button actionButton;
        JSONObject task;
        int position;

        void initView(int position) {
            this.position = position;
            rootView = LayoutInflater.from(context).inflate(
                    R.layout.item_money, null);
            titleView = (TextView) rootView
                    .findViewById(R.id.tv_money);
            descView = (TextView) rootView.findViewById(R.id.tv_desc);
            actionButton = (Button) rootView.findViewById(R.id.btn_task);
            try {
                if (tasks != null) {
                    task = tasks.getJSONObject(position);
                }
                if (task != null) {
                    // The width is the measured btn_checkin label plus the left and right padding.
                    // For example, 60 px of text plus 16 + 16 px of padding gives 92 px, and every
                    // task button gets this width whatever its own label.
                    float width = actionButton.getPaint().measureText(context.getResources().getString(R.string.btn_checkin)) + actionButton.getPaddingLeft()
                            + actionButton.getPaddingRight();
                    ScreenAdapter.getInstance().setRawSize(actionButton, (int) width, LinearLayout.LayoutParams.WRAP_CONTENT);
                    actionButton.setId(task.getInt("id"));
                    actionButton.setTag(task.getString("key"));
                    actionButton.setTextColor(context.getResources().getColor(R.color.white));
                    actionButton.setBackgroundResource(R.drawable.btn_tab_red);
                    // Each holder gets its own listener, and with it its own shareCallback
                    // instance.
                    actionButton.setOnClickListener(new FreeTaskClickListener());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * The id and tag are set again here because a reused view may now show a different task,
         * and onClick reads the id.
         */
        void bindTask(int position) {
            this.position = position;
            try {
                if (tasks != null) {
                    task = tasks.getJSONObject(position);
                }
                if (task != null) {
                    actionButton.setId(task.getInt("id"));
                    actionButton.setTag(task.getString("key"));
                    // The label comes from the indexed task's status, not from the row's own
                    // object. Status 0, the value markTaskDone writes, always gives a done label.
                    switch (task.getInt("id")) {
                        case 5:
                            // Check-in shows the done label only for status 0. A missing task or
                            // status shows the check-in label.
                            if (checkinTask != null && checkinTask.has("status") &&
                                    checkinTask.getInt("status") == 0) {
                                actionButton.setText(R.string.btn_checkin_done);
                            } else {
                                actionButton.setText(R.string.btn_checkin);
                            }
                            break;

                        case 6:
                            // Upload: status 0 is done and 2 shows the collect label. Any other
                            // status, for example 1, or a missing status shows the upload label.
                            if (uploadPhotoTask != null && uploadPhotoTask.has("status")) {
                                int status = uploadPhotoTask.getInt("status");
                                if (status == 0) {
                                    actionButton.setText(R.string.btn_collect_coins_done);
                                } else if (status == 2) {
                                    actionButton.setText(R.string.btn_collect_coins);
                                } else {
                                    actionButton.setText(R.string.btn_upload_photo);
                                }
                            } else {
                                actionButton.setText(R.string.btn_upload_photo);
                            }
                            break;

                        case 7:
                            // Subscribe: unlike upload, both 2 and 3 show the collect label.
                            if (subscribeTask != null && subscribeTask.has("status")) {
                                int status = subscribeTask.getInt("status");
                                if (status == 0) {
                                    actionButton.setText(R.string.btn_collect_coins_done);
                                } else if (status == 2 || status == 3) {
                                    actionButton.setText(R.string.btn_collect_coins);
                                } else {
                                    actionButton.setText(R.string.btn_subscribe);
                                }
                            } else {
                                actionButton.setText(R.string.btn_subscribe);
                            }
                            break;

                        // Ids 1–4 and any unknown id show the share label.
                        default:
                            actionButton.setText(R.string.btn_share_text);
                            break;
                    }
                    // The title and description are read last, so a missing id or key throws
                    // before them and a reused view keeps the previous row's text.
                    String title = task.getString("title");
                    String desc = task.getString("desc");
                    titleView.setText(title);
                    descView.setText(desc);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each share method creates a result listener that holds this object, so its listeners report
     * through this object's shareCallback.
     */
    class FreeTaskClickListener implements View.OnClickListener {
        FreeTaskAdapter adapter;

        /**
         * Created once per listener and handed to ApiManager by each share result listener; it
         * shows the toast, pays out and dismisses the dialog.
         */
        RestCallback.OnResponseCallback<JSONObject> shareCallback = new ShareResponseCallback(this);

        public FreeTaskClickListener() {
            super();
            this.adapter = FreeTaskAdapter.this;
        }

        /**
         * The listener is registered on ShareManager before the share starts so the WeChat result
         * reaches WechatShareCallback.
         */
        void shareWechat() throws JSONException {
            ShareManager.getInstance().setListener(
                    new WechatShareCallback(this));
            ShareManager.getInstance().shareWechatFriendDonate();
        }

        void shareWechatMoments() throws JSONException {
            ShareManager.getInstance().setListener(
                    new WechatMomentsCallback(this));
            ShareManager.getInstance().shareWechatMomentDonate();
        }

        /**
         * Weibo and Qzone take their result listener with the call rather than through
         * setListener.
         */
        void shareSina() throws JSONException {
            ShareManager.getInstance().shareWeiboDonate(
                    new SinaShareListener(this));
        }

        void shareQzone() throws JSONException {
            ShareManager.getInstance().shareQzoneDonate(
                    new QzoneShareListener(this));
        }

        /**
         * LoadingDialog.show runs outside the try, so context must be an Activity or the cast's
         * ClassCastException escapes. For shares, the dialog is dismissed by the result callbacks;
         * ids 6 and 7 dismiss it at once before handing off.
         */
        @Override
        public void onClick(View v) {
            LoadingDialog.show((Activity) context, R.string.in_task);
            try {
                // The view id is the task "id" that bindTask set, so a tap acts on the task now
                // bound to that row.
                switch (v.getId()) {
                    case 1:
                        EventTracker.getInstance().trackMoneyFree("wechat");
                        shareWechat();
                        break;

                    case 2:
                        EventTracker.getInstance().trackMoneyFree("wechatMoments");
                        shareWechatMoments();
                        break;

                    case 3:
                        EventTracker.getInstance().trackMoneyFree("qzone");
                        shareQzone();
                        break;

                    case 4:
                        EventTracker.getInstance().trackMoneyFree("sina");
                        shareSina();
                        break;

                    case 5:
                        if (taskCallback != null) {
                            // checkinTask is null if indexTasks never saw "checkin", and the
                            // callback then gets null.
                            taskCallback.onItemSelected(checkinTask);
                        }
                        break;

                    case 6:
                        LoadingDialog.dismiss();
                        if (taskCallback != null) {
                            taskCallback.onItemSelected(uploadPhotoTask);
                        }
                        break;

                    case 7:
                        LoadingDialog.dismiss();
                        if (taskCallback != null) {
                            taskCallback.onItemSelected(subscribeTask);
                        }
                        break;

                    default:
                        break;
                }
            } catch (Exception e) {
                // Any exception in a branch is logged under the "FreeAdapter" tag and not
                // rethrown.
                Log.e("FreeAdapter", e.getMessage(), e);
            }
        }

    }


}
