/*
 * Records a voice track in an Android activity, alone or over a backing song, and passes the
 * finished work back to the host through the SDK listener. onCreate lays out the screen only when
 * the SDK has an action or is in debug mode. onResume builds the recorder, the preview player and
 * the listeners once. Clicks drive a HOLD, RECORD and PAUSE state machine through record(), stop()
 * and release(). A chosen song arrives through onActivityResult and initMusic, is downloaded or
 * looked up if needed, and is then played by an OpenSLESPlayer that shares one MixWrite with the
 * RecordManager.
 */
package com.sytetec.yyssdk.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.sytetec.yyssdk.YysInfo;
import com.sytetec.yyssdk.YysSDK;
import com.sytetec.yyssdk.api.XiamiApi;
import com.sytetec.yyssdk.common.AsyncImageLoader;
import com.sytetec.yyssdk.common.DLEnv;
import com.sytetec.yyssdk.common.Env;
import com.sytetec.yyssdk.common.Res;
import com.sytetec.yyssdk.io.MixWrite;
import com.sytetec.yyssdk.listener.AudioPlayerListener;
import com.sytetec.yyssdk.listener.OpenSLESPlayerListener;
import com.sytetec.yyssdk.listener.YysListener;
import com.sytetec.yyssdk.manager.RecordManager;
import com.sytetec.yyssdk.media.AudioPlayer;
import com.sytetec.yyssdk.media.OpenSLESPlayer;
import com.sytetec.yyssdk.utils.Util;
import com.sytetec.yyssdk.utils.download.DLEngine;
import com.sytetec.yyssdk.widget.SliderLayout;
import com.sytetec.yyssdk.widget.SliderLayout.OnSliderChangeListener;
import com.sytetec.yyssdk.widget.SliderLayout.Slider;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class YYSSDKRecord extends YYSSDKBase implements SensorEventListener, OnClickListener, OnSliderChangeListener {
	
	static final int RECORD_MAX_LENGTH						= 10 * 60;
	
	ImageButton 	ibtn_control, ibtn_delete, ibtn_listen_control, ibtn_song_delete;
	ImageView		iv_cover;
	TextView 		tv_progress, tv_song, tv_name, tv_mask_tip;
	ProgressBar		pb_mask_tip;
	View			yyssdk_layout_mask, layout_addmusic, layout_addmusic_text, layout_record, layout_song, layout_song_info, layout_wave, layout_header, view_wave;
	SliderLayout	slider;
	Animation		anim_wave;
	AudioManager	mAudioManager;
	RecordManager	mRecordManager;
	AudioPlayer		mAudioPlayer;
	OpenSLESPlayer	mOpenSLESPlayer;
	
	MixWrite		mMixWrite;
	String			musicUrl;
	
	/**
	 * isInitialize makes the onResume setup run once. isRecord is set by record() and stop() and
	 * cleared only when the activity is rebuilt; it gates saving and makes back presses ask for
	 * confirmation.
	 */
	boolean isInitialize = false, isRecord;

	
	/**
	 * volume is the backing-music level given both to the music player and to
	 * RecordManager.setAudioVolume. The LEFT slider selects VOLUME_LOW and any other slider
	 * selects VOLUME_HIGH.
	 */
	float VOLUME_HIGH							= 1.0f;
	float VOLUME_LOW							= 0.3f;
	float volume								= VOLUME_LOW;
	
	/**
	 * HOLD means nothing is recorded (after release), RECORD means capture is running, and PAUSE
	 * is set by stop(). The control button starts capture from HOLD or PAUSE and pauses it from
	 * RECORD.
	 */
	enum STATE {
		HOLD, RECORD, PAUSE
	};
	Slider			mSlider 			= Slider.LEFT;
	STATE			mState				= STATE.HOLD;
	/**
	 * Reset to -1 by release() and before a new voice-only capture. The save path refuses any
	 * value below 10.
	 */
	int				seconds				= -1;
	Handler			mHandler			= new Handler();
	/**
	 * While true, record() only shows a waiting toast and changes nothing.
	 */
	boolean			release				= false;
	
	/**
	 * These are pixel offsets computed in onCreate. The header's top margin switches between
	 * topTranslation and downTranslation, which differ by exactly translation, so each header
	 * animation covers that distance.
	 */
	int				translation			= 0;
	int				topTranslation		= 0;
	int				downTranslation		= 0;
	
	/**
	 * Set by stop() when a music player exists but the recorder is not prepared yet. onPrepared
	 * then runs the deferred animationTop and hides the mask.
	 */
	boolean			isTranslationWait	= false;

	/**
	 * Only one download engine is kept at a time. download() stops the previous one if it is still
	 * running, and onDestroy stops the last one.
	 */
	private DLEngine             mDLEngine;

	/**
	 * Holds the JSON of the last song passed to initMusic.
	 */
	private JSONObject             music;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without an SDK action or debug mode the activity closes at once, so none of the views
		// below are bound.
		if (YysSDK.get().getAction() != YysSDK.YYSSDK_ACTION.NONE || YysSDK.get().isDebug()) {
			YysSDK.get().isDebug();
			setContentView(Res.get().getLayoutId("yyssdk_activity_record"));
			mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			
			layout_addmusic = findViewById(Res.get().getIdId("layout_addmusic"));
			layout_addmusic_text = findViewById(Res.get().getIdId("layout_addmusic_text"));
			layout_record = findViewById(Res.get().getIdId("layout_record"));
			tv_progress = (TextView) findViewById(Res.get().getIdId("tv_progress"));
			ibtn_control = (ImageButton) findViewById(Res.get().getIdId("ibtn_control"));
			ibtn_delete = (ImageButton) findViewById(Res.get().getIdId("ibtn_delete"));
			ibtn_listen_control = (ImageButton) findViewById(Res.get().getIdId("ibtn_listen_control"));
			iv_cover = (ImageView) findViewById(Res.get().getIdId("iv_cover"));
			layout_song = findViewById(Res.get().getIdId("layout_song"));
			layout_song_info = findViewById(Res.get().getIdId("layout_song_info"));
			tv_song = (TextView) findViewById(Res.get().getIdId("tv_song"));
			tv_name = (TextView) findViewById(Res.get().getIdId("tv_name"));
			ibtn_song_delete = (ImageButton) findViewById(Res.get().getIdId("ibtn_song_delete"));
			view_wave = findViewById(Res.get().getIdId("view_wave"));
			layout_wave = findViewById(Res.get().getIdId("yyssdk_layout_wave"));
			layout_header = findViewById(Res.get().getIdId("yyssdk_record_layout_header"));
			slider = (SliderLayout) findViewById(Res.get().getIdId("yyssdk_slider"));
			yyssdk_layout_mask = findViewById(Res.get().getIdId("yyssdk_layout_mask"));
			tv_mask_tip = (TextView) findViewById(Res.get().getIdId("yyssdk_tv_mask_tip"));
			pb_mask_tip = (ProgressBar) findViewById(Res.get().getIdId("yyssdk_pb_mask_tip"));
			
			// Sizes are given in design units and converted to pixels by getScaleLength.
			Env.get().setViewLength(layout_addmusic, LayoutParams.MATCH_PARENT, Env.get().getScaleLength(136));
			Env.get().setViewMargin(layout_addmusic_text, Env.get().getScaleLength(116), Env.get().getScaleLength(32));
			Env.get().setViewLength(layout_record, LayoutParams.MATCH_PARENT, Env.get().getScaleLength(696));
			// Subtracting half the text height centres the progress text on the scaled 70-unit
			// line, rather than putting its top edge there.
			Env.get().setViewMargin(tv_progress, 0, Env.get().getScaleLength(70) - (int)(tv_progress.getTextSize()/2));
			Env.get().setViewSquareScaleLength(ibtn_control, 284);
			Env.get().setViewMargin(ibtn_control, 0, Env.get().getScaleLength(246));
			Env.get().setViewSquareScaleLength(ibtn_delete, 128);
			Env.get().setViewMargin(ibtn_delete, 0, Env.get().getScaleLength(506));
			Env.get().setViewSquareScaleLength(ibtn_listen_control, 128);
			Env.get().setViewMargin(ibtn_listen_control, 0, Env.get().getScaleLength(506));
			Env.get().setViewMargin(layout_song_info, Env.get().getScaleLength(116), Env.get().getScaleLength(32));
			Env.get().setViewSquareScaleLength(iv_cover, 70);
			Env.get().setViewMargin(iv_cover, Env.get().getScaleLength(30), Env.get().getScaleLength(32));
			Env.get().setViewSquareScaleLength(ibtn_song_delete, 80);
			
			// inJustDecodeBounds reads only the wave icon's size without allocating a bitmap. Its
			// height h is used for the offsets and the wave view height.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(getResources(), Res.get().getDrawableId("yyssdk_icon_wave"), options);
			int h = options.outHeight;
			// This is the distance from the top of the screen down to the wave band above the
			// 696-unit record panel. For example, at scale 1 with a 1920 px screen, a 75 px status
			// bar and h = 40: 1920 - 696 - 75 - 88 + 78 - 20 - 15 = 1104.
			translation = Env.get().getScreenHeight() - Env.get().getScaleLength(696) - Env.get().getStatusBarHeight() - Env.get().getScaleLength(88) + Env.get().getScaleLength(78) - h/2 - Env.get().getScaleLength(15);
			// Continuing the example, downTranslation = 88 + 15 = 103 and topTranslation = 103 -
			// 1104 = -1001. The header therefore starts parked above the screen through a negative
			// margin.
			downTranslation = Env.get().getScaleLength(88) + Env.get().getScaleLength(15);
			topTranslation = downTranslation - translation;
			LayoutParams lp1 = (LayoutParams) layout_wave.getLayoutParams();
			lp1.setMargins(0, translation, 0, 0);
			layout_wave.setLayoutParams(lp1);
			LayoutParams lp2 = (LayoutParams) layout_header.getLayoutParams();
			lp2.setMargins(0, topTranslation, 0, 0);
			layout_header.setLayoutParams(lp2);
			// The wave strip is 2560 scaled units wide and exactly as tall as the icon.
			Env.get().setViewLength(view_wave, Env.get().getScaleLength(2560), h);
			
			layout_addmusic.setOnClickListener(this);
			ibtn_control.setOnClickListener(this);
			ibtn_delete.setOnClickListener(this);
			ibtn_listen_control.setOnClickListener(this);
			ibtn_song_delete.setOnClickListener(this);
			yyssdk_layout_mask.setOnClickListener(this);
			slider.setOnSliderChangeListener(this);

			// The headset notice is shown on every creation, before any recording starts.
			Toast.makeText(this, getString(Res.get().getStringId("yyssdk_yys_headset_notice")), Toast.LENGTH_LONG).show();
		} else {
			finish();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// onResume runs each time the activity returns to the foreground. The flag keeps the
		// recorder, the player and the phone listener from being created and registered again.
		if (!isInitialize) {
			isInitialize = true;
			mRecordManager = RecordManager.getInstance();
			mRecordManager.init();
			mAudioPlayer = new AudioPlayer();
			mAudioPlayer.setListener(mAudioPlayerListener);
			initTitleBarIbtnLeft(ENUM_TYPE.IBTN_BACK, this);
			initTitleBarTitle(getString(Res.get().getStringId("yyssdk_title_record")));
			initTitleBarBtnRight(ENUM_TYPE.NONE, null);
			// Acts only when stop() deferred the header animation, so ordinary prepare events
			// leave the UI alone.
			mRecordManager.setOnPreparedListener(new RecordManager.OnPreparedListener() {
				@Override
				public void onPrepared(RecordManager recordManager) {
					if (isTranslationWait) {
						animationTop();
						isTranslationWait = false;
						yyssdk_layout_mask.setVisibility(View.GONE);
						tv_mask_tip.setText("");
						pb_mask_tip.setProgress(0);
					}
				}
			});
			mRecordManager.setOnRecordListener(new RecordManager.OnRecordListener() {
				@Override
				public void onStart() {
					
				}
				@Override
				public void onStop() {
					
				}
				@Override
				public boolean onRecordState(int state) {
					// Either double-permission state resets the screen and asks for permission,
					// and the method returns false. Every other state returns true.
					if (state == RecordManager.RECORD_STATE_CLASS_DOUBLE_PREMISSON || state == RecordManager.RECORD_STATE_INIT_DOUBLE_PREMISSON) {
						release();
						showRecordPremissonDialog();
						return false;
					}
					return true;
				}

				@Override
				public void onFinish() {

				}
			});
			// Keeps the screen on while this window is visible, so long recordings are not cut
			// short by the display sleeping.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			anim_wave = AnimationUtils.loadAnimation(this, Res.get().getAnimId("yyssdk_wave"));
			anim_wave.setInterpolator(new LinearInterpolator());
			TelephonyManager telManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			// Registers for call-state changes. onDestroy unregisters the same listener with
			// LISTEN_NONE.
			telManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
	}

	/**
	 * Both listeners are created during field initialisation, before onCreate, and receive this
	 * activity.
	 */
	PhoneStateListener mPhoneStateListener = new RecordPhoneStateListener(this);
	
	private RecordManager.OnRecordPositionListener mOnRecordPositionListener = new RecordPositionListener(this);

	@Override
	public void onSensorChanged(SensorEvent event) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering, release and stopping the download all run inside one catch-all, so a
		// failure skips the later steps silently.
		try {
			TelephonyManager telManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			telManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
			release();
			if (mDLEngine != null && mDLEngine.isKeep()) {
				mDLEngine.stop();
				mDLEngine = null;
			}
		} catch (Exception e) {}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The switch reads the result code, not the request code. 300 carries the finished work
		// and 100 carries a chosen song as JSON text.
		switch (resultCode) {
			case 300:
				if (data != null) {
					YysListener yysEventListener = YysSDK.get().getYysListener();
					if (yysEventListener != null) {
						// The float duration is truncated, so 12.9 becomes 12. A missing extra
						// gives 0.
						YysInfo yysInfo = new YysInfo(data.getStringExtra("audio"), data.getStringExtra("image"), data.getStringExtra("title"), (int)data.getFloatExtra("duration", 0));
						yysEventListener.onYysFinish(yysInfo);
					}
				}
				// The activity closes on result 300 even when no data came back.
				finish();
			break;
		case 100:
			if (data != null) {
				String music = data.getStringExtra("music");
				if (music != null) {
					try {
						initMusic(new JSONObject(music));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * getString throws JSONException when any of the four keys is missing. That is caught below,
	 * and the mask is hidden again so the screen is not left blocked.
	 */
	private void initMusic(JSONObject json) {
		if (json != null) {
			try {
				this.music = json;
				String name = json.getString("name");
				String artist_name = json.getString("artist_name");
				String cover_s = json.getString("cover_s");
				String url = json.getString("url");
				tv_song.setText(name);
				tv_name.setText(artist_name);
				// The cover URL is stored as the view tag so that a late image callback for an
				// earlier song, whose URL no longer matches the tag, is ignored.
				iv_cover.setTag(cover_s);
				if (cover_s == null || "".equals(cover_s) || "null".equals(cover_s)) {
					iv_cover.setImageResource(Res.get().getDrawableId("yyssdk_music_cover_default"));
				} else {
					AsyncImageLoader.get().loadBitmapNoResize(cover_s, new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Bitmap bitmap, String url) {
							if (iv_cover != null && bitmap != null && url != null && url.equals(iv_cover.getTag())) {
								iv_cover.setImageBitmap(bitmap);
							} else if (iv_cover != null && url != null && url.equals(iv_cover.getTag())) {
								iv_cover.setImageResource(Res.get().getDrawableId("yyssdk_music_cover_default"));
							}
						}
					});
				}
				layout_addmusic_text.setVisibility(View.GONE);
				layout_song.setVisibility(View.VISIBLE);
				// The mask blocks clicks until the song's audio is available. Each ready branch
				// below hides it again.
				yyssdk_layout_mask.setVisibility(View.VISIBLE);
				// A usable url, or JSON without an identity key, is used directly. Otherwise the
				// song is looked up by its numeric identity. The literal text "null" counts as no
				// url.
				if ((!TextUtils.isEmpty(url) && !"null".equals(url)) || !json.has("identity")) {
					// A non-http url is treated as a local path and used at once. An http url is
					// used at once only if DLEnv reports the temp file named by url.hashCode() as
					// finished; otherwise it is downloaded. The hash name can be negative, such as
					// "-123".
					if (!url.startsWith("http") || DLEnv.get().isFinish(new File(Env.get().getTempFolder()), url.hashCode() + "")) {
						musicUrl = url;
						yyssdk_layout_mask.setVisibility(View.GONE);
						tv_mask_tip.setText("");
						pb_mask_tip.setProgress(0);
						Toast.makeText(this, getString(Res.get().getStringId("yyssdk_music_buffer_done")), Toast.LENGTH_SHORT).show();
					} else {
						tv_mask_tip.setText(getString(Res.get().getStringId("yyssdk_music_waiting")));
						pb_mask_tip.setProgress(0);
						download(url);
					}
				} else {
					tv_mask_tip.setText(getString(Res.get().getStringId("yyssdk_music_waiting")));
					pb_mask_tip.setProgress(0);
					long identity = json.getLong("identity");
					searchUrl(identity);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				yyssdk_layout_mask.setVisibility(View.GONE);
				tv_mask_tip.setText("");
				pb_mask_tip.setProgress(0);
			}
		}
	}
	
	/**
	 * The identity is resolved asynchronously, and the result goes to SongInfoCallback.
	 */
	void searchUrl(long identity) {
		XiamiApi.songInfo(identity, new SongInfoCallback(this));
	}
	
	/**
	 * The cache name url.hashCode() is the same one initMusic checks and createPlayer opens, so a
	 * finished download is found by both.
	 */
	final void download(String url) {
		if (mDLEngine != null && mDLEngine.isKeep()) {
			mDLEngine.stop();
			mDLEngine = null;
		}
		mDLEngine = new DLEngine(url.hashCode() + "", url, new File(Env.get().getTempFolder()), 3, DLEnv.get());
		mDLEngine.download(new DownloadCallback(this, url));
	}
	
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	/**
	 * Resource ids are resolved at runtime through Res and are not compile-time constants, so
	 * dispatch uses an if chain rather than a switch.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == Res.get().getIdId("layout_addmusic")) {
			startActivityForResult(new Intent(this, YYSSDKTag.class), 100);
		} else if (v.getId() == Res.get().getIdId("btn_titlebar_right")) {
			// Saving needs something recorded and a seconds value of at least 10.
			if (!isRecord) {
				Toast.makeText(this, getString(Res.get().getStringId("yyssdk_error_unrecord")), Toast.LENGTH_SHORT).show();
				return;
			}
			if (seconds < 10) {
				Toast.makeText(this, getString(Res.get().getStringId("yyssdk_error_record_too_short")), Toast.LENGTH_SHORT).show();
				return;
			}
			if (YysSDK.get().getOnEventListener() != null) {
				YysSDK.get().getOnEventListener().onSave();
			}
			// Preview playback is paused before the listen screen opens. That screen's result then
			// returns through onActivityResult.
			record_stop();
			Intent intent = new Intent(this, YYSSDKListen.class);
			startActivityForResult(intent, 300);
		} else if (v.getId() == Res.get().getIdId("ibtn_control")) {
			if (mState == STATE.HOLD) {
				if (YysSDK.get().getOnEventListener() != null) {
					YysSDK.get().getOnEventListener().onRecord();
				}
				record();
			} else if (mState == STATE.RECORD) {
				stop();
			} else if (mState == STATE.PAUSE) {
				if (YysSDK.get().getOnEventListener() != null) {
					YysSDK.get().getOnEventListener().onRecord();
				}
				record();
			}
		} else if (v.getId() == Res.get().getIdId("ibtn_listen_control")) {
			// The listen button toggles preview playback based on whether the player is playing
			// now.
			if (!mAudioPlayer.isPlay()) {
				if (YysSDK.get().getOnEventListener() != null) {
					YysSDK.get().getOnEventListener().onRecordListen();
				}
				record_play();
			} else {
				record_stop();
			}
		} else if(v.getId() == Res.get().getIdId("ibtn_delete")){
			if (YysSDK.get().getOnEventListener() != null) {
				YysSDK.get().getOnEventListener().onReset();
			}
			showResetRecordDialog();
		} else if (v.getId() == Res.get().getIdId("yyssdk_layout_mask")) {
			// the mask only swallows clicks
		} else if (v.getId() == Res.get().getIdId("ibtn_song_delete")) {
			// Only the path is forgotten here. A music player that already exists stays in use
			// until release() clears it.
			musicUrl = null;
			layout_addmusic_text.setVisibility(View.VISIBLE);
			layout_song.setVisibility(View.GONE);
		} else if(v.getId() == Res.get().getIdId("ibtn_titlebar_left")) {
			onBackPressed();
		}
		
	}
	
	private OpenSLESPlayerListener mOpenSLESPlayerListener = new RecordOpenSLESPlayerListener(this);
	
	private AudioPlayerListener mAudioPlayerListener = new RecordAudioPlayerListener(this);
	
	/**
	 * The negative button just dismisses the dialog. The positive one hands off to
	 * ResetRecordConfirmListener.
	 */
	private void showResetRecordDialog() {
		new AlertDialog.Builder(this)
		.setMessage(Res.get().getStringId("yyssdk_reset_record_text"))
		.setNegativeButton(Res.get().getStringId("yyssdk_reset_record_negative"), null)
		.setPositiveButton(Res.get().getStringId("yyssdk_reset_record_commit"), new ResetRecordConfirmListener(this))
		.show();
	}

	/**
	 * Does nothing without a music player. LEFT keeps the microphone at full level and drops the
	 * music to 0.3. Otherwise the microphone is muted (0.0) and the music plays at 1.0.
	 */
	protected void changeRecordMode(Slider slider) {
		if (mOpenSLESPlayer != null) {
			if (slider == Slider.LEFT) {
				mRecordManager.setRecordVolume(1.0f);
				volume = VOLUME_LOW;
			} else {
				mRecordManager.setRecordVolume(0.0f);
				volume = VOLUME_HIGH;
			}
			mOpenSLESPlayer.setVolume(volume);
			mRecordManager.setAudioVolume(volume);
		}
	}
	
	@Override
	public void onChange(Slider slider) {
		mSlider = slider;
		// volume is stored here as well, so a slider change made before any player exists is still
		// applied when record() creates one.
		volume = slider == Slider.LEFT ? VOLUME_LOW : VOLUME_HIGH;
		changeRecordMode(slider);
	}
	
	/**
	 * An http url maps to the temp folder plus its hash code, matching the download name. A
	 * missing file returns null. When musicUrl is null the current field is returned unchanged.
	 */
	private OpenSLESPlayer createPlayer() {
		if (musicUrl != null) {
			mOpenSLESPlayer = new OpenSLESPlayer();
			String file_path = musicUrl;
			if (file_path.startsWith("http")) {
				file_path = Env.get().getTempFolder() + file_path.hashCode();
			}
			File file = new File(file_path);
			if (!file.exists()) {
				return null;
			}
			mOpenSLESPlayer.setStreamPath(file_path);
			mOpenSLESPlayer.setListener(mOpenSLESPlayerListener);
			mOpenSLESPlayer.setVolume(volume);
		}
		return mOpenSLESPlayer;
	}
	
	/**
	 * Interrupts the writer thread and drops it. It is called before each new MixWrite so only one
	 * writer is referenced at a time.
	 */
	protected void mixWriteRelease() {
		if (mMixWrite != null) {
			mMixWrite.interrupt();
			mMixWrite = null;
		}
	}
	
	/**
	 * Takes one of two paths. With a backing song, one MixWrite is shared by the player and the
	 * recorder, the music starts and the header slides down. Without one, the wave animation runs
	 * and the recorder reports positions. A capture already running is not restarted.
	 */
	protected void record() {
		if (release) {
			Toast.makeText(this, getString(Res.get().getStringId("yyssdk_player_waiting")), Toast.LENGTH_SHORT).show();
		} else {
			mState = STATE.RECORD;
			ibtn_control.setImageResource(Res.get().getDrawableId("yyssdk_icon_record_pause"));
			ibtn_delete.setVisibility(View.GONE);
			ibtn_listen_control.setVisibility(View.GONE);
			ibtn_listen_control.setSelected(false);
			layout_addmusic.setVisibility(View.GONE);
			if (mAudioPlayer != null) {
				mAudioPlayer.reset();
			}
			if (mOpenSLESPlayer == null) {
				mOpenSLESPlayer = createPlayer();
				if (mOpenSLESPlayer != null) {
					mixWriteRelease();
					// The same MixWrite instance is handed to both the player and the recorder.
					// The mic level follows the slider just as in changeRecordMode.
					mMixWrite = new MixWrite(true, 0);
					mMixWrite.start();
					mOpenSLESPlayer.setMixWrite(mMixWrite);
					mRecordManager.setMixWrite(mMixWrite);
					if (mSlider == Slider.LEFT) {
						mRecordManager.setRecordVolume(1.0f);
					} else {
						mRecordManager.setRecordVolume(0.0f);
					}
					mRecordManager.setAudioVolume(volume);
				}
			}
			if (mOpenSLESPlayer != null) {
				// On this path the recorder is left paused and gets no position listener.
				mRecordManager.setPause(true);
				mRecordManager.setOnRecordPositionListener(null);
				if (!mRecordManager.isRecord()) {
					// A return of -3 resets everything and asks for permission. The early return
					// keeps isRecord from being set.
					if (mRecordManager.startRecordAndFile(false) == -3) {
						release();
						showRecordPremissonDialog();
						return;
					} 
				}
				
				mOpenSLESPlayer.play();
				
				animationDown();
			} else {
				layout_header.setVisibility(View.VISIBLE);
				view_wave.startAnimation(anim_wave);
				mRecordManager.setPause(false);
				mRecordManager.setOnRecordPositionListener(mOnRecordPositionListener);
				if (!mRecordManager.isRecord()) {
					// A fresh voice-only capture restarts the seconds count and its own MixWrite
					// before the recorder starts.
					seconds = -1;
					mixWriteRelease();
					mMixWrite = new MixWrite(false, 0);
					mMixWrite.start();
					mRecordManager.setMixWrite(mMixWrite);
					if (mRecordManager.startRecordAndFile(true) == -3) {
						release();
						showRecordPremissonDialog();
						return;
					} 
				}
			}
			// Marks the session as recorded, which arms the back-press confirmation. The title-bar
			// save button stays hidden while capturing.
			isRecord = true;
			initTitleBarBtnRight(ENUM_TYPE.NONE, null);
		}
	}
	
	/**
	 * Pauses the recorder and the music, and shows the delete and listen buttons. The title-bar OK
	 * button that appears at the end leads to the save branch of onClick.
	 */
	protected void stop() {
		mState = STATE.PAUSE;
		mRecordManager.setPause(true);
		ibtn_control.setImageResource(Res.get().getDrawableId("yyssdk_icon_record_holdon"));
		ibtn_delete.setVisibility(View.VISIBLE);
		ibtn_listen_control.setVisibility(View.VISIBLE);
		view_wave.clearAnimation();
		if (mOpenSLESPlayer != null) {
			mOpenSLESPlayer.pause();
		}
		// If the recorder is not prepared, the mask blocks input. With music, the header animation
		// waits for onPrepared; otherwise it runs at once.
		if (!mRecordManager.isPrepared()) {
			yyssdk_layout_mask.setVisibility(View.VISIBLE);
			tv_mask_tip.setText(getString(Res.get().getStringId("yyssdk_audio_waiting")));
			if (mOpenSLESPlayer != null) {
				isTranslationWait = true;
			}
		} else if (mOpenSLESPlayer != null) {
			animationTop();
		}
		isRecord = true;
		initTitleBarBtnRight(ENUM_TYPE.BTN_OK, this);
	}
	
	/**
	 * Pauses only the preview player and the wave animation. The recorder is not touched.
	 */
	protected void record_stop() {
		mAudioPlayer.pause();
		view_wave.clearAnimation();
	}
	
	/**
	 * If the player is not ready, PlayWaitThread takes over; otherwise playback starts directly.
	 */
	protected void record_play() {
		if (!mAudioPlayer.isReady()) {
			new PlayWaitThread(this).start();
		} else {
			mAudioPlayer.play();
		}
	}
	
	/**
	 * Returns to HOLD and restores the idle UI. The null checks matter because the recorder and
	 * the preview player are created only in onResume, while this also runs from onDestroy and the
	 * permission paths.
	 */
	protected void release() {
		seconds = -1;
		mState = STATE.HOLD;
		tv_progress.setText(Util.parseSec2Min(0));
		tv_progress.setTextColor(Color.parseColor("#b3b1af"));
		ibtn_delete.setVisibility(View.GONE);
		ibtn_listen_control.setVisibility(View.GONE);
		ibtn_listen_control.setSelected(false);
		ibtn_control.setImageResource(Res.get().getDrawableId("yyssdk_icon_record_start"));
		layout_addmusic.setVisibility(View.VISIBLE);
		layout_header.setVisibility(View.GONE);
		isTranslationWait = false;
		initTitleBarBtnRight(ENUM_TYPE.NONE, null);
		if (mRecordManager != null) {
			mRecordManager.stopRecordAndFile();
		}
		if (mAudioPlayer != null) {
			mAudioPlayer.reset();
		}
		if (mOpenSLESPlayer != null) {
			// The music player is released on a background task. The field is cleared at once, so
			// the next record() builds a new player.
			new PlayerReleaseTask(this).execute(mOpenSLESPlayer);
			mOpenSLESPlayer = null;
		}
		mixWriteRelease();
	}
	
	/**
	 * Unlike release() alone, this also puts the slider back on LEFT with the low music volume.
	 */
	protected void reset() {
		volume = VOLUME_LOW;
		mSlider = Slider.LEFT;
		slider.reset();
		release();
	}

	/**
	 * With a recording present the user must confirm. Otherwise the host is told of the cancel and
	 * the activity closes after releasing.
	 */
	@Override
	public void onBackPressed() {
		if (isRecord) {
			new AlertDialog.Builder(this)
			.setMessage(Res.get().getStringId("yyssdk_record_exit_text"))
			.setNegativeButton(Res.get().getStringId("yyssdk_reset_record_negative"), null)
			.setPositiveButton(Res.get().getStringId("yyssdk_record_exit"), new RecordExitConfirmListener(this))
			.show();
		} else {
			if (YysSDK.get().getYysListener() != null) {
				YysSDK.get().getYysListener().onYysCancel();
			}
			release();
			finish();
		}
	}
	
	/**
	 * The negative button just closes the dialog. The positive one goes to
	 * RecordPermissionConfirmListener.
	 */
	void showRecordPremissonDialog() {
		new AlertDialog.Builder(this)
		.setMessage(Res.get().getStringId("yyssdk_record_premission_define"))
		.setNegativeButton(Res.get().getStringId("yyssdk_dialog_btn_after"), null)
		.setPositiveButton(Res.get().getStringId("yyssdk_dialog_btn_define"), new RecordPermissionConfirmListener(this))
		.show();
	}
	
	
	/**
	 * The margin moves to downTranslation, and the animation starts translation pixels higher. In
	 * the example, -1001 is drawn first and the header slides to 103, so nothing jumps.
	 */
	private void animationDown() {
		TranslateAnimation animation = new TranslateAnimation(0, 0, -translation, 0);
		animation.setDuration(1000);
		animation.setAnimationListener(new HeaderDownAnimationListener(this));
		LayoutParams lp = (LayoutParams) layout_header.getLayoutParams();
		lp.setMargins(0, downTranslation, 0, 0);
		layout_header.setLayoutParams(lp);
		layout_header.startAnimation(animation);
	}
	
	/**
	 * This mirrors animationDown. The margin becomes topTranslation, and the animation starts
	 * translation pixels lower, at the old down position, before sliding up.
	 */
	final void animationTop() {
		TranslateAnimation animation = new TranslateAnimation(0, 0, translation, 0);
		animation.setDuration(1000);
		animation.setAnimationListener(new HeaderTopAnimationListener(this));
		LayoutParams lp = (LayoutParams) layout_header.getLayoutParams();
		lp.setMargins(0, topTranslation, 0, 0);
		layout_header.setLayoutParams(lp);
		layout_header.startAnimation(animation);
	}
	

	
}
