package com.sytetec.music.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytetec.music.R;
import com.sytetec.music.api.ConfigManager;
import com.sytetec.music.api.ScreenAdapter;
import com.sytetec.music.api.UserManager;
import com.sytetec.music.common.Logger;
import com.sytetec.music.database.InstantDatabase;
import com.sytetec.music.instant.callback.InstantMessageManager;
import com.sytetec.music.instant.callback.InstantSessionCache;
import com.sytetec.music.instant.timer.ConversationTimer;
import com.sytetec.music.model.MContact;
import com.sytetec.music.model.MConversation;
import com.sytetec.utils.format.TimeUtil;
import com.sytetec.utils.image.ImageUtil;
import com.sytetec.widget.viptextview.VipTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ConversationAdapter extends BaseAdapter {

    Context context;
    private List<MConversation> conversations = new ArrayList<MConversation>();

    public ConversationAdapter(Context context, List<MConversation> conversations) {
        this.context = context;
        this.conversations = conversations;
    }

    @Override
    public int getCount() {
        return conversations.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ConversationHolder holder = null;
        if (convertView != null && convertView.getTag() != null) {
            holder = (ConversationHolder) convertView.getTag();
        } else {
            holder = new ConversationHolder();
        }
        holder.refresh(position);
        holder.rootView.setTag(holder);
        return holder.rootView;
    }

    class ConversationHolder {
        ImageView avatarImage;
        ImageView overdueIcon;
        ImageView blockIcon;
        VipTextView contentText;
        TextView timeText;
        RelativeLayout unreadWrap;
        TextView unreadText;
        VipTextView titleText;
        ImageView vipIcon;
        View rootView;
        boolean init = false;

        void refresh(int position) {
            if (!init) {
                init = true;
                rootView = LayoutInflater.from(context).inflate(R.layout.item_message, null);
                avatarImage = (ImageView) rootView.findViewById(R.id.iv_cover);
                overdueIcon = (ImageView) rootView.findViewById(R.id.iv_message_overdue);
                vipIcon = (ImageView) rootView.findViewById(R.id.iv_message_vip);
                titleText = (VipTextView) rootView.findViewById(R.id.tv_message_title);
                timeText = (TextView) rootView.findViewById(R.id.tv_message_time);
                contentText = (VipTextView) rootView.findViewById(R.id.tv_messsge_content);
                unreadText = (TextView) rootView.findViewById(R.id.tv_message_unread);
                unreadWrap = (RelativeLayout) rootView.findViewById(R.id.rl_message_unread_wrap);
                blockIcon = (ImageView) rootView.findViewById(R.id.iv_message_block);
                ScreenAdapter.getInstance().setViewSize(avatarImage, 96);
            }
            bindConversation(this, position);
        }

    }

    private void bindConversation(ConversationHolder holder,
                                  int position) {
        final MConversation conversation = conversations.get(position);
        if (conversation != null) {
            if (conversation.getUnreadCount() > 0) {
                holder.unreadWrap.setVisibility(View.VISIBLE);
                holder.unreadText.setText(new StringBuilder().append(conversation.getUnreadCount()).toString());
            } else {
                holder.unreadWrap.setVisibility(View.GONE);
                holder.unreadText.setText("");
            }
            if ("instant_chat".equals(conversation.getType())) {
                bindInstantChat(holder, conversation);
            } else if ("notice".equals(conversation.getType())) {
                bindNotice(holder, conversation);
            } else if ("comment".equals(conversation.getType())) {
                bindComment(holder, conversation);
            } else if ("sys_msg".equals(conversation.getType())) {
                bindSysMsg(holder, conversation);
            }
        }
    }


    private void bindInstantChat(ConversationHolder holder,
                                 MConversation conversation) {
        MContact contact = conversation.getContact();
        if (contact != null) {
            holder.titleText.setText(contact.getFirstName());
            holder.contentText.setText(conversation.getContent());
            holder.avatarImage
                    .setImageResource(R.drawable.anchor_avatar_default);
            String cover = contact.getAvatar();
            loadAvatar(conversation.getOpposite(), cover, holder.avatarImage);
            JSONObject json = new JSONObject();
            try {
                json.put("expired_time", "" + contact.getExpiredTime());
                showVipBadge(json, holder.vipIcon, holder.titleText);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            showEpochTime(conversation.getTime(), holder.timeText);
            bindChatStatus(holder, conversation, contact.getUserId());
        }
    }

    private void bindChatStatus(ConversationHolder holder, MConversation conversation, String contactId) {
        if (InstantMessageManager.getInstance().isBlocked(contactId)) {
            holder.blockIcon.setVisibility(View.VISIBLE);
            holder.unreadWrap.setVisibility(View.GONE);
        } else {
            holder.blockIcon.setVisibility(View.GONE);
        }
        holder.overdueIcon.setVisibility(View.GONE);
        if (conversation.getSessionStatus() == 2) {
            holder.overdueIcon.setVisibility(View.VISIBLE);
            InstantDatabase.getInstance()
                    .resetSession(contactId);
        } else if (conversation.getSessionStatus() == 1
                && conversation.getStartTime() > 0) {
            if (InstantSessionCache.getInstance().containsSession(contactId)) {
                InstantSessionCache.getInstance().getSession(contactId).setStartTime(conversation.getStartTime());
            } else {
                ConversationTimer timer = new ConversationTimer(
                        conversation);
                InstantSessionCache.getInstance().putSession(contactId,
                        timer);
            }
        }
    }

    private void showEpochTime(String time, TextView timeText) {
        if (!TextUtils.isEmpty(time) && !time.equals("null")) {
            long epoTime = Long.parseLong(time) + ConfigManager.getInstance().getLong("server_time_offset");
            if (epoTime > 0) {
                timeText.setText(TimeUtil.converTimeThird(epoTime, ConfigManager.getInstance().getLong("server_time_offset")));
            }
        }
    }

    private void loadAvatar(String userId, String url,
                            ImageView imageView) {
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(url)) {
            imageView.setClickable(true);
            imageView.setTag(R.id.tag_image_loader, url);
            ImageUtil.get(context).getImageMiniBitmap(url,
                    new ConversationAvatarListener(url, imageView));
            imageView.setOnClickListener(new ContactAnchorClickListener(this, userId));

        }
    }

    private void showVipBadge(JSONObject user, ImageView vipIcon,
                              VipTextView vipTextview) {
        if (user != null && UserManager.getInstance().isNotExpired(user)) {
            vipIcon.setVisibility(View.VISIBLE);
            vipTextview.setVip(true);
        } else {
            vipIcon.setVisibility(View.INVISIBLE);
            vipTextview.setVip(false);
        }
    }

    private void bindNotice(ConversationHolder holder,
                            MConversation conversation) {
        holder.avatarImage.setImageResource(R.drawable.icon_msg_mynotice);
        holder.titleText.setText(R.string.msgcenter_mynotice);
        holder.vipIcon.setVisibility(View.INVISIBLE);
        holder.contentText.setText(conversation.getContent());
        resetHolder(holder);
        showTimeText(conversation.getTime(), holder.timeText);

    }

    private void showTimeText(String time, TextView timeText) {
        if (!TextUtils.isEmpty(time) && !time.equals("null")) {
            if (!time.contains("T") && !time.contains("Z")) {
                timeText.setText(TimeUtil.converTimeThird(Long.parseLong(time) + ConfigManager.getInstance().getLong("server_time_offset"), ConfigManager.getInstance().getLong("server_time_offset")));
            } else {
                timeText.setText(TimeUtil.converTimeThird(TimeUtil.parseUtcTime(time) / 1000 + ConfigManager.getInstance().getLong("server_time_offset"), ConfigManager.getInstance().getLong("server_time_offset")));
                Logger.logError("TTTTT", "-----------------TimeUtil.parseUtcTime(conversation.getTime()):" + TimeUtil.parseUtcTime(time) / 1000);
            }
        }
    }

    private void resetHolder(ConversationHolder holder) {
        holder.titleText.setVip(false);
        holder.contentText.setVip(false);
        holder.overdueIcon.setVisibility(View.GONE);
        holder.avatarImage.setOnClickListener(null);
        holder.avatarImage.setClickable(false);
    }

    private void bindComment(ConversationHolder holder,
                             MConversation conversation) {
        holder.avatarImage.setImageResource(R.drawable.icon_msg_comment);
        holder.titleText.setText(R.string.tile_line);
        holder.vipIcon.setVisibility(View.INVISIBLE);
        resetHolder(holder);
        showTimeText(conversation.getTime(), holder.timeText);
        String content = conversation.getContent();
        try {
            JSONObject object = new JSONObject(content);
            if (object.has("comment")) {
                holder.contentText.setText(object.getString("comment"));
            }
        } catch (JSONException e) {
            holder.contentText.setText(conversation.getContent());
        }
    }

    private void bindSysMsg(ConversationHolder holder,
                            MConversation conversation) {
        holder.avatarImage.setImageResource(R.drawable.icon_msg_notice);
        holder.titleText.setText(R.string.msgcenter_sysmsg);
        holder.vipIcon.setVisibility(View.INVISIBLE);
        resetHolder(holder);
        showTimeText(conversation.getTime(), holder.timeText);
        try {
            JSONObject obj = new JSONObject(
                    conversation.getContent());
            holder.contentText.setText(obj.getString("content"));
        } catch (JSONException e) {
            holder.contentText.setText(conversation.getContent());
        }
    }
}
