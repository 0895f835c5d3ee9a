/*
 * Holds the client-side state of a voice channel session, such as user id, channel id, mute flags,
 * talk mode, member type and the talking map, and drives the VoiceManager SDK client. Most public
 * calls return at once until init has set an app key, check that login succeeded, then forward an
 * action to the SDK. Events come back through dispatchMessage, which updates state and posts
 * notifier tasks to a main-looper Handler. Login needs connection data: it uses the passed token,
 * else one stored in SharedPreferences under appKey and room id, else asks the SDK to create one
 * and continues in onCreateToken. init must run before login, because the token store and the key
 * prefix are set there.
 */
package com.taldelor.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.taldelor.api.voichannel.ErrorType;
import com.taldelor.api.voichannel.MemberType;
import com.taldelor.api.voichannel.TalkMode;
import com.taldelor.api.voichannel.VoiChannelAPIListener;
import com.taldelor.core.CoreManager;
import com.taldelor.set.AppEnvironment;
import com.taldelor.set.Globals;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class VoiChannelService {
    /**
     * Set by logout so the next network-invalid error (999) resets state but is not posted to
     * listeners; that error clears it again.
     */
    boolean forceLogout = false;

    String userId = "";
    /**
     * Channel id 1 is treated as being in no channel: it is reset to 1 on logout, on the own user
     * leaving and on network loss, and most channel events are ignored while it holds.
     */
    private int channelId = 1;
    private boolean muted = false;
    private boolean selfMuted = false;
    private TalkMode talkMode = TalkMode.Freedom;
    private MemberType memberType = MemberType.Common;
    /**
     * Keyed by member id; restarted with only the own user on join and cleared on own leave and
     * network loss.
     */
    Map<String, SdkProtocol.MemberRequest> members = new HashMap<String, SdkProtocol.MemberRequest>();
    /**
     * Member id mapped to whether listeners were told that member is talking; a key is added on a
     * start event and removed on a stop, and its value is false while self-muted.
     */
    private Map<String, Boolean> talkingUsers = new HashMap<String, Boolean>();
    /**
     * Set by requestTalk even when speaking is not yet allowed, so refreshTalkPermission can start
     * talking once permission turns on.
     */
    private boolean talkRequested = false;
    private boolean canSpeak = false;

    private boolean previousCanSpeak = false;
    private boolean loggedIn = false;
    private Handler mainHandler = null;
    private String appKey = null;
    // sdk layer properties
    private VoiceManager sdkClient = VoiceManager.getInstance();
    private Context appContext;
    private SdkEventListener sdkListener = new SdkEventListener(this,sdkClient);
    private ChannelToken currentToken;
    private SharedPreferences prefs;
    /**
     * True from createToken until onCreateToken or clearCreatingToken; while set, 999 errors are
     * logged and not posted.
     */
    private boolean creatingToken = false;

    /**
     * Vector methods are individually synchronized; the check-then-add in addListener also locks
     * this.
     */
    List<VoiChannelAPIListener> listeners = new Vector<VoiChannelAPIListener>();

    public VoiChannelService(){
        // A Handler on the main looper, so every notifier posted from dispatchMessage runs on the
        // UI thread whichever thread calls it.
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
    }
    void notifyStopTalking(VoiChannelAPIListener target, String memberID) {
        // The talking entry is removed even when target is null.
        if (target != null)
            target.onStopTalking(memberID);
        talkingUsers.remove(memberID);

    }

    /**
     * Copies the connection fields from a stored or created token into the session token and
     * leaves roomId as it was; a null target is ignored.
     */
    private void fillToken(ChannelToken targetToken, TokenInfo result) {
        if (targetToken != null) {
            targetToken.ip = result.getIp();
            targetToken.port = result.getPort();
            targetToken.udpPort = result.getUdpPort();
            targetToken.channelId = result.getChannelId();
        }

    }

    private void persistToken(TokenInfo result) {
        if (result != null) {
            SharedPreferences.Editor edit = prefs.edit();
            // Stored under tokenKey(roomId); commit writes synchronously before returning.
            edit.putString(tokenKey(result.getRoomId()), result.toTokenString());
            edit.commit();
        }
    }
    /**
     * Flips every talkingUsers entry whose flag differs from talking, and posts one start or stop
     * notice per flipped member; the entries stay, so a later flip reports the member again.
     */
    private void updateTalkingStates(boolean talking) {
        // Entry.setValue during iteration is allowed for HashMap; adding or removing keys inside
        // this loop would not be.
        for (Map.Entry<String, Boolean> talkState : talkingUsers.entrySet()) {
            if (talkState.getValue() != talking) {
                talkState.setValue(talking);
                final String key = talkState.getKey();
                mainHandler.post(new TalkingStateNotifier(this, key, talking));
            }
        }
    }

    /**
     * True only when a stored token exists for the room with a non-empty ip, positive TCP and UDP
     * ports and a positive channel id; the expired flag is not checked here.
     */
    private boolean hasValidToken(int tokenID) {
        boolean result = false;

        TokenInfo tokenInfo = loadToken(tokenID);
        if (tokenInfo != null) {
            String ip = tokenInfo.getIp();
            int port = tokenInfo.getPort();
            int udpport = tokenInfo.getUdpPort();
            if (!TextUtils.isEmpty(ip) && port > 0 && udpport > 0 && tokenInfo.getChannelId() > 0) {
                result = true;
            }
        }

        return result;
    }

    private TokenInfo loadToken(int roomID) {
        String key = tokenKey(roomID);
        // A missing key gives the empty default and so null, so an absent entry and a blank entry
        // are treated alike.
        String tokenStr = prefs.getString(key, "");
        TokenInfo tokenInfo = null;
        if (!TextUtils.isEmpty(tokenStr)) {
            tokenInfo = new TokenInfo(tokenStr);
        }

        return tokenInfo;
    }

    /**
     * Same field checks as hasValidToken, applied to the in-memory token; for example, ip set but
     * port 0 makes it invalid, and login then falls back to storage.
     */
    private boolean isTokenValid(ChannelToken token) {
        boolean result = false;
        if (token != null && !TextUtils.isEmpty(token.ip) && (token.port > 0) && token.udpPort > 0 && token.channelId > 0) {
            result = true;
        }

        return result;
    }

    /**
     * Marks the stored token expired but keeps its fields; hasValidToken ignores the flag, while
     * refreshTokenIfExpired uses it to request a new token after a failed connection.
     */
    private void expireToken(int chanelID) {
        TokenInfo tokenInfo = loadToken(chanelID);

        if (tokenInfo != null) {
            tokenInfo.setExpired(true);
            SharedPreferences.Editor edit = prefs.edit();
            String key = tokenKey(chanelID);
            edit.putString(key, tokenInfo.toTokenString());
            edit.commit();
        }
    }

    /**
     * Sends the room id as text through the SDK; onCreateToken accepts the resulting token only if
     * its room id matches currentToken's.
     */
    private void createToken(ChannelToken token) {
        currentToken = token;
        Globals.logDebug(this,"create token with channelID " + token.channelId + " roomID " + token.roomId);
        creatingToken = true;
        sdkClient.sendText("" + token.roomId);
    }

    private void removeToken(int chanelID) {
        SharedPreferences.Editor edit = prefs.edit();
        String key = tokenKey(chanelID);
        edit.remove(key);
        edit.commit();
    }

    /**
     * False when nothing is stored, which is why refreshTokenIfExpired also checks for null.
     */
    private boolean isTokenExpired(int key) {
        TokenInfo result = loadToken(key);
        boolean expired = result != null && result.isExpired();
        return expired;
    }

    /**
     * For example, appKey "k" and id 42 give "k_42"; before init the prefix is the string "null".
     */
    private String tokenKey(int chanelID) {
        return this.appKey + "_" + chanelID;
    }

    /**
     * Stops the SDK talk and feeds a stop-talking event (9) for the own user through
     * dispatchMessage, so the own entry leaves talkingUsers and listeners are told as for an SDK
     * event.
     */
    private void resetTalkState() {
        sdkClient.stopTalk();
        SdkProtocol.MemberRequest memberRequest = new SdkProtocol.MemberRequest();
        memberRequest.memberId = userId;
        dispatchMessage(9, memberRequest);
    }
    public void refreshTalkPermission() {
        // Speaking is allowed when the mode is not admin-only or the member is not Common, and the
        // user is neither self-muted nor muted; for example, AdministratorOnly with Common gives
        // false. The SDK always receives the new value, but talking is started or stopped only
        // when the value changes while talk is requested.
        boolean wasSpeakable = canSpeak;
        boolean talkable = talkMode != TalkMode.AdministratorOnly || memberType != MemberType.Common;
        canSpeak = talkable && !selfMuted && !muted;
        sdkClient.setCanSpeak(canSpeak);
        if (wasSpeakable != canSpeak && talkRequested) {
            if (canSpeak) {
                sdkClient.startTalk();
            } else {
                SdkProtocol.VoiceAction action = SdkProtocol.VoiceAction.ALSDKVoiceManageStopTalking;
                sdkClient.handleVoiceAction(action);
                resetTalkState();
            }

        }
    }

    /**
     * Message ids: 0 login, 1 logout, 2 joined, 3 member received, 4 member left, 5/6 member
     * muted/unmuted, 7/8 self muted/unmuted, 9/10 stop/start talking, 11 member types, 12 talk
     * mode, 13 manage error, 14 channel removed, 999 error.
     */
    public void dispatchMessage(int msgID, Object param) {
        Globals.logDebug(this,"dispatchMessage: " + msgID);
        switch (msgID) {
            case 0:
                // Login succeeded: the token just used is marked expired, which needs currentToken
                // set by login.
                loggedIn = true;
                userId = sdkClient.getLoginInfo().getUserId();
                sdkClient.modifyUserInfo(sdkClient.getLoginInfo().getNickname());
                expireToken(currentToken.roomId);
                break;
            case 1:
                loggedIn = false;
                // Back to channel 1, so channel events are ignored until the next join.
                channelId = 1;
                mainHandler.post(new ExitNotifier(this));

                break;
            case 2:
                // The joined channel id arrives as an Integer; members restarts with the own user
                // and the talking state is cleared.
                channelId = (Integer) param;
                members.clear();
                SdkProtocol.MemberRequest member1 = new SdkProtocol.MemberRequest();
                member1.memberId = userId;
                members.put(userId, member1);
                talkingUsers.clear();
                mainHandler.post(new JoinChannelNotifier(this));

                break;
            case 3:
                // Received members are only passed on to listeners and are not added to members.
                if (channelId != 1) {
                    final SdkProtocol.MemberRequest member3 = (SdkProtocol.MemberRequest) param;
                    mainHandler.post(new MemberAddedNotifier(this, member3));
                }
                break;
            case 4:
                final SdkProtocol.MemberRequest member4 = (SdkProtocol.MemberRequest) param;
                // When the own user leaves, stopTalking runs before channelId is reset, because it
                // returns early once channelId is 1.
                if (member4.memberId.equals(userId)) {
                    if (talkRequested) {
                        stopTalking();
                    }
                    channelId = 1;
                    muted = false;
                    talkRequested = false;
                    talkMode = TalkMode.Freedom;
                    memberType = MemberType.Common;
                    canSpeak = false;
                    members.clear();
                }
                mainHandler.post(new MemberRemovedNotifier(this, member4));

                break;
            case 5:
                if (channelId != 1) {
                    SdkProtocol.MemberRequest member5 = (SdkProtocol.MemberRequest) param;
                    mainHandler.post(new SilencedOnNotifier(this, member5));

                    // Listeners hear of every mute, but only a mute of the own user changes muted
                    // and rechecks permission.
                    if (member5.memberId.equals(userId)) {
                        muted = true;
                        refreshTalkPermission();
                    }
                }
                break;
            case 6:
                if (channelId != 1) {
                    final SdkProtocol.MemberRequest member6 = (SdkProtocol.MemberRequest) param;
                    mainHandler.post(new SilencedOffNotifier(this, member6));

                    if (member6.memberId.equals(userId)) {
                        muted = false;
                        refreshTalkPermission();
                    }
                }
                break;
            case 7:
                SdkProtocol.MemberRequest member7 = (SdkProtocol.MemberRequest) param;
                // Self-mute events only notify and recheck permission; the selfMuted flag is
                // changed by selfMuteAndDeafen, not here.
                if (member7.memberId.equals(userId)) {
                    mainHandler.post(new MuteOnNotifier(this));

                    refreshTalkPermission();
                }
                break;
            case 8:
                SdkProtocol.MemberRequest member8 = (SdkProtocol.MemberRequest) param;
                if (member8.memberId.equals(userId)) {
                    mainHandler.post(new MuteOffNotifier(this));

                    refreshTalkPermission();
                }
                break;
            case 9:
                if (channelId != 1) {
                    SdkProtocol.MemberRequest stopTalkMember = (SdkProtocol.MemberRequest) param;
                    String memberID = stopTalkMember.memberId;
                    // A stop for a member never seen starting is dropped; while self-muted, only
                    // the own user's stop reaches listeners.
                    if (talkingUsers.containsKey(memberID)) {
                        talkingUsers.remove(memberID);
                        if (!selfMuted || memberID.equals(userId)) {
                            mainHandler.post(new StopTalkingNotifier(this, param));
                        }
                    }
                }
                break;
            case 10:
                if (channelId != 1) {
                    SdkProtocol.MemberRequest talkingMember = (SdkProtocol.MemberRequest) param;
                    String memberID = talkingMember.memberId;
                    // A repeated start for a tracked member is ignored. While self-muted the
                    // member is tracked as false and nothing is posted, so unmuting reports it
                    // later. The own user's start is kept only when canSpeak; otherwise the entry
                    // is dropped and nothing is posted.
                    if (!talkingUsers.containsKey(memberID)) {
                        talkingUsers.put(memberID, true);
                        if (selfMuted) {
                            talkingUsers.put(memberID, false);
                        } else {
                            if (memberID.equals(userId)) {
                                if (canSpeak) {
                                    SdkProtocol.VoiceAction action = SdkProtocol.VoiceAction.ALSDKVoiceManageStartTalking;
                                    sdkClient.handleVoiceAction(action);
                                } else {
                                    talkingUsers.remove(userId);
                                    break;
                                }
                            }
                            mainHandler.post(new StartTalkingNotifier(this, param));

                        }
                    }
                }
                break;
            case 11:
                if (channelId != 1) {
                    final Map<String, MemberType> typeMembers = (Map<String, MemberType>) param;
                    // The own type changes only if the map contains the own id; the recheck can,
                    // for example, start a pending talk when a Common member is raised under
                    // AdministratorOnly.
                    if (typeMembers.containsKey(userId)) {
                        memberType = typeMembers.get(userId);
                    }
                    mainHandler.post(new MemberTypesNotifier(this, typeMembers));
                    previousCanSpeak = canSpeak;
                    refreshTalkPermission();
                }
                break;
            case 12:
                if (channelId != 1) {
                    // A Common member who has requested talk stops talking when the mode switches
                    // to AdministratorOnly, through the permission recheck below.
                    talkMode = (TalkMode) param;
                    if (talkMode == TalkMode.AdministratorOnly) {
                        MemberType type = MemberType.Common;
                    }
                    mainHandler.post(new TalkModeNotifier(this, param));
                    previousCanSpeak = canSpeak;
                    refreshTalkPermission();
                }
                break;
            case 13:
                if (channelId != 1) {
                    mainHandler.post(new ErrorNotifier(this, (ErrorType) param));
                }
                break;
            case 14:
                int chID = (Integer) param;
                // A removal notice for a channel other than the current one is logged and dropped.
                if (chID != channelId) {
                    Globals.logError(this,"channelid is wrong : " + chID + " cur: " + channelId);
                    break;
                }
                mainHandler.post(new ChannelRemovedNotifier(this));
                break;
            case 999:
                final ErrorType errType13 = (ErrorType) param;
                Globals.logError(this, "-----Error: " + errType13);
                if (errType13 == ErrorType.ErrorNetworkInvalid) {
                    // connection lost: reset all channel state
                    userId = "";
                    channelId = 1;
                    talkMode = TalkMode.Freedom;
                    memberType = MemberType.Common;
                    loggedIn = false;
                    muted = false;
                    selfMuted = false;
                    talkRequested = false;
                    members.clear();
                    canSpeak = false;
                    // After logout the reset is the whole handling: forceLogout is consumed and
                    // listeners are not told.
                    if (forceLogout) {
                        Globals.logError(this, "Force Logout");
                        forceLogout = false;
                        break;
                    }

                }
                // While a token is being created, errors are logged and not posted.
                if (creatingToken) {
                    Globals.logError(this, "Creating Token....return");
                    break;
                }

                Globals.logError(this, "Connect State: " + sdkClient.getService().getConnectionState());
                // state 4: connection failed
                if (sdkClient.getService().getConnectionState() == 4) {
                    Globals.logError(this, "Connect Faild!");
                    // On a failed connection, a missing or expired stored token starts a new token
                    // request instead of an error notice; otherwise the stored token is removed
                    // and the error is posted.
                    if (refreshTokenIfExpired()) {
                        Globals.logError(this, "Need to update token");
                        break;
                    }
                }
                mainHandler.post(new ErrorNotifier(this, errType13));

                break;
            default:
                break;
        }// end of switch
    }

    public void init(Context context, String appKey) {
        // Until this runs appKey is null and the guarded public methods return at once; prefs must
        // also be set here before any token lookup.
        this.appKey = appKey;
        appContext = context.getApplicationContext();
        prefs = appContext.getSharedPreferences(
                "room_token_config", Context.MODE_PRIVATE);
        // read environment
        SdkProtocol.AppInfo.appKey = this.appKey;
        SdkProtocol.AppInfo.deviceId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        SdkProtocol.AppInfo.platform = "android";
        SdkProtocol.AppInfo.packageName = appContext.getPackageName();
        CoreManager.getInstance(context).initialize();


        sdkClient.init(appContext, sdkListener);
        AppEnvironment.getInstance().init(context);
        Log.d("VoiChannel", "init success appKey: " + appKey + " context: " +
                appContext);
    }

    public void logout() {
        if (appKey == null) {
            return;
        }
        // Set before disconnecting so the expected network error is swallowed; dispatchMessage(1)
        // then resets loggedIn and channelId locally.
        forceLogout = true;
        sdkClient.disconnect();
        dispatchMessage(1, null);
    }

    public void kickMember(String memberID) {
        if (appKey == null) {
            return;
        }
        if (!loggedIn) {
            // Reporting through 999 with ErrorNetworkInvalid also resets all local channel state
            // before notifying.
            dispatchMessage(999, ErrorType.ErrorNetworkInvalid);
        } else {
            SdkProtocol.MemberRequest memberReq = new SdkProtocol.MemberRequest();
            memberReq.memberId = memberID;
            sdkClient.performAction(SdkProtocol.ChannelAction.ALSDKChannelManageKickMember, 0L, memberReq);
        }
    }

    public void login(ChannelToken token) {
        // Throws when the SDK has no login info. Otherwise connection data comes from the passed
        // token if complete, else from the stored token for its room, else a new token is
        // requested; each connect marks the stored entry expired.
        if (sdkClient.getLoginInfo() == null) {
            throw new NullPointerException("LoginInfo is null");
        }
        currentToken = token;
        creatingToken = false;
        // Talking is stopped first when moving from a joined channel to a different one.
        if (channelId != 1  && currentToken.channelId != channelId) {
            stopTalking();
        }
        if (isTokenValid(token)) {
            sdkClient.connect(currentToken);
            expireToken(token.roomId);
        } else if (hasValidToken(currentToken.roomId)) {
            fillToken(currentToken, loadToken(token.roomId));
            sdkClient.connect(currentToken);
            expireToken(token.roomId);
        } else {
            createToken(currentToken);
        }
        Globals.logDebug(this,"login channel " + token.ip + " port: " + token.port + " udpPort: " + token.udpPort);
    }

    public void muteMember(String memberID) {
        if(appKey == null) {
            return;
        }
        if (!loggedIn) {
            dispatchMessage(999, ErrorType.ErrorNetworkInvalid);
        } else {
            SdkProtocol.MemberRequest memberReq = new SdkProtocol.MemberRequest();
            memberReq.memberId = memberID;
            sdkClient.performAction(SdkProtocol.ChannelAction.ALSDKChannelManageMakeMemberMute, 0L, memberReq);
        }
    }

    public void unmuteMember(String memberID) {
        if(appKey == null) {
            return;
        }
        if (!loggedIn) {
            dispatchMessage(999, ErrorType.ErrorNetworkInvalid);
        } else {
            SdkProtocol.MemberRequest memberReq = new SdkProtocol.MemberRequest();
            memberReq.memberId = memberID;
            sdkClient.performAction(SdkProtocol.ChannelAction.ALSDKChannelManageMakeMemberUnMute, 0L, memberReq);
        }
    }

    public void leaveChannel() {
        if (appKey == null) {
            return;
        }
        if (!loggedIn) {
            dispatchMessage(999, ErrorType.ErrorNetworkInvalid);
        } else if (channelId != 1) {
            stopTalking();
            sdkClient.joinChannel();

        }
    }

    public void cancelAdmin(String memberID) {
        if(appKey == null) {
            return;
        }
        if (!loggedIn) {
            // The not-logged-in case is reported as a manage error (13), not through 999. It reaches
            // listeners only while in a channel.
            dispatchMessage(13, ErrorType.ErrorNetworkInvalid);
        } else {
            SdkProtocol.MemberRequest memberReq = new SdkProtocol.MemberRequest();
            memberReq.memberId = memberID;
            // Admin and talk-mode actions pass the current room id, while kick and mute pass 0;
            // this needs currentToken set by login.
            sdkClient.performAction(SdkProtocol.ChannelAction.ALSDKChannelManageCancelAdmin, currentToken.roomId, memberReq);
        }
    }

    public void elevateAdmin(String memberID) {
        if(appKey == null) {
            return;
        }
        if (!loggedIn) {
            dispatchMessage(13, ErrorType.ErrorNetworkInvalid);
        } else {
            SdkProtocol.MemberRequest memberReq = new SdkProtocol.MemberRequest();
            memberReq.memberId = memberID;
            sdkClient.performAction(SdkProtocol.ChannelAction.ALSDKChannelManageElevateAdmin, currentToken.roomId, memberReq);
        }
    }

    public void requestTalk() {
        if(appKey == null || channelId == 1) {
            return;
        }
        if (!loggedIn) {
            dispatchMessage(999, ErrorType.ErrorNetworkInvalid);
        } else {
            // Talking starts now only if allowed; otherwise the request is kept and
            // refreshTalkPermission starts it when permission turns on.
            if (canSpeak) {
                sdkClient.startTalk();
            }
            talkRequested = true;
        }
    }


    public void stopTalking() {
        if(appKey == null || channelId == 1) {
            return;
        }
        if (!loggedIn) {
            dispatchMessage(999, ErrorType.ErrorNetworkInvalid);
        } else {
            SdkProtocol.VoiceAction action = SdkProtocol.VoiceAction.ALSDKVoiceManageStopTalking;
            sdkClient.handleVoiceAction(action);
            // The own stop event is dispatched only when talk was both allowed and requested,
            // meaning a talk could have started.
            if (canSpeak && talkRequested) {
                resetTalkState();
            }
            talkRequested = false;
        }
    }


    public void setTalkMode(TalkMode tMode) {
        if(appKey == null) {
            return;
        }
        if (!loggedIn) {
            dispatchMessage(13, ErrorType.ErrorNetworkInvalid);
        } else {
            if (tMode == TalkMode.AdministratorOnly) {
                sdkClient.performAction(SdkProtocol.ChannelAction.ALSDKChannelManageAdminTalk, currentToken.roomId, null);
            } else if (tMode == TalkMode.Freedom) {
                sdkClient.performAction(SdkProtocol.ChannelAction.ALSDKChannelManageFreedomTalk, currentToken.roomId, null);
            }
        }
    }

    public void selfMuteAndDeafen() {
        if(appKey == null) {
            return;
        }
        if (!loggedIn) {
            dispatchMessage(999, ErrorType.ErrorNetworkInvalid);
        } else {
            selfMuted = true;
            SdkProtocol.VoiceAction action = SdkProtocol.VoiceAction.ALSDKVoiceManageSelfMuteAndDeaf;
            sdkClient.handleVoiceAction(action);
            boolean selfMutedInner = false;
            selfMutedInner = !selfMuted;
            // This passes false, so every tracked talking member is flipped to not talking with a
            // stop notice, and their entries are kept.
            updateTalkingStates(selfMutedInner);
        }
    }

    public void selfUnmuteAndDeafen() {
        if(appKey == null) {
            return;
        }
        if (!loggedIn) {
            dispatchMessage(999, ErrorType.ErrorNetworkInvalid);
        } else {
            selfMuted = false;
            SdkProtocol.VoiceAction action = SdkProtocol.VoiceAction.ALSDKVoiceManageSelfUnMuteAndDeaf;
            sdkClient.handleVoiceAction(action);
            boolean muted = false;
            muted = !selfMuted;
            // This passes true, so tracked members, including those whose start came during self
            // mute, get a start notice.
            updateTalkingStates(muted);
        }
    }

    public void submitMemberIds(String[] memberIds) {
        if(appKey == null) {
            return;
        }
        if (!loggedIn) {
            dispatchMessage(999, ErrorType.ErrorNetworkInvalid);
        } else {
            sdkClient.setUserNames(memberIds);
        }
    }

    public boolean hasMember(String memberID) {
        // True for the own user after a join; received members (3) are not put into this map by
        // this class.
        return members.containsKey(memberID);
    }

    public boolean refreshTokenIfExpired() {
        boolean willRefresh;
        // True after removing the stored token and requesting a new one when none is stored or it
        // is expired. Otherwise a stored token is removed and the result is false, so a later
        // login needs a complete token or creates one.
        if (currentToken != null && (loadToken(currentToken.roomId) == null || isTokenExpired(currentToken.roomId))) {
            Globals.logDebug(this,"token expired");
            removeToken(currentToken.roomId);
            createToken(currentToken);
            willRefresh = true;
        } else {
            if (currentToken != null) {
                removeToken(currentToken.roomId);
            }
            willRefresh = false;
        }

        return willRefresh;
    }


    public void onCreateToken(String tokenStr) {
        Globals.logDebug(this,"onCreateToken: " + tokenStr);
        creatingToken = false;
        TokenInfo tokenInfo = new TokenInfo(tokenStr);
        int key = tokenInfo.getRoomId();
        // Tokens for other rooms are ignored. A complete token is stored, copied into currentToken
        // and connected; an incomplete one is reported as ErrorUnknown through 999, which then
        // checks the connection state because creatingToken is already false.
        if (key == currentToken.roomId) {
            if (!TextUtils.isEmpty(tokenInfo.getIp()) && tokenInfo.getPort() > 0 && tokenInfo.getUdpPort() > 0 && tokenInfo.getChannelId() > 0) {
                persistToken(tokenInfo);
                fillToken(currentToken,tokenInfo);
                sdkClient.connect(currentToken);
            } else {
                dispatchMessage(999, ErrorType.ErrorUnknown);
            }
        }
    }

    public void onTokenInvalid() {
        Globals.logError(this, "onTokenInvalid");
        // Dropping the stored token makes the next login use a complete passed token or request a
        // new one.
        if(currentToken != null) {
            removeToken(currentToken.roomId);
        }
    }

    public void addListener(VoiChannelAPIListener listener) {
        synchronized (this) {
            // The check and the add run under one lock, so concurrent calls cannot add the same
            // listener twice; null is ignored.
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public boolean removeListener(VoiChannelAPIListener listener) {
        boolean flag = false;
        synchronized (this) {
            // Returns false for null or for a listener that was never added.
            if (listener != null && listeners.contains(listener)) {
                flag = listeners.remove(listener);
            }
        }
        return flag;
    }

    public boolean clearListeners() {
        synchronized (this) {
            listeners.clear();
        }
        return true;
    }

    public void clearCreatingToken() {
        // Lets other code end the token-creation state, after which 999 errors are posted again.
        creatingToken = false;
    }

}
