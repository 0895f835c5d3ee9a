/*
 * Runs music playback as a started Android service: it turns incoming command intents into player
 * engine calls, rebroadcasts engine events, and keeps an ongoing notification with transport
 * buttons. onStartCommand hands each intent to a new thread that maps its action string to engine
 * calls. The engine reports back through mLocalListener, which broadcasts the same kind of action
 * with the current entry's id and info, and rebuilds the notification on play or pause. Taps on
 * notification buttons come back as broadcasts to the inner receiver registered in onCreate. A
 * phone-state listener pauses playback during calls and resumes it afterwards only if it did the
 * pausing itself.
 */
package com.sytetec.playerservice;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.sytetec.music.R;
import com.sytetec.playerservice.engine.IPlayerEngine;
import com.sytetec.playerservice.engine.PlayerEngineImpl;
import com.sytetec.playerservice.listener.PlayerListener;
import com.sytetec.utils.image.ImageUtil;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayerService extends Service {
    /**
     * Action carried by every notification button broadcast; the receiver filters on it and reads
     * the INTENT_BUTTONID_TAG extra to tell the buttons apart.
     */
    public static final String NOTIFICATION_ACTION_BUTTON = "playerservice.notifications.intent.action.ButtonClick";
    public static final String INTENT_BUTTONID_TAG = "ButtonId";
    /**
     * These ids also serve as the PendingIntent request codes. The three button intents differ
     * only in extras, so without distinct request codes FLAG_UPDATE_CURRENT would merge them into
     * one PendingIntent and every button would send the last id written.
     */
    public static final int BUTTON_PREV_ID = 1;
    public static final int BUTTON_PALY_ID = 2;
    public static final int BUTTON_NEXT_ID = 3;
    /**
     * PLAY, PAUSE, STOP, UPDATE_PROGRESS and SET_VOLUME are accepted as commands by
     * onStartCommand; PLAY, PAUSE, STOP, PROGRESS, BUFFER, COMPLETE and ERROR are sent out as
     * broadcasts by mLocalListener.
     */
    public static final String   ACTION_PLAY="ACTION_TORAY_MUSIC_PLAY";
    public static final String   ACTION_PAUSE="ACTION_TORAY_MUSIC_PAUSE";
    public static final String   ACTION_STOP="ACTION_TORAY_MUSIC_STOP";
    public static final String   ACTION_PROGRESS="ACTION_TORAY_MUSIC_PROGRESS";
    public static final String   ACTION_SET_VOLUME="ACTION_TORAY_MUSIC_SET_VOLUME";
    public static final String   ACTION_UPDATE_PROGRESS="ACTION_TORAY_MUSIC_UPDATE_PROGRESS";
    public static final String   ACTION_BUFFER="ACTION_TORAY_MUSIC_BUFFER";
    public static final String   ACTION_COMPLETE="ACTION_TORAY_MUSIC_COMPLETE";
    public static final String   ACTION_ERROR="ACTION_TORAY_MUSIC_ERROR";
    public NotificationManager mNotificationManager;
    String TAG = "TorayPlayerService";
    RemoteViews mSmallViews;
    RemoteViews mLargeViews;
    IPlayerEngine mPlayerEngine;
    private TelephonyManager mTelephonyManager;
    private PhoneStateListener mPhoneStateListener;
    /**
     * Last notification built by notifyViews, handed to both notify and startForeground.
     */
    Notification notify;
    public TorayPlayerNotificationReceiver bReceiver ;
    /**
     * -1 means unset; onCreate replaces it with the application icon, which is the fallback
     * whenever PlayerManager's default icon is also -1.
     */
    int defaultIcon = -1;
    /**
     * One id for every notification path, so each update replaces the previous notification and
     * stopPlay removes whichever one is showing.
     */
    int notifyId = 987654;
    /**
     * Bound to the main looper so showNotify starts the cover image request on the main thread,
     * whatever thread showNotify is called from.
     */
    Handler notifyHandler = new Handler(Looper.getMainLooper());
    /* (non-Javadoc)
     * @see android.app.Service#onBind(android.content.Intent)
     */
    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null makes the service unbindable; clients drive it only through startService
        // intents and listen to its broadcasts.
        return null;
    }
    @Override
    public void onCreate(){
        super.onCreate();
        // The engine is created and given the listener before any command can arrive, so every
        // play, pause or stop it performs is reported.
        mPlayerEngine = new PlayerEngineImpl(this);
        mPlayerEngine.setPlayerListener(mLocalListener);
        mTelephonyManager = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        // Any state other than idle (ringing or off-hook) pauses a playing engine and sets
        // isPhonePause; idle resumes only when that flag is set, so playback the user paused stays
        // paused after a call.
        mPhoneStateListener = new PhoneStateListener(){

            private boolean isPhonePause = false;
            public boolean isPhonePause() {
                return isPhonePause;
            }
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                if (state == TelephonyManager.CALL_STATE_IDLE){
                    if (isPhonePause()){
                        if(mPlayerEngine != null){
                            mPlayerEngine.play();
                            // The flag is cleared only after a resume, so a later idle event
                            // without a call-triggered pause does nothing.
                            setPhonePause(false);
                        }
                    }
                }else{
                    if(mPlayerEngine!=null && mPlayerEngine.isPlay()){
                        mPlayerEngine.pause();
                        setPhonePause(true);
                    }
                }
            }
            public void setPhonePause(boolean isPhonePause) {
                this.isPhonePause = isPhonePause;
            }

        };
        // Registration is undone in onDestroy by listening again with LISTEN_NONE.
        mTelephonyManager.listen(mPhoneStateListener,PhoneStateListener.LISTEN_CALL_STATE);
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Registered here and unregistered in onDestroy, so button taps are handled only while the
        // service is alive.
        initButtonReceiver();
        // Used as the fallback icon by every notification builder below.
        defaultIcon = getBaseContext().getApplicationInfo().icon;
    }
    @Override
    public void onDestroy() {
        if(bReceiver!=null){
            unregisterReceiver(bReceiver);
        }
        if(mTelephonyManager!=null && mPhoneStateListener!=null){
            mTelephonyManager.listen(mPhoneStateListener,PhoneStateListener.LISTEN_NONE);
        }
        // Drops foreground status and removes the foreground notification before the service goes
        // away.
        this.stopForeground(true);
        super.onDestroy();
    }
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    final RemoteViews getBigNotification() throws JSONException{
        if(mPlayerEngine.getPlayList()==null){
            return null;
        }
        PlayEntry current = mPlayerEngine.getPlayList().getCurrentPlayEntity();
        String title = current.getInfo().containsKey("title")?current.getInfo().get("title"):"";
        String desc = current.getInfo().containsKey("desc")?current.getInfo().get("desc"):"";
        mLargeViews = new RemoteViews(this.getPackageName(),R.layout.view_player_notification_bar_big);
        // Icon choice: for example, if PlayerManager returns -1, the application icon saved in
        // onCreate is used; any other value is used as a resource id.
        int icon_id = PlayerManager.get().getDefaultIcon();
        icon_id = icon_id==-1?defaultIcon:icon_id;
        mLargeViews.setImageViewResource(R.id.iv_notification_icon,icon_id);
        if(mPlayerEngine.isPlay()){
            mLargeViews.setImageViewResource(R.id.btn_notification_play, R.drawable.player_notification_btn_pause);
        }else{
            mLargeViews.setImageViewResource(R.id.btn_notification_play, R.drawable.player_notification_btn_play);
        }
        Intent prev_buttonIntent = new Intent(NOTIFICATION_ACTION_BUTTON);
        prev_buttonIntent.putExtra(INTENT_BUTTONID_TAG, BUTTON_PREV_ID);
        // Request code BUTTON_PREV_ID keeps this PendingIntent apart from the play and next ones.
        PendingIntent prev_intent = PendingIntent.getBroadcast(this, BUTTON_PREV_ID, prev_buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mLargeViews.setOnClickPendingIntent(R.id.btn_notification_prev, prev_intent);
        Intent play_buttonIntent = new Intent(NOTIFICATION_ACTION_BUTTON);
        play_buttonIntent.putExtra(INTENT_BUTTONID_TAG, BUTTON_PALY_ID);
        PendingIntent play_intent = PendingIntent.getBroadcast(this, BUTTON_PALY_ID, play_buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mLargeViews.setOnClickPendingIntent(R.id.btn_notification_play, play_intent);
        Intent next_buttonIntent = new Intent(NOTIFICATION_ACTION_BUTTON);
        next_buttonIntent.putExtra(INTENT_BUTTONID_TAG, BUTTON_NEXT_ID);
        PendingIntent next_intent = PendingIntent.getBroadcast(this, BUTTON_NEXT_ID, next_buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mLargeViews.setOnClickPendingIntent(R.id.btn_notification_next, next_intent);
        mLargeViews.setTextViewText(R.id.tv_notification_song_title, title);
        mLargeViews.setTextViewText(R.id.tv_notification_desc, desc);
        return mLargeViews;
    }
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    final RemoteViews getSmallNotification() throws JSONException{
        if(mPlayerEngine.getPlayList()==null){
            return null;
        }
        PlayEntry current = mPlayerEngine.getPlayList().getCurrentPlayEntity();
        String title = current.getInfo().containsKey("title")?current.getInfo().get("title"):"";
        String desc = current.getInfo().containsKey("desc")?current.getInfo().get("desc"):"";
        mSmallViews = new RemoteViews(this.getPackageName(),R.layout.view_player_notification_bar_small);
        int icon_id = PlayerManager.get().getDefaultIcon();
        icon_id = icon_id==-1?defaultIcon:icon_id;
        mSmallViews.setImageViewResource(R.id.iv_notification_icon,icon_id);
        if(mPlayerEngine.isPlay()){
            mSmallViews.setImageViewResource(R.id.btn_notification_play, R.drawable.player_notification_btn_pause);
        }else{
            mSmallViews.setImageViewResource(R.id.btn_notification_play, R.drawable.player_notification_btn_play);
        }
        Intent play_buttonIntent = new Intent(NOTIFICATION_ACTION_BUTTON);
        play_buttonIntent.putExtra(INTENT_BUTTONID_TAG, BUTTON_PALY_ID);
        PendingIntent play_intent = PendingIntent.getBroadcast(this, BUTTON_PALY_ID, play_buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mSmallViews.setOnClickPendingIntent(R.id.btn_notification_play, play_intent);
        mSmallViews.setTextViewText(R.id.tv_notification_song_title, title);
        mSmallViews.setTextViewText(R.id.tv_notification_desc, desc);
        return mSmallViews;
    }
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    final void notifyViews(RemoteViews smallViews,RemoteViews largeViews){
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        int icon_id = PlayerManager.get().getDefaultIcon();
        icon_id = icon_id==-1?defaultIcon:icon_id;
        notify = builder.setContent(smallViews).setContentIntent(getDefalutIntent(Notification.FLAG_ONGOING_EVENT)).setWhen(System.currentTimeMillis()).setTicker("\ufffd\ufffd\ufffd\u06b2\ufffd\ufffd\ufffd").setOngoing(true).setSmallIcon(icon_id).getNotification();
        // Assigns the flags field directly, so FLAG_ONGOING_EVENT becomes the only flag on the
        // built notification.
        notify.flags = Notification.FLAG_ONGOING_EVENT;
        // Set after building, straight on the notification; if largeViews is null, no expanded
        // view is shown.
        notify.bigContentView = largeViews;
        mNotificationManager.notify(notifyId, notify);
        startForeground(notifyId, notify);
    }
    @SuppressWarnings("deprecation")
    private void showTinyNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        int icon_id = PlayerManager.get().getDefaultIcon();
        icon_id = icon_id==-1?defaultIcon:icon_id;
        builder.setAutoCancel(false).setOngoing(true).setSmallIcon(icon_id);
        PlayEntry current = mPlayerEngine.getPlayList().getCurrentPlayEntity();
        String title = current.getInfo().containsKey("title")?current.getInfo().get("title"):"";
        String desc = current.getInfo().containsKey("desc")?current.getInfo().get("desc"):"";
        builder.setContentTitle(title).setContentText(desc).setTicker(desc);
        //----默认点击返回软件首页-----
        Intent intent = new Intent();
        intent.setPackage(getPackageName());
        // Resolving an intent limited to this package yields an activity whose package and class
        // name become the explicit launcher target below.
        ResolveInfo info = getPackageManager().resolveActivity(intent, 0);
        Intent intent2 = new Intent(intent);
        intent2.setClassName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name); 
        intent2.setAction(Intent.ACTION_MAIN);
        intent2.addCategory(Intent.CATEGORY_LAUNCHER);
        intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent2.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // Request code 0 here, while getDefalutIntent uses 1, so the two content intents are
        // separate PendingIntents.
        builder.setContentIntent(PendingIntent.getActivity(this, 0, intent2,PendingIntent.FLAG_UPDATE_CURRENT));
        mNotificationManager.notify(notifyId, builder.getNotification());
    }
    /**
     * Any exception from building or posting, such as a JSONException, is printed, and the
     * notification then stays as it was.
     */
    private void notifyDefaultViews(){
        try {
            notifyViews(getSmallNotification(), getBigNotification());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Order: leave foreground, stop the engine, then cancel the shared notification id.
     * stopForeground(true) already removes the foreground notification; the cancel also covers the
     * API 16 path, which never went foreground.
     */
    final void stopPlay(){
        stopForeground(true);
        mPlayerEngine.stop();
        mNotificationManager.cancel(notifyId);
    }
    /**
     * Builds the same explicit launcher intent as showTinyNotification with request code 1; the
     * caller's argument is passed straight through as the PendingIntent flags.
     */
    public PendingIntent getDefalutIntent(int flags){
        Intent intent = new Intent();
        intent.setPackage(getPackageName());
        ResolveInfo info = getPackageManager().resolveActivity(intent, 0);
        Intent intent2 = new Intent(intent);
        intent2.setClassName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name); 
        intent2.setAction(Intent.ACTION_MAIN);
        intent2.addCategory(Intent.CATEGORY_LAUNCHER);
        intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent2.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return PendingIntent.getActivity(this, 1, intent2, flags);
    }
    /**
     * Maps each engine callback to a broadcast of the matching ACTION_ string; play and pause also
     * refresh the notification, and completion also stops playback.
     */
    private PlayerListener mLocalListener = new PlayerListener(){

        // With a playlist open, adds "id" as a string and "info" as the info map serialised to a
        // JSON object string. For example, {title=A, desc=B} gives info {"title":"A","desc":"B"},
        // with keys in HashMap order. Without a playlist, the action is sent with no extras.
        private void sendActionBroadcast(String action) {
            Intent intent = new Intent(action);
            if(mPlayerEngine.getPlayList()!=null){
                intent.putExtra("id",""+mPlayerEngine.getPlayList().getCurrentPlayEntity().getId());
                JSONObject json = new JSONObject();
                HashMap<String, String> map = mPlayerEngine.getPlayList().getCurrentPlayEntity().getInfo();
                Iterator<String> it = map.keySet().iterator();
                while(it.hasNext()){
                    String key = it.next();
                    try {
                        // A key that JSONObject rejects is printed and skipped, and the remaining
                        // keys are still added.
                        json.put(key, map.get(key));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                intent.putExtra("info", json.toString());
            }
            sendBroadcast(intent);
        }

        @Override
        public void onBuffer() {
            sendActionBroadcast(ACTION_BUFFER);
        }

        @Override
        public void onComple() {
            // Stopping first removes the notification and leaves foreground before receivers hear
            // about completion.
            stopPlay();
            sendActionBroadcast(ACTION_COMPLETE);
        }

        @Override
        public void onError() {
            sendActionBroadcast(ACTION_ERROR);
        }

        @Override
        public void onPause() {
            sendActionBroadcast(ACTION_PAUSE);
            // Play and pause both refresh the notification, so the play button drawable follows
            // the engine state.
            showNotify();
        }

        @Override
        public void onPlay() {
            sendActionBroadcast(ACTION_PLAY);
            showNotify();
        }

        @Override
        public void onProgress(int position,int duration) {
            Intent intent = new Intent(ACTION_PROGRESS);
            if(mPlayerEngine.getPlayList()!=null){
                intent.putExtra("id",""+mPlayerEngine.getPlayList().getCurrentPlayEntity().getId());
                JSONObject json = new JSONObject();
                HashMap<String, String> map = mPlayerEngine.getPlayList().getCurrentPlayEntity().getInfo();
                Iterator<String> it = map.keySet().iterator();
                while(it.hasNext()){
                    String key = it.next();
                    try {
                        json.put(key, map.get(key));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                intent.putExtra("info", json.toString());
            }
            if(mPlayerEngine.getPlayList()!=null){
                intent.putExtra("position", position);
                intent.putExtra("duration", duration);
            }
            sendBroadcast(intent);
        }

        @Override
        public void onStop() {
            sendActionBroadcast(ACTION_STOP);
        }

    };
    /**
     * Dynamically registered receiver for the broadcasts the notification's PendingIntents send.
     */
    public void initButtonReceiver()
    {
        bReceiver=new TorayPlayerNotificationReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(NOTIFICATION_ACTION_BUTTON);
        registerReceiver(bReceiver, intentFilter);
    }
    public class TorayPlayerNotificationReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action=intent.getAction();
            if(action.equals(NOTIFICATION_ACTION_BUTTON))
            {
                // A missing extra gives 0, which matches no case, so the broadcast is ignored.
                int buttonId=intent.getIntExtra(INTENT_BUTTONID_TAG, 0);
                String info="";
                switch (buttonId) {
                // Prev and next only log and show a toast; they make no engine call.
                case  BUTTON_PREV_ID:
                    info="\ufffd\ufffd\u04bb\ufffd\ufffd";
                    Log.d(TAG, info);
                    Toast.makeText(getApplicationContext(), info, Toast.LENGTH_SHORT).show();
                    break;
                case BUTTON_PALY_ID:
                    // Toggles on the engine's current state, then rebuilds the notification so the
                    // button drawable matches.
                    if(!mPlayerEngine.isPlay()){
                        info="\ufffd\ufffd\u02bc\ufffd\ufffd\ufffd\ufffd";
                        mPlayerEngine.play();
                    }else{
                        info="\ufffd\ufffd\ufffd\ufffd\u0363";
                        mPlayerEngine.pause();
                    }
                    showNotify();
                    Log.d(TAG, info);
                    Toast.makeText(getApplicationContext(), info, Toast.LENGTH_SHORT).show();
                    break;
                case  BUTTON_NEXT_ID:
                    info="\ufffd\ufffd\u04bb\ufffd\ufffd";
                    Log.d(TAG, info);
                    Toast.makeText(getApplicationContext(), info, Toast.LENGTH_SHORT).show();
                    break;
                }
            }
        }
    }
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        if(intent!=null){
            new Thread(){

                @Override
                public void run() {
                    String action = intent.getAction();
                    System.out.println("===========ACTION============="+action);
                    if(ACTION_PLAY.equals(action)){
                        if(intent.hasExtra("playlist")){
                            PlayList list = (PlayList) intent.getSerializableExtra("playlist");
                            // When a playlist is already open and the new list's first entry has a
                            // different id from the current entry, playback is stopped and the
                            // notification cleared first. With the same id, the list is reopened
                            // and played without a stop.
                            if(mPlayerEngine.getPlayList()!=null&&
                                    list.getPlayEntity(0)!=null&&
                                    !mPlayerEngine.getPlayList().getCurrentPlayEntity().getId().equals(list.getPlayEntity(0).getId())){
                                stopPlay();
                            }
                            mPlayerEngine.openPlayList(list);
                            mPlayerEngine.play();
                        }
                    }
                    // These are separate ifs rather than else-ifs, but the action constants are
                    // distinct, so at most one branch runs.
                    if(ACTION_PAUSE.equals(action)){
                        mPlayerEngine.pause();
                    }
                    if(ACTION_STOP.equals(action)){
                        stopPlay();
                    }
                    if(ACTION_UPDATE_PROGRESS.equals(action)){
                        // "position" must be a decimal string; for example, "15000" gives 15000. A
                        // missing extra makes parseInt throw NumberFormatException on this worker
                        // thread.
                        int position = Integer.parseInt(intent.getStringExtra("position"));
                        mPlayerEngine.updatePosition(position);
                    }
                    if(ACTION_SET_VOLUME.equals(action)){
                        String v = intent.getStringExtra("volume");
                        // Unlike position, a missing "volume" extra is simply ignored.
                        if(v!=null){
                            int volume = Integer.parseInt(v);
                            mPlayerEngine.setVolume(volume);
                        }
                    }
                }
                
            }.start();
        }
        return super.onStartCommand(intent, flags, startId);
    }
    /**
     * Does nothing unless PlayerManager enables the notification bar. Below API 16 it shows the
     * plain notification. Otherwise it reads the entry's "cover" URL: when the URL is non-empty,
     * an image load is posted to the main handler, and when it is empty or missing, the default
     * icon views are posted at once. If the current entry or its info map is null, no notification
     * is shown.
     */
    public void showNotify(){
        if(PlayerManager.get().isEnableNotificationBar()){
            if (Build.VERSION.SDK_INT < 16) {
                showTinyNotification();
            } else{
                PlayEntry current = mPlayerEngine.getPlayList().getCurrentPlayEntity();
                if(current!=null && current.getInfo()!=null){
                    final String coverUrl = current.getInfo().containsKey("cover")?current.getInfo().get("cover"):"";
                    if(coverUrl!=null&&!"".equals(coverUrl)){
                        Runnable task = new Runnable(){
    
                            @Override
                            public void run() {
                                ImageUtil.get(PlayerService.this).getImageBitmap(coverUrl, new ImageLoader.ImageListener(){

                                    @Override
                                    public void onErrorResponse(VolleyError e) {
                                        // On a failed download the notification still appears,
                                        // using the resource icon.
                                        notifyDefaultViews();
                                    }
    
                                    @Override
                                    public void onResponse(ImageLoader.ImageContainer imageContainer, boolean arg1) {
                                        // The bitmap replaces the resource icon in both freshly
                                        // built layouts. Any exception, such as from null layouts
                                        // when no playlist is open, is printed and leaves the
                                        // previous notification in place.
                                        if(imageContainer!=null){
                                            try {
                                                RemoteViews smallViews = getSmallNotification();
                                                RemoteViews largeViews = getBigNotification();
                                                smallViews.setImageViewBitmap(R.id.iv_notification_icon, imageContainer.getBitmap());
                                                largeViews.setImageViewBitmap(R.id.iv_notification_icon, imageContainer.getBitmap());
                                                notifyViews(smallViews,largeViews);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    
                                });
                            }
                        };
                        notifyHandler.post(task);
                    }else{
                        notifyDefaultViews();
                    }
                }
            }
        }
    }
}
