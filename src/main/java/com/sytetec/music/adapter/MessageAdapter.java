/*
 * Binds a chat conversation to a ListView, with two row layouts chosen by whether the user sent
 * the message. getView fills each row by message type (0 text, 2 snap image, 3 normal image) and,
 * for sent rows, by send status and whether MessageCache still holds the message; snap images also
 * pick up a running countdown from ChannelCache. Each row's tagLayout is tagged with its message
 * id, which lets MessageHandler and the public row helpers find a visible row and update it in
 * place (countdown text, progress, failure icon, animations) without rebinding the list.
 */
package com.sytetec.music.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.sytetec.music.R;
import com.sytetec.music.api.ConfigManager;
import com.sytetec.music.api.ScreenAdapter;
import com.sytetec.music.api.UserManager;
import com.sytetec.music.instant.callback.ChannelCache;
import com.sytetec.music.instant.callback.MessageCache;
import com.sytetec.music.instant.timer.ImageCountdown;
import com.sytetec.music.model.MImage;
import com.sytetec.music.model.MMessage;
import com.sytetec.utils.format.TimeUtil;
import com.sytetec.utils.image.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends BaseAdapter {

    static final String TAG = MessageAdapter.class.getSimpleName();
    /**
     * The constructor replaces this with the caller's list itself, so caller and adapter work on
     * the same list.
     */
    List<MMessage> messages = new ArrayList<MMessage>();
    private Context context;
    /**
     * Must cover the two values getItemViewType returns, 0 and 1, because ListView keeps one
     * recycle pool per type.
     */
    private int viewTypeCount = 2;
    private int typeReceive = 0;
    private int typeSend = 1;
    // listener
    private MessageActionListener listener;
    /**
     * Decoded once with rounded corners and reused as the placeholder for every snap-image row.
     */
    private Bitmap snapBitmap;
    private boolean countdownVisible = true;
    ListView listView;
    /**
     * Routes countdown ticks (what 1) and status changes (what 2) back to this adapter; the
     * no-argument Handler constructor ties it to the looper of the thread that builds the adapter.
     */
    Handler handler = new MessageHandler(this);
    /**
     * Server time offset from config, added to each message's creation time when the time label is
     * drawn.
     */
    private long timeOffset;
    HoldCallback holdCallback;

    public MessageAdapter(Context context, List<MMessage> messages, MessageActionListener listener, ListView listView, HoldCallback callBack) {
        this.context = context;
        this.messages = messages;
        this.listener = listener;
        this.listView = listView;
        holdCallback = callBack;
        timeOffset = ConfigManager.getInstance().getLong("server_time_offset");
        Resources res = this.context.getResources();
        snapBitmap = BitmapFactory.decodeResource(res, R.drawable.icon_snappic);
        snapBitmap = ImageUtil.cutCornersBitmap(snapBitmap, 12f);
    }

    /**
     * Finds the row by message id; if the row is off screen nothing matches and the tick is
     * dropped. The tagged view's parent is passed on, so this works only while tagLayout is a
     * direct child of the row root that carries the holder.
     */
    void setCountdownByTag(String tag, int second) {
        View view = listView.findViewWithTag(tag);
        if (view != null) setCountdownText((View) view.getParent(),second);
    }

    void onMessageStatus(MMessage message, int status) {
        if (message != null) {
            // Any status update ends the message's countdown channel; only status 2 also animates
            // the visible row.
            ChannelCache.getInstance().removeChannel(message.getMsgId());
            if (status == 2) {
                View view = listView.findViewWithTag(message.getMsgId());
                // Unlike animateReceive, this passes the tagged view, which is tagLayout itself,
                // straight to the animation.
                if (view != null) playReceiveAnimation(view, message);
            }
        }
    }

    final void dispatchAction(String action, String extra, boolean visible) {
        // With no listener the action is dropped.
        if (listener != null) listener.onAction(action, extra, visible);
    }

    public interface MessageActionListener {
        public void onAction(String action, String extra, boolean visible);
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getViewTypeCount() {
        return viewTypeCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Any value other than 1 counts as a received message.
        return messages.get(position).getIsSend() == 1 ? typeSend : typeReceive;
    }

    //update send msg id
    private void markMessageSent(MMessage msg) {
        // Matches by id and updates only the first entry found, so the list's own entry gets
        // status 1 even when msg is a separate object carrying the same id.
        for (MMessage aMsg : messages) {
            if (aMsg.getMsgId().equals(msg.getMsgId())) {
                aMsg.setMsgId(msg.getMsgId());
                aMsg.setStatus(1);
                break;
            }
        }
    }

    /**
     * Like the other row helpers it does nothing unless the view's tag is a MessageViewHolder;
     * fail, holdProgressBar, imageHold and holdProgress are bound only for sent rows, so it must
     * be given a sent row.
     */
    public void showFailIcon(View convertView) {
        if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof MessageViewHolder) {
            MessageViewHolder messageViewHolder = (MessageViewHolder) convertView.getTag();
            messageViewHolder.imageHold.setVisibility(View.GONE);
            messageViewHolder.holdProgressBar.setVisibility(View.GONE);
            messageViewHolder.fail.setVisibility(View.VISIBLE);
        }
    }

    public void setHoldProgress(View convertView, int progress) {
        if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof MessageViewHolder) {
            MessageViewHolder messageViewHolder = (MessageViewHolder) convertView.getTag();
            // Swaps the network image for the local one while progress is shown.
            messageViewHolder.image.setVisibility(View.GONE);
            messageViewHolder.localImage.setVisibility(View.VISIBLE);
            // The value is written unclamped, so 45 shows "45%".
            messageViewHolder.holdProgress.setText(progress + "%");
        }
    }

    public void showHoldView(View convertView) {
        if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof MessageViewHolder) {
            MessageViewHolder messageViewHolder = (MessageViewHolder) convertView.getTag();
            messageViewHolder.holdProgressBar.setVisibility(View.VISIBLE);
            messageViewHolder.fail.setVisibility(View.GONE);
        }
    }

    public void animateSend(View convertView, MMessage msg) {
        if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof MessageViewHolder) {
            MessageViewHolder messageViewHolder = (MessageViewHolder) convertView.getTag();
            playSendAnimation(messageViewHolder.tagLayout, msg);
        }
    }

    private void playSendAnimation(View viewGroup, MMessage msg) {
        AnimationSet as = new AnimationSet(true);
        final Animation a1 = AnimationUtils.loadAnimation(context, R.anim.anim_chat_send_first);
        Animation a2 = AnimationUtils.loadAnimation(context, R.anim.anim_chat_send_second);
        a1.setFillAfter(true);
        a2.setFillAfter(true);
        as.addAnimation(a1);
        as.addAnimation(a2);
        // The two animations from resources run as one set, and SenderDismissAnimListener receives
        // the set's events along with msg.
        as.setFillAfter(false);
        as.setAnimationListener(new SenderDismissAnimListener(this, msg));
        viewGroup.startAnimation(as);
    }

    public void animateReceive(View convertView, MMessage msg) {
        if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof MessageViewHolder) {
            MessageViewHolder messageViewHolder = (MessageViewHolder) convertView.getTag();
            playReceiveAnimation(messageViewHolder.tagLayout, msg);
        }
    }

    /**
     * Same structure as the send animation, using the receive resources and DismissAnimListener.
     */
    private void playReceiveAnimation(View viewGroup, MMessage msg) {
        AnimationSet as = new AnimationSet(true);
        new AnimationUtils();
        final Animation a1 = AnimationUtils.loadAnimation(context,
                R.anim.anim_chat_receive_first);
        new AnimationUtils();
        Animation a2 = AnimationUtils.loadAnimation(context,
                R.anim.anim_chat_receive_second);
        a1.setFillAfter(true);
        a2.setFillAfter(true);
        as.addAnimation(a1);
        as.addAnimation(a2);
        as.setFillAfter(false);
        as.setAnimationListener(new DismissAnimListener(this, msg));
        viewGroup.startAnimation(as);
    }

    /**
     * Switches a sent row to its delivered look: the list entry's status is updated first, then
     * views are shown by type, and hold, progress and fail are hidden. Type 2 or 3 with no image
     * changes only those last three views.
     */
    public void bindMessageState(View convertView, MMessage simpleMsg) {
        if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof MessageViewHolder) {
            markMessageSent(simpleMsg);
            MessageViewHolder messageViewHolder = (MessageViewHolder) convertView.getTag();
            if (simpleMsg.getType() == 0) {// text
                messageViewHolder.content.setVisibility(View.VISIBLE);
                messageViewHolder.imageBg.setVisibility(View.GONE);
            } else if (simpleMsg.getType() == 2 && simpleMsg.getImage() != null) {//topsecret
                messageViewHolder.content.setVisibility(View.GONE);
                messageViewHolder.imageBg.setVisibility(View.VISIBLE);
                messageViewHolder.localImage.setVisibility(View.VISIBLE);
                messageViewHolder.localImgWrap.setVisibility(View.VISIBLE);
                messageViewHolder.holdGesture.setVisibility(View.VISIBLE);
                messageViewHolder.image.setVisibility(View.GONE);
            } else if (simpleMsg.getType() == 3 && simpleMsg.getImage() != null) {//normal image
                messageViewHolder.content.setVisibility(View.GONE);
                messageViewHolder.imageBg.setVisibility(View.VISIBLE);
                messageViewHolder.image.setImageUrl(simpleMsg.getImage().getThumbnail(), ImageUtil.get(context).getImageLoader());
            }
            messageViewHolder.imageHold.setVisibility(View.GONE);
            messageViewHolder.holdProgressBar.setVisibility(View.GONE);
            messageViewHolder.fail.setVisibility(View.GONE);
        }
    }

    /**
     * Changes only the text; whether the countdown is visible is decided in getView.
     */
    public void setCountdownText(View convertView, int second) {
        if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof MessageViewHolder) {
            MessageViewHolder messageViewHolder = (MessageViewHolder) convertView.getTag();
            messageViewHolder.countdown.setText(second+"");
        }

    }

    /**
     * Read only when a snap row is bound in getView, so rows already on screen keep their state
     * until they are rebound.
     */
    public void setCountdownVisible(boolean visible) {
        countdownVisible = visible;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        MessageViewHolder viewHolder = null;
        // A holder and layout are built only when nothing is recycled; ListView hands back views
        // of the same type, so a reused view's holder matches its layout.
        if (convertView == null) {
            viewHolder = new MessageViewHolder();
            if (getItemViewType(position) == typeReceive) {//comming view
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_instantchat_coming, null);
            } else {//send view
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_instantchat_send, null);
                // These four views exist only in the send layout and stay null in received rows.
                viewHolder.fail = (ImageView) convertView.findViewById(R.id.item_chat_fail);
                viewHolder.holdProgressBar = (ProgressBar) convertView.findViewById(R.id.pb_hold);
                viewHolder.imageHold = convertView.findViewById(R.id.layout_image_hold);
                viewHolder.holdProgress = (TextView) convertView.findViewById(R.id.tv_image_hold_progress);
            }
            viewHolder.avatar = (NetworkImageView) convertView.findViewById(R.id.item_chat_avatar);
            viewHolder.time = (TextView) convertView.findViewById(R.id.item_chat_time);
            viewHolder.content = (TextView) convertView.findViewById(R.id.item_chat_content);
            viewHolder.image = (NetworkImageView) convertView.findViewById(R.id.item_chat_image);
            viewHolder.imageBg = convertView.findViewById(R.id.item_chat_image_bg);
            viewHolder.localImage = (ImageView) convertView.findViewById(R.id.iv_localimage);
            viewHolder.countdown = (TextView) convertView.findViewById(R.id.tv_chat_countdown);
            viewHolder.countdownTips = (TextView) convertView.findViewById(R.id.tv_chat_countdown_tips);
            viewHolder.localImgWrap = (RelativeLayout) convertView.findViewById(R.id.rl_chat_localimg_wrap);
            viewHolder.holdGesture = (ImageView) convertView.findViewById(R.id.iv_chat_holdgesture);
            viewHolder.tagLayout = convertView.findViewById(R.id.layout_tag);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MessageViewHolder) convertView.getTag();
        }

        //setTag
        MMessage simpleMsg = messages.get(position);
        // Tags tagLayout with the message id so lookups by id reach this row; a recycled row is
        // retagged, so lookups for its previous message no longer find it.
        viewHolder.tagLayout.setTag(simpleMsg.getMsgId());

        //time
        if (position > 0) {
            MMessage lastMsg = messages.get(position - 1);
            // Hides the time when this message was created less than 60 units after the previous
            // one: with the previous at 1000, a message at 1050 has a gap of 50 and is hidden, one
            // at 1060 is shown. The first row always shows its time.
            if (simpleMsg.getCreatedTs() - lastMsg.getCreatedTs() < 60) {
                viewHolder.time.setVisibility(View.GONE);
            } else {
                viewHolder.time.setVisibility(View.VISIBLE);
                // The shown time is creation time plus the server offset; the offset is also
                // passed to the formatter.
                viewHolder.time.setText(TimeUtil.converTimeThird((simpleMsg.getCreatedTs() + timeOffset), timeOffset));
            }
        } else {
            viewHolder.time.setVisibility(View.VISIBLE);
            viewHolder.time.setText(TimeUtil.converTimeThird((simpleMsg.getCreatedTs() + timeOffset), timeOffset));
        }

        //left and right
        ScreenAdapter.getInstance().setViewSize(viewHolder.avatar, 80);
        viewHolder.avatar.setDefaultImageResId(R.drawable.anchor_avatar_default);
        if (getItemViewType(position) == typeReceive) {
            if (simpleMsg.getContact() != null && simpleMsg.getContact().getAvatar() != null) {
                viewHolder.avatar.setImageUrl(simpleMsg.getContact().getAvatar(), ImageUtil.get(context).getImageLoader());
            }
            if (simpleMsg.getType() == 0) {// text
                viewHolder.content.setVisibility(View.VISIBLE);
                viewHolder.imageBg.setVisibility(View.GONE);
                viewHolder.content.setText(simpleMsg.getContent());
            } else if (simpleMsg.getType() == 3) {// image
                viewHolder.imageBg.setVisibility(View.VISIBLE);
                viewHolder.content.setVisibility(View.GONE);
                viewHolder.countdown.setVisibility(View.GONE);
                viewHolder.countdownTips.setVisibility(View.GONE);
                viewHolder.image.setVisibility(View.VISIBLE);
                viewHolder.localImgWrap.setVisibility(View.GONE);
                viewHolder.localImage.setVisibility(View.GONE);
                viewHolder.holdGesture.setVisibility(View.GONE);
                MImage sImage = simpleMsg.getImage();
                viewHolder.image.setDefaultImageResId(R.drawable.pic_task_default);
                if (sImage != null) {
                    viewHolder.image.setImageUrl(sImage.getThumbnail(), ImageUtil.get(context).getImageLoader());
                }
            } else if (simpleMsg.getType() == 2) {// snap
                viewHolder.imageBg.setVisibility(View.VISIBLE);
                viewHolder.localImage.setVisibility(View.VISIBLE);
                viewHolder.localImgWrap.setVisibility(View.VISIBLE);
                viewHolder.holdGesture.setVisibility(View.VISIBLE);
                viewHolder.image.setVisibility(View.GONE);
                viewHolder.content.setVisibility(View.GONE);
                viewHolder.countdown.setVisibility(View.GONE);
                viewHolder.countdownTips.setVisibility(View.VISIBLE);
                MImage sImage = simpleMsg.getImage();
                String snapTag = sImage.getUrl();
                viewHolder.localImage.setTag(snapTag);
                if (snapBitmap != null) viewHolder.localImage.setImageBitmap(snapBitmap);
                //countdown
                if (ChannelCache.getInstance().containsChannel(simpleMsg.getMsgId())) {
                    ImageCountdown channel = ChannelCache.getInstance().getChannel(simpleMsg.getMsgId());
                    if (channel != null) {//whether show countdown
                        if (countdownVisible) {
                            viewHolder.countdownTips.setVisibility(View.GONE);
                            viewHolder.holdGesture.setVisibility(View.GONE);
                            viewHolder.countdown.setVisibility(View.VISIBLE);
                            ScreenAdapter.getInstance().setScaledSize(viewHolder.countdown, 88, 80);
                            channel.setListener(new ImageTimerListener(this, simpleMsg));
                        }
                    }
                }
            }
        } else {
            // load my head photo
            viewHolder.avatar.setImageUrl(UserManager.getInstance().getAvatar(), ImageUtil.get(context).getImageLoader());
            // For status 2, the row shows progress while MessageCache still holds the message and
            // the fail icon once it no longer does; status 3 shows the fail icon, and any other
            // status hides progress and fail.
            if (simpleMsg.getStatus() == 2) {
                //send state, if scuess, then to do something , or else create a fail button
                if (MessageCache.getInstance().containsMessage(simpleMsg.getMsgId())) {
                    if (simpleMsg.getType() == 0) {// text
                        viewHolder.holdProgressBar.setVisibility(View.VISIBLE);
                        viewHolder.imageBg.setVisibility(View.GONE);
                        viewHolder.imageHold.setVisibility(View.GONE);
                    } else {
                        if (simpleMsg.getType() == 2 && simpleMsg.getImage() != null) {//topsecret
                            viewHolder.holdProgressBar.setVisibility(View.VISIBLE);
                            viewHolder.imageBg.setVisibility(View.VISIBLE);
                            viewHolder.imageHold.setVisibility(View.GONE);
                        } else if (simpleMsg.getType() == 3 && simpleMsg.getImage() != null) {//normal image
                            viewHolder.holdProgressBar.setVisibility(View.VISIBLE);
                            viewHolder.imageHold.setVisibility(View.GONE);
                            viewHolder.content.setVisibility(View.GONE);
                            viewHolder.imageBg.setVisibility(View.VISIBLE);
                            MImage mImage = simpleMsg.getImage();
                            viewHolder.image.setVisibility(View.VISIBLE);
                            viewHolder.image.setDefaultImageResId(R.drawable.pic_task_default);
                            viewHolder.image.setImageUrl(mImage.getThumbnail(), ImageUtil.get(context).getImageLoader());
                        }
                    }
                    viewHolder.fail.setVisibility(View.GONE);
                } else {
                    viewHolder.imageBg.setVisibility(View.GONE);
                    viewHolder.imageHold.setVisibility(View.GONE);
                    viewHolder.holdProgressBar.setVisibility(View.GONE);
                    viewHolder.fail.setVisibility(View.VISIBLE);
                }
            } else if (simpleMsg.getStatus() == 3) {
                viewHolder.imageHold.setVisibility(View.GONE);
                viewHolder.holdProgressBar.setVisibility(View.GONE);
                viewHolder.fail.setVisibility(View.VISIBLE);
            } else {
                viewHolder.imageBg.setVisibility(View.GONE);
                viewHolder.imageHold.setVisibility(View.GONE);
                viewHolder.holdProgressBar.setVisibility(View.GONE);
                viewHolder.fail.setVisibility(View.GONE);
            }

            // Runs after the status block and sets content and image visibility by type,
            // overriding the imageBg choices made above; an image type with a null image keeps
            // what the status block set.
            if (simpleMsg.getType() == 0) {// text
                viewHolder.content.setVisibility(View.VISIBLE);
                viewHolder.imageBg.setVisibility(View.GONE);
                viewHolder.holdGesture.setVisibility(View.GONE);
                viewHolder.image.setVisibility(View.GONE);
                viewHolder.localImage.setVisibility(View.GONE);
                viewHolder.localImgWrap.setVisibility(View.GONE);
                viewHolder.content.setText(simpleMsg.getContent());
            } else {
                if (simpleMsg.getType() == 2 && simpleMsg.getImage() != null) {//snap
                    viewHolder.content.setVisibility(View.GONE);
                    viewHolder.imageBg.setVisibility(View.VISIBLE);
                    viewHolder.countdownTips.setVisibility(View.VISIBLE);
                    viewHolder.image.setVisibility(View.GONE);
                    MImage mImage = simpleMsg.getImage();
                    viewHolder.image.setVisibility(View.GONE);
                    viewHolder.localImage.setVisibility(View.VISIBLE);
                    viewHolder.localImgWrap.setVisibility(View.VISIBLE);
                    viewHolder.holdGesture.setVisibility(View.VISIBLE);
                    viewHolder.localImage.setTag(mImage.getUrl());
                    if (snapBitmap != null) viewHolder.localImage.setImageBitmap(snapBitmap);
                } else if (simpleMsg.getType() == 3 && simpleMsg.getImage() != null) {//normalImage
                    viewHolder.content.setVisibility(View.GONE);
                    viewHolder.imageBg.setVisibility(View.VISIBLE);
                    viewHolder.countdown.setVisibility(View.GONE);
                    viewHolder.countdownTips.setVisibility(View.GONE);
                    viewHolder.localImage.setVisibility(View.GONE);
                    viewHolder.localImgWrap.setVisibility(View.GONE);
                    viewHolder.holdGesture.setVisibility(View.GONE);
                    MImage mImage = simpleMsg.getImage();
                    viewHolder.image.setVisibility(View.VISIBLE);
                    viewHolder.image.setDefaultImageResId(R.drawable.pic_task_default);
                    // Sent normal images load the full URL here, replacing the thumbnail the
                    // status-2 branch may have requested.
                    viewHolder.image.setImageUrl(mImage.getUrl(), ImageUtil.get(context).getImageLoader());
                }
            }
            // Rebound on each bind, so the fail icon's listener carries the message currently
            // shown.
            viewHolder.fail.setOnClickListener(new MessageClickListener(this, simpleMsg));
        }

        // Set for both row types and every message type, with the message currently bound.
        viewHolder.localImage.setOnTouchListener(new MessageTouchListener(this, simpleMsg));
        return convertView;
    }

    @Override
    public boolean isEnabled(int i) {
        // Returning false for every position makes no row selectable as a list item; rows respond
        // only through listeners on their child views.
        return false;
    }

    public interface HoldCallback {
        void onComplete();
    }

    /**
     * Stored on the row root's tag; the row helper methods recognise a row by finding one of these
     * there.
     */
    static class MessageViewHolder {

        private TextView time; // 发送时间
        private NetworkImageView avatar; // 头像
        private TextView content;// 聊天内容
        private NetworkImageView image;// 聊天中的图片内容
        private ImageView fail;// 发送后的失败标识
        private ImageView localImage;
        private TextView countdown;//countdown
        private TextView countdownTips;
        private RelativeLayout localImgWrap;
        private View imageBg, imageHold;
        private ProgressBar holdProgressBar;
        private ImageView holdGesture;
        private TextView holdProgress;
        private View tagLayout;

    }

}
