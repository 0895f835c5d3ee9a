/*
 * Voice-sign recording screen with the same layout and flow as Record, but built on the
 * VoiceRecorder singleton. Recording is started with start2 on a path and stopped with stop. A
 * finished take is never passed to MP3LameManager here, although the encoder listener is still
 * registered on the first resume and cleared in onDestroy. VoiceRecorder callbacks for volume,
 * progress, silence and elapsed time reach the views only through runOnUiThread. A failed playback
 * setup releases its player and shows an error toast. Reset sets recordPath back to null, and
 * playback and upload act only when it is set.
 */
package com.sytetec.music.ui;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sytetec.music.R;
import com.sytetec.music.api.AnimationFactory;
import com.sytetec.music.api.CacheManager;
import com.sytetec.music.api.UploadManager;
import com.sytetec.music.api.VoiceRecorder;
import com.sytetec.music.ui.dialog.LoadingDialog;
import com.sytetec.music.ui.toast.CustomToast;
import com.sytetec.utils.format.TimeUtil;
import com.sytetec.widget.speech.SpeechButton;
import com.sytetec.yyssdk.manager.MP3LameManager;

import java.io.File;
import java.io.IOException;

public class Record2 extends BaseActivity implements View.OnClickListener,
                VoiceRecorder.RecordListener, SpeechButton.OnSpeechListener {

    SpeechButton speechButton;
    ImageButton controlButton;
    Button saveButton;
    Button resetButton;

    View tipsLayout;
    View recordLayout;
    View optionsLayout;
    View recordingAnimView;
    ImageView micView;
    ImageView recordingView;
    TextView timeText;
    MediaPlayer player;
    boolean playing;
    Animation animation;
    /**
     * Runs progressTask. stopPlayback removes that task whenever it releases a player.
     */
    Handler handler = new Handler();
    String recordPath;
    /**
     * Compared against 3 when the press ends, to decide whether the take is kept.
     */
    int elapsedSeconds;

    boolean initialized;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
        tipsLayout = findViewById(R.id.layout_record_tips);
        recordLayout = findViewById(R.id.layout_record);
        optionsLayout = findViewById(R.id.layout_opt);
        speechButton = (SpeechButton) findViewById(R.id.btn_speech);
        controlButton = (ImageButton) findViewById(R.id.ibtn_record_control);
        saveButton = (Button) findViewById(R.id.btn_save);
        resetButton = (Button) findViewById(R.id.btn_reset);
        micView = (ImageView) findViewById(R.id.iv_mic);
        timeText = (TextView) findViewById(R.id.tv_time);
        recordingAnimView = findViewById(R.id.layout_iv_recording);
        recordingView = (ImageView) findViewById(R.id.iv_recording);
        speechButton.setOnSpeechListener(this);
        controlButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopPlayback();
        VoiceRecorder.getInstance().setListener(null);
        MP3LameManager.get().setListener(null);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The recorder and encoder listeners are set once here, and onDestroy clears both.
        if (!initialized) {
            initialized = true;
            setTitleText(getString(R.string.title_record_sign));
            setBackEnabled(true);
            VoiceRecorder.getInstance().setListener(this);
            MP3LameManager.get().setListener(encodeListener);
            animation = AnimationFactory.getInstance().createBreathAnimation(
                            this, animationListener);
        }
    }

    @Override
    public void onSpeechStart() {
        // -1 means the missing-storage toast and -2 the permission dialog. Any other value is
        // treated as a started recording.
        int ret = VoiceRecorder.getInstance().start2(CacheManager.getInstance().getSpeechRtmpPath());
        if (ret == -1) {
            // Cancelling the button ends the press when recording could not start.
            speechButton.cancel();
            CustomToast.createToast(this, R.string.sdcard_not_exist, Toast.LENGTH_SHORT).show();
        } else if (ret == -2) {
            speechButton.cancel();
            showPermissionDialog();
        } else {
            showRecordingState();
        }
    }

    void showPermissionDialog(){
        // Only the detail button has a listener, Record2WebDialogListener. The other button just
        // closes the dialog.
        showConfirmDialog(R.string.dialog_title_default, R.string.record_premission_detail,
                        R.string.dialog_btn_detail, R.string.dialog_btn_after, new Record2WebDialogListener(this), null);
    }

    void  showRecordingState(){
        tipsLayout.setVisibility(View.GONE);
        recordLayout.setVisibility(View.VISIBLE);
        micView.setVisibility(View.VISIBLE);
        controlButton.setVisibility(View.GONE);
        // The timer restarts at zero and the mic icon at its lowest level for each new take.
        timeText.setText(TimeUtil.parseSec2Min(0));
        micView.setImageResource(R.drawable.icon_mic_01);
        playing  = true;
        recordingAnimView.startAnimation(animation);
    }

    @Override
    public void onSpeechFinish() {
        // The recorder is stopped before the length check. No encode call follows here, unlike
        // Record.
        VoiceRecorder.getInstance().stop();
        // A 2-second take is discarded with a toast, while a 3-second take shows the playback
        // controls.
        if (elapsedSeconds < 3) {
            CustomToast.createToast(this, R.string.voice_sign_too_short, Toast.LENGTH_SHORT).show();
            resetRecording();
        } else {
            showPlaybackControls();
        }
    }

    void showPlaybackControls() {
        micView.setVisibility(View.GONE);
        controlButton.setVisibility(View.VISIBLE);
        optionsLayout.setVisibility(View.VISIBLE);
        // The speech button stays hidden until resetRecording shows it again.
        speechButton.setVisibility(View.GONE);
        playing = false;
        recordingAnimView.clearAnimation();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ibtn_record_control:
            // Playback is ignored while recordPath is null.
            if(null==recordPath)
            	break;
            if (player != null && player.isPlaying()) {
                stopPlayback();
            } else {
                startPlayback();
            }
            break;
        case R.id.btn_save:
            uploadRecording();
            break;
        case R.id.btn_reset:
            resetRecording();
            break;
        }
    }

    void resetRecording() {
        // Any player is released before recordPath is cleared.
        stopPlayback();
        tipsLayout.setVisibility(View.VISIBLE);
        speechButton.setVisibility(View.VISIBLE);
        recordLayout.setVisibility(View.GONE);
        micView.setVisibility(View.GONE);
        controlButton.setVisibility(View.GONE);
        optionsLayout.setVisibility(View.GONE);
        recordPath = null;
    }

    void startPlayback() {
        try {
            // Any earlier player is released first, so only one MediaPlayer exists at a time.
            stopPlayback();
            player = new MediaPlayer();
            player.setDataSource(recordPath);
            player.setOnCompletionListener(new Record2CompletionListener(Record2.this));
            player.setOnErrorListener(new Record2ErrorListener(Record2.this));
            player.setOnPreparedListener(new Record2PreparedListener(Record2.this));
            // prepare is synchronous. When it throws, the catch blocks below release the new
            // player.
            player.prepare();
            controlButton.setSelected(true);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            releaseFailedPlayer();
        } catch (SecurityException e) {
            e.printStackTrace();
            releaseFailedPlayer();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            releaseFailedPlayer();
        } catch (IOException e) {
            e.printStackTrace();
            releaseFailedPlayer();
        }
    }

    /**
     * Releases a player whose setup threw and clears the field, so a later stopPlayback does not
     * call stop on it. The toast tells the user playback failed.
     */
    private void releaseFailedPlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
        CustomToast.createToast(this, R.string.record_audio_error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Can be called with no player. In that case only the button, the flag and the animation are
     * reset.
     */
    void stopPlayback() {
        controlButton.setSelected(false);
        playing = false;
        recordingAnimView.clearAnimation();
        if (player != null) {
            handler.removeCallbacks(progressTask);
            player.stop();
            player.release();
            player = null;
        }
    }

    void uploadRecording() {
        // An empty or null path shows the error toast and starts no upload.
        if (!TextUtils.isEmpty(recordPath)) {
            LoadingDialog.show(Record2.this,
                            R.string.record_audio_upload_task);
            Uri uri = Uri.fromFile(new File(recordPath));
            UploadManager.getInstance(Record2.this).uploadSound(uri,
                            new Record2UploadListener(Record2.this));
        } else {
            CustomToast
                            .createToast(this, R.string.record_audio_error, Toast.LENGTH_SHORT)
                            .show();
        }
    }

    void updateTime(long time) {
        runOnUiThread(new Record2TimeTextRunnable(Record2.this,time));
    }
	
	@Override
	public void onVolume(float vol) {

	    runOnUiThread(new Record2VolumeRunnable(Record2.this,vol));
	}

    void updateMicIcon(float vol) {
        // Volume maps to four icons by upper bound: up to 0.01, up to 0.25, up to 0.6, and above.
        // For example, 0.3 shows icon_mic_03.
        if (vol <= 0.01) {
            micView.setImageResource(R.drawable.icon_mic_01);
        } else if (vol <= 0.25) {
            micView.setImageResource(R.drawable.icon_mic_02);
        } else if (vol <= 0.6) {
            micView.setImageResource(R.drawable.icon_mic_03);
        } else {
            micView.setImageResource(R.drawable.icon_mic_04);
        }
    }
    
    @Override
    public void onSilence(int silence) {
        // The silence value is not read. Every silence callback posts the same runnable to the UI
        // thread.
        runOnUiThread(new Record2ResetRunnable(Record2.this));
    }
    
    @Override
    public void onProgress(long progress, long max) {
        runOnUiThread(new Record2TimeRunnable(Record2.this,progress));
    }

    @Override
    public void onElapsed(long current) {
        // The recorder is stopped on the callback's own thread, and the view changes are posted
        // afterwards.
        VoiceRecorder.getInstance().stop();
        runOnUiThread(new Record2StopRunnable(Record2.this));
    }

    /**
     * A field initializer, so stopPlayback can remove it even before any playback.
     */
    Runnable progressTask = new Record2ProgressRunnable(Record2.this);

	MP3LameManager.LameEncodeListener encodeListener = new Record2LameListener(Record2.this);
	Animation.AnimationListener animationListener = new Record2AnimationListener(Record2.this);
}
