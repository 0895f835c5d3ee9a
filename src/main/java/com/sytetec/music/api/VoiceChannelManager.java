/*
 * Connects the voice channel SDK, reached through QinjiaManager, to the rest of the app. The
 * constructor gives the SDK the current user's names and id and installs a listener. That listener
 * rebroadcasts each SDK event as an app-wide Intent whose action is one of the public action
 * strings, with event details as extras. The join, exit and talk methods call the SDK's voice
 * channel API. Starting with joinChannel2, a Timer fires TrafficPollTask every second, which posts
 * the current send traffic update to the main thread through mainHandler.
 */
package com.sytetec.music.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.taldelor.api.voichannel.ChannelInfo;
import com.taldelor.api.voichannel.ErrorType;
import com.taldelor.api.voichannel.LoginInfo;
import com.taldelor.api.voichannel.MemberType;
import com.taldelor.api.voichannel.TalkMode;
import com.taldelor.api.voichannel.VoiChannelAPIListener;
import com.sytetec.music.App;
import com.sytetec.music.common.Logger;
import com.sytetec.qinjia_lib.QinjiaManager;

import java.util.Date;
import java.util.Map;
import java.util.Timer;

public class VoiceChannelManager {
    /**
     * Created lazily by getInstance. The constructor is public as well, and every construction
     * installs login info and a listener again.
     */
    static VoiceChannelManager instance;

    /**
     * Receivers filter on these strings, and each listener callback below broadcasts exactly one
     * of them.
     */
    public static String actionMemberTypesChanged = "action_room_notify_channel_member_types";
    public static String actionTalkModeChanged = "action_room_notify_channel_talk_mode";
    public static String actionChannelRemoved = "action_room_channel_removed";
    public static String actionError = "action_room_on_error";
    public static String actionExit = "action_room_on_exit";
    public static String actionExitChannel = "action_room_on_exit_channel";
    public static String actionChannelDetail = "action_room_get_channel_detail";
    public static String actionChannelMember = "action_room_get_channel_member";
    public static String actionUserNickname = "action_room_get_user_nickname";
    public static String actionJoinChannel = "action_room_join_channel";
    public static String actionMuteStateChanged = "action_room_mute_state_change";
    public static String actionRemoveChannelMember = "action_room_remove_channel_member";
    public static String actionSilencedStateChanged = "action_room_silenced_state_changed";
    public static String actionStartTalking = "action_room_start_talking";
    public static String actionStopTalking = "action_room_stop_talking";

    /**
     * Bound to the main looper, so Runnables that TrafficPollTask posts from the Timer's
     * background thread run on the UI thread.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Non-null only between startTrafficTimer and stopTrafficTimer. The null check in
     * startTrafficTimer keeps a second join from starting a second timer.
     */
    Timer trafficTimer;
    boolean active=false;

    /**
     * The first call builds the instance, and building it reads the user's names and id from
     * UserManager at that moment.
     */
    public static VoiceChannelManager getInstance(){
        if (instance == null){
            return instance = new VoiceChannelManager();
        }
        return instance;
    }


    /**
     * The nickname comes from the first name, and the username and user id also come from
     * UserManager. The listener is set last and receives the SDK events from then on.
     */
    public VoiceChannelManager(){
        QinjiaManager.getInstance().setNickname(UserManager.getInstance().getFirstName());
        QinjiaManager.getInstance().setUsername(UserManager.getInstance().getUsername());
        LoginInfo info = new LoginInfo();
        info.setNickname(UserManager.getInstance().getFirstName());
        info.setUserId(UserManager.getInstance().getUserId());
        QinjiaManager.getInstance().getVoiceChannelApi().setLoginInfo(info);
        QinjiaManager.getInstance().setListener(new VoiceChannelListener());
    }

    /**
     * Initializes QinjiaManager with the app key from App; it reads and changes no state of this
     * instance.
     */
    public void initSdk(Context context){
        QinjiaManager.init(context, App.getApp().getQinjiaAppKey());
    }

    /**
     * Sets the action on the given Intent and broadcasts it through the application context, so
     * callers put their extras on the Intent before calling.
     */
    void sendAction(String action, Intent intent){
        intent.setAction(action);
        App.getApp().sendBroadcast(intent);
    }

    /**
     * Each callback logs its action, builds a fresh Intent and broadcasts it. Only ids, flags, the
     * error type and channel fields travel as extras. The member type map and the nickname map are
     * not forwarded, so receivers get no data with those two events.
     */
    class VoiceChannelListener implements VoiChannelAPIListener {

        @Override
        public void notifyChannelMemberTypes(
                Map<String, MemberType> members) {
            Logger.debug(actionMemberTypesChanged);
            Intent intent = new Intent();
            sendAction(actionMemberTypesChanged,intent);
        }

        @Override
        public void notifyChannelTalkMode(TalkMode mode) {
            Logger.debug(actionTalkModeChanged);
            Intent intent = new Intent();
            sendAction(actionTalkModeChanged,intent);
        }

        @Override
        public void onChannelRemoved() {
            Logger.debug(actionChannelRemoved);
            Intent intent = new Intent();
            sendAction(actionChannelRemoved, intent);
        }

        @Override
        public void onError(ErrorType errorType) {
            Log.e("test","===Error==="+errorType);
            Intent intent = new Intent();
            intent.putExtra("errorType", errorType);
            sendAction(actionError,intent);
        }

        @Override
        public void onExit(boolean success) {
            Logger.debug(actionExit);
            Intent intent = new Intent();
            intent.putExtra("success", success);
            sendAction(actionExit,intent);
        }

        @Override
        public void onExitChannel(boolean success) {
            Logger.debug(actionExitChannel);
            Intent intent = new Intent();
            intent.putExtra("success", success);
            sendAction(actionExitChannel,intent);
        }

        @Override
        public void onGetChannelDetail(ChannelInfo info) {
            Logger.debug(actionChannelDetail);
            Intent intent = new Intent();
            // Carries ChannelInfo's getChannel() and getName() values as the "channel" and "name"
            // extras.
            intent.putExtra("channel", info.getChannel());
            intent.putExtra("name", info.getName());
            sendAction(actionChannelDetail,intent);
        }

        @Override
        public void onGetChannelMember(String userId) {
            Logger.debug(actionChannelMember);
            Intent intent = new Intent();
            intent.putExtra("userId",userId);
            sendAction(actionChannelMember,intent);
        }

        @Override
        public void onGetUserNickname(Map<String, String> usernames) {
            Logger.debug(actionUserNickname);
            Intent intent = new Intent();
            sendAction(actionUserNickname,intent);
        }

        @Override
        public void onJoinChannel(boolean success) {
            Logger.debug(actionJoinChannel);
            Intent intent = new Intent();
            intent.putExtra("success", success);
            sendAction(actionJoinChannel,intent);
        }

        @Override
        public void onMuteStateChanged(boolean muted) {
            Logger.debug(actionMuteStateChanged);
            Intent intent = new Intent();
            intent.putExtra("muted",muted);
            sendAction(actionMuteStateChanged,intent);
        }

        @Override
        public void onRemoveChannelMember(String userId) {
            Logger.debug(actionRemoveChannelMember);
            Intent intent = new Intent();
            intent.putExtra("userId",userId);
            sendAction(actionRemoveChannelMember,intent);
        }

        @Override
        public void onSilencedStateChanged(boolean silenced,String userId) {
            Logger.debug(actionSilencedStateChanged);
            Intent intent = new Intent();
            intent.putExtra("userId",userId);
            intent.putExtra("silenced",silenced);
            sendAction(actionSilencedStateChanged,intent);
        }

        @Override
        public void onStartTalking(String userId) {
            Logger.debug(actionStartTalking);
            Intent intent = new Intent();
            intent.putExtra("userId",userId);
            sendAction(actionStartTalking,intent);
        }

        @Override
        public void onStopTalking(String userId) {
            Logger.debug(actionStopTalking);
            Intent intent = new Intent();
            intent.putExtra("userId",userId);
            sendAction(actionStopTalking,intent);
        }

    }

    /**
     * The traffic timer starts right after the join is requested, without waiting for
     * onJoinChannel. If the join fails, the timer keeps running until exitChannel2 or stopTalking2
     * stops it.
     */
    public void joinChannel2(String channel,String name) {
        ChannelInfo channelInfo = new ChannelInfo(channel, name) ;
        QinjiaManager.getInstance().getVoiceChannelApi().joinChannel(channelInfo);
        startTrafficTimer();
    }

    /**
     * Stops the timer before the exit call, so polling has ended by the time the SDK leaves the
     * channel.
     */
    public void exitChannel2() {
        stopTrafficTimer();
        QinjiaManager.getInstance().getVoiceChannelApi().exitChannel();
    }


    /**
     * Does nothing when QinjiaManager reports no connection, and it does not restart traffic
     * polling.
     */
    public void startTalking2(){
        if(QinjiaManager.getInstance().isConnected()){
            QinjiaManager.getInstance().getVoiceChannelApi().startTalking();
        }
    }

    /**
     * Stopping talk also cancels traffic polling, but only when connected. A later startTalking2
     * does not restart it; within this class only joinChannel2 does.
     */
    public void stopTalking2(){
        if(QinjiaManager.getInstance().isConnected()){
            stopTrafficTimer();
            QinjiaManager.getInstance().getVoiceChannelApi().stopTalking();
        }
    }

    /**
     * Schedules TrafficPollTask to run at once and then every 1000 ms. This is fixed-delay
     * scheduling, so a late run pushes the later runs back.
     */
    public void startTrafficTimer() {
        if(trafficTimer==null){
            TrafficPollTask task = new TrafficPollTask(this);
            trafficTimer = new Timer();
            trafficTimer.schedule(task, new Date(), 1000);
        }
    }

    /**
     * Timer.cancel drops future runs, but an update already posted to mainHandler still runs. A
     * cancelled Timer can't be reused, so the field is set to null and the next start creates a
     * new one.
     */
    public void stopTrafficTimer() {
        if(trafficTimer!=null){
            trafficTimer.cancel();
            trafficTimer = null;
        }
    }
}
