/*
 * Drives a room's chat panel. Chat entries, each a JSONObject with a contentType and a data
 * payload, sit in one list that a ChatMessageAdapter shares. The add methods turn system events,
 * notices, user lines and raw messages into entries, trim the list and refresh the adapter. The
 * toolbar switches among the RoomState layouts according to roomInfo, and button clicks are
 * checked against a local ban countdown and a two-second send limit. Room info may arrive before
 * or after onCreateView; viewReady and historyLoaded let either order apply it once.
 */
package com.sytetec.music.ui.room;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rockerhieu.emojicon.EmojiconEditText;
import com.sytetec.music.R;
import com.sytetec.music.adapter.ChatMessageAdapter;
import com.sytetec.music.api.ConfigManager;
import com.sytetec.music.api.EventTracker;
import com.sytetec.music.api.GiftGradeCache;
import com.sytetec.music.api.RoomManager;
import com.sytetec.music.api.UserManager;
import com.sytetec.music.common.Logger;
import com.sytetec.music.ui.popup2.WaitMicDialog;
import com.sytetec.music.ui.popup.PresentPopupWindow;
import com.sytetec.music.ui.toast.CustomToast;
import com.sytetec.utils.format.TimeUtil;
import com.sytetec.utils.image.ImageUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomChatFragment extends BaseRoomFragment implements TextWatcher, View.OnClickListener, View.OnTouchListener, WaitMicDialog.Listener, PresentPopupWindow.OnGiftSentListener {
    /**
     * This is the same list instance the adapter receives in onCreateView, so adding here and then
     * calling notifyDataSetChanged is how entries reach the screen.
     */
    private List<JSONObject> messages;
    JSONObject roomInfo;
    private RelativeLayout toolbar;
    private RelativeLayout inputWrap;
    private RelativeLayout speakWrap;
    private ImageButton soundButton;
    private ImageButton inputButton;
    private ImageButton giftButton;
    private EmojiconEditText contentEdit;
    private Button sendButton;
    private Button waitButton;
    private Button waittingButton;
    private Button speakButton;
    private ImageView arrowView;
    private InputListener inputListener;
    private ChatMessageAdapter adapter;
    PresentPopupWindow broadcasterView;
    GiftBanner giftBanner;
    ListView chatList;
    private WaitMicDialog dialog;
    /**
     * Set by loadRoomHistory so the notice and tips entries are added only once per fragment.
     */
    boolean historyLoaded;
    /**
     * Becomes true at the end of onCreateView; until then onRoomInfo only stores the info and
     * leaves the views alone.
     */
    private boolean viewReady;
    /**
     * ChatHandler acts only on messages whose what equals banMessageWhat (101) and whose arg1
     * equals banMessageArg (5004).
     */
    int banMessageWhat;
    int banMessageArg;
    /**
     * Decides which buttons afterTextChanged shows once the input is emptied; starts as STOP.
     */
    private RoomState state;
    /**
     * Remaining ban time, counted down by isBanned and formatted by TimeUtil.afterTimeStr in the
     * ban dialogs. lastTimeStamp below is the millisecond point that countdown measures from.
     */
    int remainTime;
    long lastTimeStamp;
    /**
     * Time of the last chat actually sent; refused taps do not move it.
     */
    private long lastSendTime;
    /**
     * Created in the constructor, so it binds to the looper of the thread that builds the
     * fragment. ChatHandler reads the ban fields back from this fragment.
     */
    Handler handler;

    public RoomChatFragment() {
        this.messages = new ArrayList();
        this.banMessageWhat = 101;
        this.banMessageArg = 5004;
        this.state = RoomState.STOP;
        this.remainTime = 0;
        this.lastTimeStamp = 0L;
        this.lastSendTime = 0L;
        this.handler = new ChatHandler(this);
    }

    /**
     * Sends the text through RoomManager; the outcome goes to a ChatApiCallback bound to this
     * fragment.
     */
    private void sendChat(String text) {
        RoomManager.getInstance().sendMessage(text, new ChatApiCallback(this));
    }

    /**
     * Skipped once the activity is finishing. The dialog ignores the back key but closes on a
     * touch outside, and it is handed to registerDialog after it is shown.
     */
    final void showDialog(String message) {
        if(!getActivity().isFinishing()) {
            Dialog dialog = (new AlertDialog.Builder(this.getActivity())).setTitle(R.string.dialog_title_default).setMessage(message).setPositiveButton(R.string.dialog_btn_know, null).create();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            this.registerDialog(dialog);
        }

    }

    // Keeps the chat history bounded by dropping the oldest entry.
    private void trimMessages() {
        // Every add method appends one entry and then calls this, so the list peaks at 2001
        // entries and drops back to 2000. Removing index 0 shifts all later entries.
        if(this.messages != null && this.messages.size() > 2000) {
            this.messages.remove(0);
        }

    }

    /**
     * Colors the formatted gift text by fixed offsets: who in red, the next 4 characters white,
     * owner red, then white through giftName plus one more character. The one character at
     * who+owner+giftName+6 is replaced by the bitmap, and the rest is white. Example with who of
     * length 3, owner 2 and giftName 4: red 0-3, white 3-7, red 7-9, white 9-14, image 15-16,
     * white 16 to the end. The offsets rely on the layout of room_chat_gift_text, and setSpan
     * throws if the text is shorter. Flags 33 and 34 are SPAN_EXCLUSIVE_EXCLUSIVE and
     * SPAN_EXCLUSIVE_INCLUSIVE.
     */
    SpannableString buildGiftSpan(String who, String owner, String giftName, Bitmap bitmap, int size, int giftCount) {
        int WHITE = this.getResources().getColor(R.color.white);
        int RED = this.getResources().getColor(R.color.text_pink_ninth);
        String str = this.getString(R.string.room_chat_gift_text, new Object[]{who, owner, giftName, Integer.valueOf(giftCount)});
        SpannableString span = new SpannableString(str);
        span.setSpan(new ForegroundColorSpan(RED), 0, who.length(), 33);
        span.setSpan(new ForegroundColorSpan(WHITE), who.length(), who.length() + 4, 33);
        span.setSpan(new ForegroundColorSpan(RED), who.length() + 4, who.length() + owner.length() + 4, 33);
        span.setSpan(new ForegroundColorSpan(WHITE), who.length() + owner.length() + 4, who.length() + owner.length() + giftName.length() + 5, 33);
        if(bitmap != null) {
            ImageSpan imgSpan = new ImageSpan(this.getActivity(), bitmap);
            // Draws the bitmap as a size-by-size square; GiftBanner passes 1.5 times its text
            // size.
            imgSpan.getDrawable().setBounds(0, 0, size, size);
            span.setSpan(imgSpan, who.length() + owner.length() + giftName.length() + 6, who.length() + owner.length() + giftName.length() + 7, 34);
        }

        span.setSpan(new ForegroundColorSpan(WHITE), who.length() + owner.length() + giftName.length() + 7, span.length(), 33);
        return span;
    }

    @Override
    public void onCancelMic() {
        RoomManager.getInstance().fetchQueue(new RoomStatusListener(this));
    }

    /**
     * Adds an entry of the given contentType whose data holds only text; nothing happens once the
     * activity is finishing.
     */
    public void addTypedMessage(int contentType, String msg) {
        if(!getActivity().isFinishing()) {
            JSONObject message = new JSONObject();
            JSONObject data = new JSONObject();

            try {
                message.put("contentType", contentType);
                data.put("text", msg);
                // data is stored as the string form of the object, as in every other add method
                // except addRawMessage.
                message.put("data", data.toString());
                this.messages.add(message);
                this.trimMessages();
                this.adapter.notifyDataSetChanged();
            } catch (Exception exception) {
                exception.printStackTrace();
            }

        }
    }

    public void setInputListener(InputListener listener) {
        this.inputListener = listener;
    }

    /**
     * Adds up to two entries. The first is the notice prefix joined to msg, added only when msg is
     * neither empty nor the literal text null. The second is the tips string, which is always
     * added.
     */
    public void addNotice(String msg) {
        if(!getActivity().isFinishing()) {
            if(!TextUtils.isEmpty(msg) && !"null".equals(msg)) {
                msg = new StringBuilder(String.valueOf(this.getString(R.string.room_chat_notice))).append(msg).toString();
                this.addTypedMessage(1, msg);
            }

            msg = this.getString(R.string.room_chat_tips);
            this.addTypedMessage(1, msg);
        }
    }

    /**
     * Adds a contentType 0 entry. length is the length of the name inside text; for example,
     * addSystemEvent passes extra.length(), which is 3 for an extra of Ann.
     */
    public void addTextMessage(String who, int length) {
        if(!getActivity().isFinishing()) {
            JSONObject message = new JSONObject();

            try {
                message.put("contentType", 0);
                JSONObject data = new JSONObject();
                data.put("text", who);
                data.put("length", length);
                message.put("data", data.toString());
                this.messages.add(message);
                this.trimMessages();
                this.adapter.notifyDataSetChanged();
            } catch (Exception exception) {
                exception.printStackTrace();
            }

        }
    }

    /**
     * Adds a contentType 5 entry with two marked ranges: the first whoLength characters, and
     * insideLength characters starting at otherStart.
     */
    public void addHighlightMessage(String who, int whoLength, int otherStart, int otherLength) {
        if(!getActivity().isFinishing()) {
            JSONObject message = new JSONObject();

            try {
                message.put("contentType", 5);
                JSONObject data = new JSONObject();
                data.put("text", who);
                data.put("length", whoLength);
                data.put("insideStart", otherStart);
                data.put("insideLength", otherLength);
                message.put("data", data.toString());
                this.messages.add(message);
                this.trimMessages();
                this.adapter.notifyDataSetChanged();
            } catch (Exception exception) {
                exception.printStackTrace();
            }

        }
    }

    /**
     * Adds a contentType 3 entry; gradeId is stored under msgType and name under firstName.
     */
    public void addUserMessage(String userId, String name, String message, String gradeId, String createdTs) {
        if(!getActivity().isFinishing()) {
            JSONObject msg = new JSONObject();

            try {
                msg.put("contentType", 3);
                JSONObject data = new JSONObject();
                data.put("userId", userId);
                data.put("firstName", name);
                data.put("content", message);
                data.put("msgType", gradeId);
                data.put("createdTs", createdTs);
                msg.put("data", data.toString());
                this.messages.add(msg);
                this.trimMessages();
                this.adapter.notifyDataSetChanged();
            } catch (Exception exception) {
                exception.printStackTrace();
            }

        }
    }

    /**
     * Stores ri for later use. If the view exists, it loads the history once, enables the sound
     * and gift buttons that onCreateView disables when room info is missing, and recomputes the
     * speak state; otherwise onCreateView does this.
     */
    public void onRoomInfo(JSONObject ri) {
        this.roomInfo = ri;
        if(this.broadcasterView != null) {
            try {
                // A missing broadcaster key throws JSONException, which skips only setReceiver.
                this.broadcasterView.setReceiver(ri.getJSONObject("broadcaster"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if(this.viewReady) {
            this.loadRoomHistory();
            this.soundButton.setEnabled(true);
            this.giftButton.setEnabled(true);
            this.refreshSpeakState();
        }

    }

    /**
     * Delegates to GiftBanner.loadGift, which calls back after the banner finishes, or at once
     * when the gift cannot be shown.
     */
    public void sendGiftBanner(JSONObject gift, DoneCallback callback) {
        this.giftBanner.loadGift(gift, callback);
    }

    @Override
    public void onGiftSent(JSONObject gift, JSONObject room) {
        EventTracker.getInstance().trackEventInApp("SendGiftInRoom");
    }

    public void setWaitingDialogVisible(boolean visible) {
        // dialog is created in onCreateView, so before that the call does nothing. show and
        // dismiss are issued only when the dialog's shown state differs from the request.
        if (!getActivity().isFinishing() && this.dialog != null) {
            if (visible && !this.dialog.isShowing()) {
                this.dialog.show();
            } else if (!visible && this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
        }

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Any text always shows the send button; only an empty input falls back to the layout for
        // the current state.
        if (this.contentEdit.length() > 0) {
            this.sendButton.setVisibility(View.VISIBLE);
            this.sendButton.setEnabled(true);
            this.waitButton.setVisibility(View.GONE);
            this.waittingButton.setVisibility(View.GONE);
            this.soundButton.setVisibility(View.GONE);
        } else if (this.state == RoomState.READY) {
            this.sendButton.setVisibility(View.GONE);
            this.waitButton.setVisibility(View.VISIBLE);
            this.waittingButton.setVisibility(View.GONE);
            this.soundButton.setVisibility(View.GONE);
        } else if (this.state == RoomState.LIVING) {
            this.sendButton.setVisibility(View.GONE);
            this.waitButton.setVisibility(View.GONE);
            this.waittingButton.setVisibility(View.GONE);
            this.soundButton.setVisibility(View.VISIBLE);
        } else if (this.state == RoomState.WAITING) {
            this.waittingButton.setVisibility(View.VISIBLE);
            this.sendButton.setVisibility(View.GONE);
            this.waitButton.setVisibility(View.GONE);
            this.soundButton.setVisibility(View.GONE);
        } else if (this.state == RoomState.STOP) {
            this.sendButton.setVisibility(View.VISIBLE);
            this.waitButton.setVisibility(View.GONE);
            this.waittingButton.setVisibility(View.GONE);
            this.soundButton.setVisibility(View.GONE);
        }

        // Matches exactly 30 characters, so typing from 29 to 30 shows the toast, while a paste
        // that goes from 25 to 35 does not.
        if (editable.length() == 30 && !getActivity().isFinishing()) {
            CustomToast.createToast(this.getActivity(), R.string.room_input_tips, 0).show();
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Sets state from roomInfo. Not live gives STOP through showIdle. Live gives LIVING when this
     * user is the owner or the connected user, and READY for anyone else. Does nothing without
     * roomInfo, and a JSONException leaves the state as it was.
     */
    void refreshSpeakState() {
        if(!getActivity().isFinishing() && this.roomInfo != null) {
            this.arrowView.startAnimation(AnimationUtils.loadAnimation(this.getActivity(), R.anim.anim_btn_room_speak));

            try {
                if(this.roomInfo.getBoolean("is_live")) {
                    // connected_user is read as a string and parsed again as JSON; an empty value
                    // or the text null leaves uid empty.
                    String connectedUser = this.roomInfo.getString("connected_user");
                    String uid = "";
                    if(!TextUtils.isEmpty(connectedUser) && !"null".equals(connectedUser)) {
                        JSONObject jsonObject = new JSONObject(connectedUser);
                        uid = jsonObject.getString("id");
                    }

                    if(!RoomManager.getInstance().isOwner() && !UserManager.getInstance().isCurrentUser(uid)) {
                        this.state = RoomState.READY;
                        // showConnecting changes only the buttons and the toolbar color; showReady
                        // runs after it and also swaps the input and speak areas.
                        this.showConnecting();
                        this.showReady();
                    } else {
                        this.state = RoomState.LIVING;
                        this.showLiving();
                    }
                } else {
                    this.state = RoomState.STOP;
                    this.showIdle();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Turns a system event code into a chat entry: extra is put into the matching string, and its
     * length is passed as the highlighted span. Codes 2003 and 2013 use the room title instead of
     * extra. Those two codes, along with 2008, 2012 and 2017, need a current room. Unlisted codes
     * add nothing.
     */
    public void addSystemEvent(int event, String extra) {
        if(!getActivity().isFinishing()) {
            switch(event) {
                case 2001:
                    this.addTextMessage(this.getString(R.string.room_chat_enter_room, new Object[]{extra}), extra.length());
                    break;
                case 2003:
                    if(RoomManager.getInstance().getRoom() != null) {
                        extra = RoomManager.getInstance().getRoom().getShuffleSettings().getTitle();
                        this.addTextMessage(this.getString(R.string.room_chat_start_live, new Object[]{extra}), extra.length());
                    }
                    break;
                case 2004:
                    this.addTextMessage(this.getString(R.string.room_chat_exit_room, new Object[]{extra}), extra.length());
                    break;
                case 2005:
                    this.addTextMessage(this.getString(R.string.room_chat_wait_mic, new Object[]{extra}), extra.length());
                    break;
                case 2007:
                    this.addTextMessage(this.getString(R.string.room_chat_ban_speak, new Object[]{extra}), extra.length());
                    break;
                case 2008:
                    if(RoomManager.getInstance().getRoom() != null) {
                        String owner = RoomManager.getInstance().getRoom().getShuffleSettings().getTitle();
                        // insideStart is extra.length()+5, so the owner is expected five
                        // characters after the name; for example, an extra of length 3 marks the
                        // owner from index 8.
                        this.addHighlightMessage(this.getString(R.string.room_chat_upgrade_guardian, new Object[]{extra, owner}), extra.length(), extra.length() + 5, owner.length());
                    }
                    break;
                case 2009:
                    this.addTextMessage(this.getString(R.string.room_chat_cancel_guardian, new Object[]{extra}), extra.length());
                    break;
                case 2010:
                    this.addTextMessage(this.getString(R.string.room_chat_hang_up, new Object[]{extra}), extra.length());
                    break;
                case 2011:
                    this.addTextMessage(this.getString(R.string.room_chat_connect_line, new Object[]{extra}), extra.length());
                    break;
                case 2012:
                case 2017:
                    if(RoomManager.getInstance().getRoom() != null) {
                        this.addTextMessage(this.getString(R.string.room_chat_mic_cancel, new Object[]{extra}), extra.length());
                    }
                    break;
                case 2013:
                    if(RoomManager.getInstance().getRoom() != null) {
                        extra = RoomManager.getInstance().getRoom().getShuffleSettings().getTitle();
                        this.addTextMessage(this.getString(R.string.room_chat_stop_live, new Object[]{extra}), extra.length());
                    }
            }

        }
    }

    /**
     * Adds a contentType 2 entry that keeps msg itself as data, not its string form.
     */
    public void addRawMessage(JSONObject msg) {
        if(!getActivity().isFinishing()) {
            JSONObject message = new JSONObject();

            try {
                message.put("contentType", 2);
                message.put("data", msg);
                this.messages.add(message);
                this.trimMessages();
                this.adapter.notifyDataSetChanged();
            } catch (Exception exception) {
                exception.printStackTrace();
            }

        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Switches to the speak area with only the sound button visible and the toolbar in
     * tab_four_bg.
     */
    public void showLiving() {
        if(!getActivity().isFinishing()) {
            this.state = RoomState.LIVING;
            this.toolbar.setBackgroundColor(this.getResources().getColor(R.color.tab_four_bg));
            this.sendButton.setVisibility(View.GONE);
            this.waitButton.setVisibility(View.GONE);
            this.waittingButton.setVisibility(View.GONE);
            this.soundButton.setVisibility(View.VISIBLE);
            this.inputWrap.setVisibility(View.GONE);
            this.speakWrap.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Leaves state and the input and speak areas untouched; callers set state themselves.
     */
    public void showConnecting() {
        if(!getActivity().isFinishing()) {
            this.toolbar.setBackgroundColor(this.getResources().getColor(R.color.white));
            this.sendButton.setVisibility(View.GONE);
            this.waitButton.setVisibility(View.VISIBLE);
            this.waittingButton.setVisibility(View.GONE);
            this.soundButton.setVisibility(View.GONE);
        }
    }

    /**
     * Same as showIdle, except it also resets the toolbar to white.
     */
    public void showStopped() {
        if(!getActivity().isFinishing()) {
            this.state = RoomState.STOP;
            this.toolbar.setBackgroundColor(this.getResources().getColor(R.color.white));
            this.speakWrap.setVisibility(View.GONE);
            this.inputWrap.setVisibility(View.VISIBLE);
            this.sendButton.setVisibility(View.VISIBLE);
            this.waitButton.setVisibility(View.GONE);
            this.waittingButton.setVisibility(View.GONE);
            this.soundButton.setVisibility(View.GONE);
        }
    }

    public void showReady() {
        if(!getActivity().isFinishing()) {
            this.state = RoomState.READY;
            this.toolbar.setBackgroundColor(this.getResources().getColor(R.color.white));
            this.speakWrap.setVisibility(View.GONE);
            this.inputWrap.setVisibility(View.VISIBLE);
            this.waitButton.setVisibility(View.VISIBLE);
            this.soundButton.setVisibility(View.GONE);
            this.sendButton.setVisibility(View.GONE);
            this.waittingButton.setVisibility(View.GONE);
        }
    }

    /**
     * Changes only the two wait buttons, so the rest of the layout stays as showReady left it.
     */
    public void showWaiting() {
        if(!getActivity().isFinishing()) {
            this.state = RoomState.WAITING;
            this.waittingButton.setVisibility(View.VISIBLE);
            this.waitButton.setVisibility(View.GONE);
        }
    }

    public void showIdle() {
        if(!getActivity().isFinishing()) {
            this.state = RoomState.STOP;
            this.speakWrap.setVisibility(View.GONE);
            this.inputWrap.setVisibility(View.VISIBLE);
            this.sendButton.setVisibility(View.VISIBLE);
            this.soundButton.setVisibility(View.GONE);
            this.waitButton.setVisibility(View.GONE);
            this.waittingButton.setVisibility(View.GONE);
        }
    }

    /**
     * Called from both onCreateView and onRoomInfo. historyLoaded makes only the first call with a
     * current room add the notice, built from the room's getLyricUrl value.
     */
    void loadRoomHistory() {
        if(RoomManager.getInstance().getRoom() != null && !this.historyLoaded) {
            this.historyLoaded = true;
            this.addNotice(RoomManager.getInstance().getRoom().getLyricUrl());
        }
    }

    public boolean isBanned() {
        Logger.logDebug("FragmentRoomChat", "isRemainTime----->>>System:" + System.currentTimeMillis() + "  currentTime:" + this.lastTimeStamp + "  server_time_offset:" + ConfigManager.getInstance().getLong("server_time_offset") + "  remainTime:" + this.remainTime);
        // Seconds passed since the ban was reported or last checked, corrected by the server clock
        // offset.
        int lastRemain = (int)((System.currentTimeMillis() - this.lastTimeStamp) / 1000L - ConfigManager.getInstance().getLong("server_time_offset"));
        boolean isBanned = false;
        // Example: remainTime 60, lastTimeStamp 10 s ago and offset 0 give lastRemain 10. Since 10
        // < 60, remainTime becomes 50 and lastTimeStamp moves 10000 ms ahead, so the next call
        // counts only the time after now. Once elapsed time reaches remainTime, the method returns
        // false and leaves both fields as they were.
        if(lastRemain < this.remainTime) {
            this.remainTime -= lastRemain;
            this.lastTimeStamp += lastRemain * 1000L;
            isBanned = true;
        }

        return isBanned;
    }

    @Override
    public void onClick(View v) {
        // Hides the input first, then shows the gift view 500 ms later through ShowViewTask.
        if(v.getId() == R.id.btn_room_gift) {
            if(this.inputListener != null) {
                this.inputListener.onInputAction(this.contentEdit, false);
            }

            (new Handler()).postDelayed(new ShowViewTask(this, v), 500L);
        } else if(v.getId() == R.id.btn_room_send) {
            // A ban clears the typed text and shows the remaining ban time; text that is blank
            // after trimming is ignored.
            if(this.isBanned()) {
                this.contentEdit.setText("");
                this.showDialog(this.getString(R.string.room_banspeak_tips, new Object[]{TimeUtil.afterTimeStr(this.remainTime)}));
            } else if(!TextUtils.isEmpty(this.contentEdit.getText().toString().trim())) {
                // Sends 2000 ms or less apart are refused with a local notice, and the text stays
                // in the box. For example, with sends at 0 and 1.5 s the second is refused, while
                // one at 2.1 s goes through.
                if(System.currentTimeMillis() - this.lastSendTime <= 2000L) {
                    this.addTypedMessage(1, this.getString(R.string.room_chat_send_limit));
                } else {
                    this.lastSendTime = System.currentTimeMillis();
                    if(this.inputListener != null) {
                        this.inputListener.onInputAction(this.contentEdit, false);
                    }

                    // The untrimmed text is sent; trimming served only the blank check.
                    String text = this.contentEdit.getText().toString();
                    this.contentEdit.setText("");
                    this.sendChat(text);
                }
            }
        } else if(v.getId() == R.id.ibtn_room_sound) {
            if(this.inputListener != null) {
                this.inputListener.onInputAction(this.contentEdit, false);
            }

            // Shows the speak area; the ibtn_room_input branch below switches back.
            this.speakWrap.setVisibility(View.VISIBLE);
            this.inputWrap.setVisibility(View.GONE);
        } else if(v.getId() == R.id.ibtn_room_input) {
            this.inputWrap.setVisibility(View.VISIBLE);
            this.speakWrap.setVisibility(View.GONE);
        } else if(v.getId() == R.id.btn_room_wait) {
            // A ban shows the mic version of the ban dialog; otherwise live info is fetched and
            // handled by BanSpeakCallback.
            if(this.isBanned()) {
                this.showDialog(this.getString(R.string.room_banspeak_mic_tips, new Object[]{TimeUtil.afterTimeStr(this.remainTime)}));
            } else {
                if(this.inputListener != null) {
                    this.inputListener.onInputAction(this.contentEdit, false);
                }

                RoomManager.getInstance().fetchLiveInfo(new BanSpeakCallback(this));
            }
        } else if(v.getId() == R.id.btn_room_waitting) {
            this.setWaitingDialogVisible(true);
        }

    }

    /**
     * Inflates without a parent and binds every view first. The adapter wraps messages, so stored
     * entries appear without copying.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_room_chat, (ViewGroup)null);
        this.toolbar = (RelativeLayout)view.findViewById(R.id.layout_room_toolbar);
        this.inputWrap = (RelativeLayout)view.findViewById(R.id.layout_wrap_input);
        this.speakWrap = (RelativeLayout)view.findViewById(R.id.layout_wrap_speak);
        this.soundButton = (ImageButton)view.findViewById(R.id.ibtn_room_sound);
        this.inputButton = (ImageButton)view.findViewById(R.id.ibtn_room_input);
        this.giftButton = (ImageButton)view.findViewById(R.id.btn_room_gift);
        this.contentEdit = (EmojiconEditText)view.findViewById(R.id.et_room_content);
        this.sendButton = (Button)view.findViewById(R.id.btn_room_send);
        this.waitButton = (Button)view.findViewById(R.id.btn_room_wait);
        this.waittingButton = (Button)view.findViewById(R.id.btn_room_waitting);
        this.speakButton = (Button)view.findViewById(R.id.btn_room_speak);
        this.arrowView = (ImageView)view.findViewById(R.id.iv_room_arrow);
        this.chatList = (ListView)view.findViewById(R.id.listview);
        this.adapter = new ChatMessageAdapter(this.getActivity(), this.messages);
        this.chatList.setAdapter(this.adapter);
        this.giftBanner = new GiftBanner(this.getActivity());
        this.giftBanner.bindViews(view);
        this.broadcasterView = new PresentPopupWindow(this.getActivity());
        this.broadcasterView.setListener(this);
        // Room info that has already been delivered is applied here; without it, the sound and
        // gift buttons stay disabled until onRoomInfo.
        if(this.roomInfo != null) {
            try {
                this.broadcasterView.setReceiver(this.roomInfo.getJSONObject("broadcaster"));
                this.loadRoomHistory();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            this.refreshSpeakState();
        } else {
            this.soundButton.setEnabled(false);
            this.giftButton.setEnabled(false);
        }

        this.soundButton.setOnClickListener(this);
        this.inputButton.setOnClickListener(this);
        this.giftButton.setOnClickListener(this);
        this.sendButton.setOnClickListener(this);
        this.waitButton.setOnClickListener(this);
        this.waittingButton.setOnClickListener(this);
        this.speakButton.setOnTouchListener(this);
        this.contentEdit.addTextChangedListener(this);
        this.dialog = new WaitMicDialog(this.getActivity());
        this.dialog.setListener(this);
        // Set last so that onRoomInfo touches the views only after they are bound and their
        // listeners are set.
        this.viewReady = true;
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Push-to-talk: a press starts media via refreshMedia and stops the arrow animation; a release
     * or cancel calls stopMedia and restarts the animation. Returning true consumes every touch
     * event on the view.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(!this.getActivity().isFinishing() && v.getId() == R.id.btn_room_speak) {
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                this.speakButton.setBackgroundResource(R.drawable.btn_talking_down);
                this.arrowView.clearAnimation();
                RoomManager.getInstance().refreshMedia();
            } else if(event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                this.speakButton.setBackgroundResource(R.drawable.btn_talking_up);
                this.arrowView.startAnimation(AnimationUtils.loadAnimation(this.getActivity(), R.anim.anim_btn_room_speak));
                RoomManager.getInstance().stopMedia();
            }
        }

        return true;
    }

    public interface DoneCallback {
        void onDone();
    }

    /**
     * isFocus is false at every call in this fragment, which uses the listener to drop the input
     * before other actions.
     */
    public interface InputListener {
        void onInputAction(View v, boolean isFocus);
    }

    /**
     * WAITING is set only by showWaiting; the other three come from refreshSpeakState and the show
     * methods.
     */
    public static enum RoomState {
        LIVING,
        WAITING,
        READY,
        STOP;
    }

    /**
     * Inner class, so it can call the fragment's buildGiftSpan; it animates gift notices in the
     * big banner view.
     */
    class GiftBanner {
        Context context;
        View bigBanner;
        View bannerLayout;
        TextView bannerText;
        int textSize = 0;

        public GiftBanner(Context context) {
            this.context = context;
        }

        void bindViews(View root) {
            this.bigBanner = root.findViewById(R.id.layout_big_git_banner);
            this.bannerLayout = this.bigBanner.findViewById(R.id.layout_gift_banner);
            this.bannerText = (TextView)this.bigBanner.findViewById(R.id.tv_text);
            // Image size for the gift icon, 1.5 times the banner's text size; 20 px text gives 30.
            this.textSize = (int)(this.bannerText.getPaint().getTextSize() * 1.5D);
        }

        /**
         * Timeline: at 0 ms the layout slides in with the text hidden. FadeInTask runs at 500 ms,
         * the hide animation starts at 4000 ms, and HideViewTask runs with the callback at 4400
         * ms.
         */
        void showGiftBanner(String who, String owner, String giftName, int giftCount, Bitmap bitmap, DoneCallback callback) {
            this.bannerText.setText(RoomChatFragment.this.buildGiftSpan(who, owner, giftName, bitmap, this.textSize, giftCount));
            this.bannerLayout.setVisibility(View.VISIBLE);
            this.bannerText.setVisibility(View.GONE);
            Animation in = AnimationUtils.loadAnimation(this.context, R.anim.anim_gift_banner_show_right);
            this.bannerLayout.startAnimation(in);
            (new Handler()).postDelayed(new FadeInTask(this), 500L);
            Animation out = AnimationUtils.loadAnimation(this.context, R.anim.anim_gift_banner_hide_left);
            (new Handler()).postDelayed(new StartAnimationTask(this, out), 4000L);
            (new Handler()).postDelayed(new HideViewTask(this, callback), 4400L);
        }

        /**
         * Looks the gift up by gift_id in GiftGradeCache. When it is found, the thumbnail loads
         * asynchronously, AvatarLoadListener receives the name, receiver, gift name, count and
         * callback, and the early return skips the direct callback. An unknown gift or a missing
         * JSON field calls onDone at once when a callback is given.
         */
        synchronized void loadGift(JSONObject gift, DoneCallback callback) {
            try {
                JSONObject present = GiftGradeCache.getInstance().getPresentById(gift.getString("gift_id"));
                if(present != null) {
                    String who = gift.getJSONObject("user").getString("first_name");
                    String owner = gift.getString("to");
                    String giftName = present.getString("name");
                    int giftCount = gift.getInt("number");
                    ImageUtil.get(this.context).getImageBitmap(present.getString("thumbnail"), new AvatarLoadListener(this, callback, who, owner, giftName, giftCount));
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if(callback != null) {
                callback.onDone();
            }

        }
    }
}
