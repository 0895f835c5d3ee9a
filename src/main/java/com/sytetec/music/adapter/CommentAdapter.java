/*
 * Shows a JSONArray of comments as list rows. Each row view carries its CommentHolder in its tag,
 * and bind inflates the layout on first use, then fills in the name and VIP flag, the message, the
 * converted time, the avatar and an optional quoted reply for the given position. The avatar loads
 * asynchronously through CommentImageListener, which matches the view's tag_image_loader tag
 * against its URL. Tapping the avatar opens the author's page through AnchorOpenListener unless
 * the author is the logged-in user. setComments does not notify, so the caller must refresh the
 * list.
 */
package com.sytetec.music.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytetec.music.R;
import com.sytetec.music.api.ScreenAdapter;
import com.sytetec.music.api.UserManager;
import com.sytetec.utils.format.TimeUtil;
import com.sytetec.utils.image.ImageUtil;
import com.sytetec.widget.viptextview.VipTextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentAdapter extends BaseAdapter {

    Context context;
    /**
     * Null until setComments runs, and getCount then reports 0 rows.
     */
    JSONArray comments;

    public CommentAdapter(Context context) {
        super();
        this.context = context;
    }


    public void setComments(JSONArray comments) {
        this.comments = comments;
    }

    @Override
    public int getCount() {
        return comments == null ? 0 : comments.length();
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
        CommentHolder holder;
        if (convertView != null && convertView.getTag() != null) {
            holder = (CommentHolder) convertView.getTag();
        } else {
            holder = new CommentHolder();
        }
        holder.bind(position);
        holder.rootView.setTag(holder);
        return holder.rootView;
    }

    class CommentHolder {
        // Owning adapter, reached from the listener classes
        final CommentAdapter adapter = CommentAdapter.this;
        /**
         * Guards the inflate and view lookups so they run once per holder; later binds only
         * replace content.
         */
        boolean initialized;
        int position;
        View rootView;
        VipTextView nameView;
        TextView lineView;
        TextView timeView;
        ImageView coverView;
        ImageView defaultAvatarView;
        TextView replyView;
        ImageView replyIcon;

        void bind(final int position) {
            if (!initialized) {
                this.initialized = true;
                this.position = position;
                this.rootView = LayoutInflater.from(context).inflate(R.layout.item_comment, null);
                this.coverView = (ImageView) rootView.findViewById(R.id.iv_cover);
                this.defaultAvatarView = (ImageView) rootView.findViewById(R.id.iv_default);
                this.replyIcon = (ImageView) rootView.findViewById(R.id.iv_reply);
                this.nameView = (VipTextView) rootView.findViewById(R.id.tv_name);
                this.lineView = (TextView) rootView.findViewById(R.id.tv_line);
                this.replyView = (TextView) rootView.findViewById(R.id.tv_reply);
                this.timeView = (TextView) rootView.findViewById(R.id.tv_time);
                ScreenAdapter.getInstance().setViewSize(coverView, 72);
                ScreenAdapter.getInstance().setViewSize(defaultAvatarView, 72);
            }
            // The row is cleared first, so a missing or mistyped field is logged and the row keeps
            // only what was set before the failing field.
            nameView.setText("");
            lineView.setText("");
            timeView.setText("");
            replyView.setVisibility(View.GONE);
            coverView.setImageResource(R.drawable.anchor_avatar_default);
            // Clearing the loader tag makes a late response for the row's previous avatar URL fail
            // the URL match in CommentImageListener, so it is dropped.
            coverView.setTag(R.id.tag_image_loader, null);
            // Reset so a recycled row doesn't keep the previous author's click handler if this
            // bind fails before the handler is chosen.
            coverView.setOnClickListener(null);
            try {
                final JSONObject obj = comments.getJSONObject(position);
                JSONObject user = obj.getJSONObject("user");
                nameView.setVip(UserManager.getInstance().isNotExpired(user));
                nameView.setText(user.getString("first_name"));
                coverView.setImageResource(R.drawable.anchor_avatar_default);
                String url = user.getString("avatar");
                // The tag is set before the request because a cached bitmap can be delivered at
                // once, and the listener compares against this tag.
                coverView.setTag(R.id.tag_image_loader, url);
                ImageUtil.get(context).getImageMiniBitmap(url, new CommentImageListener(this, url));
                lineView.setText(obj.getString("message"));
                String time = TimeUtil.getConverTime(obj.getString("create_time"), false);
                timeView.setText(time);
                // The reply quote shows only when to_line exists, is not empty and is not JSON
                // null, which optString reads back as the text "null".
                if (obj.has("to_line") &&
                        !TextUtils.isEmpty(obj.optString("to_line")) && !"null".equals(obj.getString("to_line"))) {
                    replyView.setVisibility(View.VISIBLE);
                    JSONObject line = obj.getJSONObject("to_line");
                    String toName = line.getJSONObject("user").getString("first_name");
                    SpannableString name = new SpannableString(context.getString(
                                    R.string.line_reply, toName, line.getString("message"))
                    );
                    // The spans assume the formatted line_reply text puts toName right after a
                    // two-character prefix. For example, with toName "Lee", characters 0–2 get the
                    // third colour, 2–5 the second and 5 to the end the third.
                    name.setSpan(new ForegroundColorSpan(
                            context.getResources().getColor(R.color.text_black_third)), 0, 2,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    );
                    name.setSpan(new ForegroundColorSpan(
                            context.getResources().getColor(R.color.text_black_second)), 2,
                            toName.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    );
                    name.setSpan(new ForegroundColorSpan(
                            context.getResources().getColor(R.color.text_black_third)),
                            toName.length() + 2, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    );
                    replyView.setText(name);
                } else {
                    replyView.setVisibility(View.GONE);
                }

                // For the user's own comment the reply icon is hidden and the avatar does nothing
                // on tap. A missing user "id" throws here, which leaves the icon as the previous
                // bind set it.
                if(UserManager.getInstance().isLoggedIn() &&
                        UserManager.getInstance().isCurrentUser(user.getString("id"))) {
                    replyIcon.setVisibility(View.GONE);
                    coverView.setOnClickListener(null);
                }else {
                    replyIcon.setVisibility(View.VISIBLE);
                    coverView.setOnClickListener(new AnchorOpenListener(this, user));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
