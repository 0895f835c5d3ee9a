/*
 * Shows a review screen for a finished mix before it is published. The screen plays the mix file
 * named by Env, takes a title, and lets the user set a square cover from the camera or gallery
 * through a crop step. On publish it resamples the mix, encodes the result to MP3 and finishes
 * with result code 300, putting the title, audio path, duration and (if set) cover in the result
 * intent. imagePath, isChangeCover and duration are shared by the click handlers, onActivityResult
 * and the encoder callbacks. onResume runs init once; the cover goes from camera or gallery to
 * crop and then to the cover view.
 */
package com.sytetec.yyssdk.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sytetec.yyssdk.YysSDK;
import com.sytetec.yyssdk.common.Env;
import com.sytetec.yyssdk.common.Res;
import com.sytetec.yyssdk.listener.AudioPlayerListener;
import com.sytetec.yyssdk.listener.ResampleListener;
import com.sytetec.yyssdk.manager.AACEncoderManager;
import com.sytetec.yyssdk.manager.MP3LameManager;
import com.sytetec.yyssdk.manager.ResampleManager;
import com.sytetec.yyssdk.media.AudioPlayer;
import com.sytetec.yyssdk.utils.FileUtil;
import com.sytetec.yyssdk.utils.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class YYSSDKListen extends YYSSDKBase implements View.OnClickListener {
	EditText ed_title;
	View yyssdk_layout_mask;
	TextView tv_mask_tip,tv_times;
	ProgressBar pb_mask_tip;
	/**
	 * 封面
	 */
	private ImageView iv_cover;
	/**
	 * True only after a crop result has been shown in iv_cover. It picks which items the cover
	 * dialog lists and whether the image extra is sent on publish.
	 */
	boolean isChangeCover;
	/**
	 * First holds a plain file path set by takePhoto. onActivityResult then replaces it with a Uri
	 * string, which the crop fallback parses back with Uri.parse.
	 */
	String imagePath = "";

	/**
	 * Request codes for startActivityForResult, matched in onActivityResult.
	 */
	static final int SELECT_IMAGE = 1;
	static final int SELECT_CAMERA = 2;
	static final int RESULT_CUT_IMAGE = 3;
	static final int SELECT_IMAGE_KITKAT = 4;

	/**
	 * 试听条
	 */
	ImageButton ibtn_listenbar;
	/**
	 * Length of the mix in seconds. init and the publish click set it from the file size, and
	 * onProgress sets it from the player's total. The done callbacks send it as a float extra.
	 */
	float duration;
	AudioPlayer mAudioPlayer;
	private AudioPlayerListener mAudioPlayerListener = new AudioPlayerListener() {
		@Override
		public void onProgress(final long progress, final long total) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// total is a long, so this divides as integers before widening and drops the
					// fraction: 65432 ms becomes 65.0.
					duration = total / 1000;
					tv_times.setText(String.format(
							getString(Res.get().getStringId(
									"yyssdk_ktv_listen_times")),
							Util.parseSec2Min((int) progress / 1000),
							Util.parseSec2Min((int) total / 1000)));
				}
			});
		}

		@Override
		public void onPlay() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ibtn_listenbar.setSelected(true);
				}
			});
		}

		@Override
		public void onComple() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ibtn_listenbar.setSelected(false);
					// Resets the label to zero out of the stored duration, so the bar shows the
					// full length again after playback ends.
					tv_times.setText(String.format(
							getString(Res.get().getStringId(
									"yyssdk_ktv_listen_times")),
							Util.parseSec2Min(0),
							Util.parseSec2Min((int) duration)));
				}
			});
		}

		@Override
		public void onStop() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ibtn_listenbar.setSelected(false);
				}
			});
		}

		@Override
		public void onError() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ibtn_listenbar.setSelected(false);
				}
			});
		}
	};
	PhoneStateListener mPhoneStateListener = new PhoneStateListener() {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			// Pauses on any non-idle state, ringing or off-hook. Playback is not resumed when the
			// call ends.
			if (state != TelephonyManager.CALL_STATE_IDLE) {
				if (mAudioPlayer != null && mAudioPlayer.isPlay()) {
					mAudioPlayer.pause();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Closes the screen at once when the SDK has no action set, unless debug mode is on.
		if (YysSDK.get().getAction() == YysSDK.YYSSDK_ACTION.NONE
				&& !YysSDK.get().isDebug()) {
			this.finish();
			return;
		}
		this.setContentView(Res.get().getLayoutId("yyssdk_activity_listen"));
		/**
		 * 遮罩
		 */
		yyssdk_layout_mask = this.findViewById(Res.get().getIdId("yyssdk_layout_mask"));
		tv_mask_tip = (TextView) this.findViewById(Res.get().getIdId("yyssdk_tv_mask_tip"));
		pb_mask_tip = (ProgressBar) this.findViewById(Res.get().getIdId("yyssdk_pb_mask_tip"));
		
		ed_title = (EditText) this.findViewById(Res.get().getIdId("yyssdk_ed_title"));
		/**
		 * 封面
		 */
		iv_cover = (ImageView) this.findViewById(Res.get().getIdId("yyssdk_iv_cover"));
		/**
		 * 试听条
		 */
		ibtn_listenbar = (ImageButton) this.findViewById(Res.get().getIdId("yyssdk_ibtn_listenbar"));
		tv_times = (TextView) this.findViewById(Res.get().getIdId("yyssdk_tv_times"));
		
		
		// The mask's click branch in onClick is empty, but having a listener makes the mask
		// clickable, so it takes taps meant for the views under it while work is in progress.
		yyssdk_layout_mask.setOnClickListener(this);
		/**
		 * 封面
		 */
		iv_cover.setOnClickListener(this);
		/**
		 * 试听条
		 */
		ibtn_listenbar.setOnClickListener(this);

	}

	private boolean isInitialize;

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs when the camera, gallery and crop activities return, so this flag
		// keeps the title bar setup, player creation and phone listener registration to the first
		// resume.
		if (!isInitialize) {
			isInitialize = true;
			initTitleBarTitle(getString(Res.get()
					.getStringId("yyssdk_listen_title")));
			initTitleBarIbtnLeft(ENUM_TYPE.IBTN_BACK, null);
			initTitleBarBtnRight(ENUM_TYPE.BTN_PUSH, this);
			init();
		}
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Restarts the keyboard connection for the title field on every resume.
		imm.restartInput(ed_title);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Posts the keyboard request so it runs after the focus change has been handled. It runs
		// on both gaining and losing focus.
		new Handler().post(new Runnable() {
            public void run() {
                InputMethodManager imm = (InputMethodManager) ed_title.getContext().getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(ed_title, 0);
            }
        });
	}

	private void init() {
		/**
		 * 试听
		 */
		mAudioPlayer = new AudioPlayer();
		mAudioPlayer.setListener(mAudioPlayerListener);
		// Asks the player to report progress once per 1000 ms. These reports drive onProgress and
		// the time label.
		mAudioPlayer.setNotificationPeriod(1000);

		((TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE))
				.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		File f = new File(Env.get().getMixAudio());
		// When no mix file exists, the time label keeps its layout text and duration stays 0.
		if (f.exists()) {
			duration = getDuration(f.length());
			tv_times.setText(String
					.format(getString(Res.get().getStringId(
							"yyssdk_ktv_listen_times")), Util
							.parseSec2Min(0), Util.parseSec2Min((int) duration)));
		}

	}

	/**
	 * Counts every 1411200 bits as one second, so a 1,411,200-byte file gives 8.0 seconds.
	 */
	private float getDuration(long length) {
		// bytes per second of 44100 Hz, 16 bit, stereo PCM
		return length * 8f / 1411200f;
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == Res.get().getIdId("btn_titlebar_right")) {
			// The title is checked first, then the mix file, so a missing title is reported even
			// when there is no audio.
			String title = ed_title.getText().toString();
			if (title == null || "".equals(title)) {
				Toast.makeText(this,
						getString(Res.get().getStringId("yyssdk_insert_title_tip")),
						Toast.LENGTH_SHORT).show();
				return;
			}
			File f = new File(Env.get().getMixAudio());
			if (!f.exists()) {
				Toast.makeText(this,
						getString(Res.get().getStringId("yyssdk_ktv_record_error")),
						Toast.LENGTH_SHORT).show();
				return;
			}
			/**
			 * 事件回调
			 */
			if (YysSDK.get().getOnEventListener() != null) {
				YysSDK.get().getOnEventListener().onPublish();
			}
			// Duration is worked out again from the file size just before encoding, so the value
			// sent does not depend on whether the user played the mix.
			duration = getDuration(f.length());
			
			// Starts the chain resample, then encodeMp3, then setResult and finish. Each step runs
			// from the previous step's callback.
			resample();
		} else if (v.getId() == Res.get().getIdId("yyssdk_iv_cover")) {
			openPictures();
		} else if (v.getId() == Res.get().getIdId("yyssdk_ibtn_listenbar")) {
			// The listen bar toggles playback. onListen is fired only when playback starts, not
			// when it pauses.
			if (!mAudioPlayer.isPlay()) {
				if (YysSDK.get().getOnEventListener() != null) {
					YysSDK.get().getOnEventListener().onListen();
				}
				play();
			} else {
				pause();
			}
		} else if  (v.getId() == Res.get().getIdId("yyssdk_layout_mask")) {
			
		}
	}

	/**
	 * 开启图片浏览
	 */
	private void openPictures() {
		new AlertDialog.Builder(this)
				.setTitle(getString(Res.get().getStringId(
						"yyssdk_image_from_title")))
				.setItems(isChangeCover ? new CharSequence[] {
						getString(Res.get().getStringId("yyssdk_delete_image")),
						getString(Res.get()
								.getStringId("yyssdk_reset_take_photo")),
						getString(Res.get().getStringId(
								"yyssdk_reset_choose_photo")) }
						: new CharSequence[] {
								getString(Res.get().getStringId(
										"yyssdk_take_photo")),
								getString(Res.get().getStringId(
										"yyssdk_choose_image")) },
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (isChangeCover) {
									if (which == 0) {
										clearPicture();
									} else if (which == 1) {
										takePhoto();
									} else {
										choosePicture();
									}
								} else {
									if (which == 0) {
										takePhoto();
									} else {
										choosePicture();
									}
								}
							}
						}).create().show();
	}

	/**
	 * 拍照
	 */
	final void takePhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The capture file gets a millisecond timestamp name with a .itmp suffix in the temp
		// folder. Its path is stored before the camera starts because the camera result brings no
		// path back.
		String filename = System.currentTimeMillis() + ".itmp";
		File f = new File(Env.get().getTempFolder(), filename);
		imagePath = f.getPath();
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		startActivityForResult(intent, SELECT_CAMERA);
	}

	/**
	 * 从一个媒体中选取图片
	 */
	final void choosePicture() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		// On API 19 and above the request uses a separate code, so its result is turned into a
		// file path through FileUtil.getPath before cropping. Older versions wrap the intent in a
		// chooser.
		if (Build.VERSION.SDK_INT >= 19) {
			startActivityForResult(intent, SELECT_IMAGE_KITKAT);
		} else {
			startActivityForResult(
					Intent.createChooser(
							intent,
							getString(Res.get().getStringId("yyssdk_choose_image"))),
					SELECT_IMAGE);
		}
	}

	/**
	 * 清除选图
	 */
	final void clearPicture() {
		isChangeCover = false;
		// imagePath becomes null here, while its first value is an empty string. The crop fallback
		// checks only for null.
		imagePath = null;
		iv_cover.setImageResource(Res.get().getDrawableId("yyssdk_icon_edit_fengmian"));

	}

	/**
	 * Asks an external crop activity for a 1:1 crop scaled to width by height. return-data is
	 * false, so the crop is written to uriSave and not sent back as a bitmap. The answer comes
	 * back as RESULT_CUT_IMAGE.
	 */
	private void cutPicture(Uri uri, Uri uriSave, int width, int height) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");// 可裁剪
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);// 去黑边
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uriSave);
		startActivityForResult(intent, RESULT_CUT_IMAGE);
	}
	/**
	 * Returns the uri unchanged unless EXIF reports a rotation. In that case it decodes at a
	 * quarter of each side (4000x3000 becomes 1000x750), rotates, saves a PNG in tempFilePath and
	 * returns that file's uri. If any step gives null, the original uri is kept.
	 */
	private final Uri getImageUriDegree(Uri uri, File tempFilePath,
			int targetWidth, int targetHeight) {
		String filePath = uri.getPath();
		int degree = readPictureDegree(filePath);
		if (degree > 0) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, opts);
			int outWidth = opts.outWidth;
			opts.inSampleSize = 4;
			opts.inJustDecodeBounds = false;
			Bitmap bm = BitmapFactory.decodeFile(filePath, opts);
			bm = rotate(bm, degree);
			if (bm != null) {
				Uri resultUri = saveImageBitmap(bm, tempFilePath);
				if (resultUri != null) {
					uri = resultUri;
				}
			}
		}
		return uri;
	}
	/**
	 * Scales both axes by the same factor with filtering: 0.5 on 800x600 gives 400x300.
	 */
	public static Bitmap resizeBitmap(Bitmap sourceBitmap, float scale) {
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		Bitmap bitmap = Bitmap.createBitmap(sourceBitmap, 0, 0,
				sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);
		return bitmap;
	}
	
	/**
	 * Converts the EXIF orientation to 90, 180 or 270. Normal, flipped or missing tags, and read
	 * errors, all give 0, which means no rotation.
	 */
	private static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * When a new bitmap is created, the source is recycled and the new one returned. If creation
	 * runs out of memory, the unrotated source is returned.
	 */
	private static Bitmap rotate(Bitmap b, int degrees) {
		if (degrees != 0 && degrees != 0 && b != null) {
			Matrix m = new Matrix();
			m.setRotate(degrees, (float) b.getWidth(), (float) b.getHeight());
			try {
				Bitmap b2 = Bitmap.createBitmap(b, 0, 0, b.getWidth(),
						b.getHeight(), m, true);
				if (b != b2) {
					b.recycle();
					b = b2;
				}
			} catch (OutOfMemoryError ex) {

			}
		}
		return b;
	}
	private static Uri saveImageBitmap(Bitmap bitmap, File tempFile) {
		Uri savedUri = null;
		// The file name is the current millisecond time with no extension.
		File file = new File(tempFile, System.currentTimeMillis() + "");
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			if (bitmap != null
					&& bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
				fos.flush();
				savedUri = Uri.fromFile(file);
			}
		} catch (FileNotFoundException e) {
			// A partly written file is deleted and null is returned, which makes the caller keep
			// the original image.
			file.delete();
			e.printStackTrace();
		} catch (IOException e) {
			file.delete();
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return savedUri;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, so the cover and imagePath stay as they were.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			/***
			 * 拍照
			 */
			case SELECT_CAMERA: {
				if(imagePath!=null ){
					Uri uri = Uri.fromFile(new File(imagePath));
					File tempFile = new File(
							Env.get().getTempFolder());
					// Rotates the captured photo by its EXIF orientation before cropping. The uri
					// may now point at a new PNG in the temp folder.
					uri = getImageUriDegree(uri, tempFile,
							Env.get().getScreenWidth(), Env.get().getScreenHeight());
					imagePath = uri.toString();
					// Crops in place with the same uri as source and target. Passing the screen
					// width twice gives a square output.
					cutPicture(uri, uri, Env.get().getScreenWidth()
							, Env.get().getScreenWidth());
				}
				break;
			}
			/***
			 * 选择本地图片
			 */
			case SELECT_IMAGE: {
				try {
					Uri uri = data.getData();
					if (uri != null) {
						try {
							// A new temp file is the crop target, and the gallery uri stays the
							// crop source.
							File tempFile = File.createTempFile("img",
									".itmp", new File(Env.get()
											.getTempFolder()));
							Uri reUri = Uri.fromFile(tempFile);
							imagePath = reUri.toString();
							cutPicture(uri, reUri, Env.get().getScreenWidth(),
									Env.get().getScreenWidth());
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			/***
			 * 4.4kk选择本地图片
			 */
			case SELECT_IMAGE_KITKAT: {
				try {
					Uri pictureUri = data.getData();
					if (pictureUri != null) {
						try {
							// Resolves the content uri to a file path so the crop gets a file uri
							// as its source.
							File file = new File(FileUtil
									.getPath(this, pictureUri));
							File tempFile = File.createTempFile("img",
									".itmp", new File(Env.get()
											.getTempFolder()));
							Uri uri = Uri.fromFile(file);
							Uri reUri = Uri.fromFile(tempFile);
							imagePath = reUri.toString();
							cutPicture(uri, reUri, Env.get().getScreenWidth(),
									Env.get().getScreenWidth());
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}

			case RESULT_CUT_IMAGE: {
				if (data != null) {
					Uri uri = data.getData();
					// Crop activities report the output in different ways, so the uri is tried
					// from the data, then the EXTRA_OUTPUT extra, and finally the stored
					// imagePath.
					if (uri == null && data.getExtras() != null
							&& data.getExtras().get(MediaStore.EXTRA_OUTPUT) != null) {
						uri = Uri.parse(data.getExtras()
								.get(MediaStore.EXTRA_OUTPUT).toString());
					}
					if (uri == null && imagePath != null) {
						uri = Uri.parse(imagePath);
					}
					// The cover counts as changed only once a uri is found and shown.
					if (uri != null) {
						imagePath = uri.toString();
						iv_cover.setImageURI(uri);
						isChangeCover = true;
					}
				}

				break;
			}
			default:
				break;
			}
		}
	}

	/**
	 * 暂停播放
	 */
	protected void pause() {
		mAudioPlayer.pause();
	}

	protected void play() {
		// On first play the file path is set and playback starts on a new thread, off the UI
		// thread. Later calls resume on the calling thread.
		if (!mAudioPlayer.isReady()) {
			new Thread() {
				public void run() {
					mAudioPlayer.setFilePath(Env.get().getMixAudio());
					mAudioPlayer.play();
				};
			}.start();
		} else {
			mAudioPlayer.play();
		}
	}
	/**
	 * Called from onDestroy after the phone listener is removed.
	 */
	protected void release() {
		if (mAudioPlayer != null) {
			mAudioPlayer.reset();
		}
	}
	protected void resample() {
		
		// Shows the wait mask with progress 0 on the UI thread before resampling starts.
		this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				YYSSDKListen.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						yyssdk_layout_mask.setVisibility(View.VISIBLE);
						tv_mask_tip.setText(getString(Res.get().getStringId("yyssdk_audio_work_wait")));
						pb_mask_tip.setProgress(0);
					}
				});
			}
		});
		// Resamples the mix into the file given by getMixResampleAudio. done passes the output
		// path to encodeMp3, and error hides the mask and shows a toast.
		ResampleManager.getInstance().resample(Env.get().getMixAudio(),
				Env.get().getMixResampleAudio(), new ResampleListener() {

					@Override
					public void done(String filePath) {
						encodeMp3(filePath);
					}

					@Override
					public void error(int code) {
						YYSSDKListen.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								yyssdk_layout_mask.setVisibility(View.GONE);
								Toast.makeText(
										YYSSDKListen.this,
										getString(Res.get()
												.getStringId("yyssdk_ktv_error")),
										Toast.LENGTH_SHORT).show();
							}
						});
					}
				});
	}

	/**
	 * 转码MP3
	 * 
	 * @param inPutPath
	 */
	protected void encodeMp3(final String inPutPath) {
		// Shows the mask again, since encodeMp3 may be entered from the resample callback off the
		// UI thread.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				yyssdk_layout_mask.setVisibility(
						View.VISIBLE);
				tv_mask_tip.setText(getString(Res.get().getStringId("yyssdk_audio_work_wait")));
				pb_mask_tip.setProgress(0);
			}
		});
		// The listener is set before encode so that every callback from this run reaches this
		// screen.
		MP3LameManager.get().setListener(new MP3LameManager.LameEncodeListener() {
			
			@Override
			public void progress(final int progress) {
				YYSSDKListen.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The progress text is the formatted string with a percent sign added, and
						// the bar gets the same value.
						tv_mask_tip.setText(""
								+ String.format(
										getString(Res.get().getStringId("yyssdk_audio_work_progress")),
										progress) + "%");
						pb_mask_tip.setProgress(progress);
					}
				});
			}
			@Override
			public void done(final String filePath) {
				YYSSDKListen.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						yyssdk_layout_mask.setVisibility(
								View.GONE);
						tv_mask_tip.setText("");
						pb_mask_tip.setProgress(0);
						Intent i = new Intent();
						// The image extra is added only after a crop has set the cover. The title
						// was checked as non-empty before resampling.
						if (isChangeCover) {
							i.putExtra("image", imagePath);
						}
						i.putExtra("title", ed_title.getText().toString());
						i.putExtra("audio", filePath);
						i.putExtra("duration", duration);
						// Sends result code 300 with the extras, then closes the screen.
						YYSSDKListen.this.setResult(
								300, i);
						YYSSDKListen.this.finish();
					}
				});
			}
			
			@Override
			public void error() {
				YYSSDKListen.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(YYSSDKListen.this, getString(Res.get().getStringId("yyssdk_audio_error")), Toast.LENGTH_SHORT).show();
						yyssdk_layout_mask.setVisibility(
								View.GONE);
						tv_mask_tip.setText("");
						pb_mask_tip.setProgress(0);
					}
				});
			}
		});
		// Encodes the resampled file, passing 22050 for both numeric arguments.
		MP3LameManager.get().encode(inPutPath, 22050, 22050);
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		((TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE))
				.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
		release();
	}
	
	/**
	 * Same mask, progress and result steps as encodeMp3, but it uses the AAC encoder.
	 */
	private void encode(final String inputPath) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				yyssdk_layout_mask.setVisibility(
						View.VISIBLE);
				tv_mask_tip.setText(getString(Res.get().getStringId("yyssdk_audio_work_wait")));
				pb_mask_tip.setProgress(0);
			}
		});
		AACEncoderManager.get().setListener(new AACEncoderManager.ACCEncodeListener() {

			@Override
			public void progress(final int progress) {
				YYSSDKListen.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						tv_mask_tip.setText(""
								+ String.format(
										getString(Res.get().getStringId("yyssdk_audio_work_progress")),
										progress) + "%");
						pb_mask_tip.setProgress(progress);
					}
				});
			}

			@Override
			public void done(final String filePath) {
				YYSSDKListen.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						yyssdk_layout_mask.setVisibility(
								View.GONE);
						tv_mask_tip.setText("");
						pb_mask_tip.setProgress(0);
						// An empty title is replaced by the default title string.
						String title = ed_title.getText().toString();
						if(title == null || "".equals(title)){
							title = getString(Res.get().getStringId("yyssdk_record_title_default"));
						}
						Intent i = new Intent();
						// The image extra is always added, even when imagePath is empty or null.
						i.putExtra("image", imagePath);
						i.putExtra("title", title);
						i.putExtra("audio", filePath);
						i.putExtra("duration", duration);
						YYSSDKListen.this.setResult(
								300, i);
						YYSSDKListen.this.finish();
					}
				});
			}

			@Override
			public void error() {
				YYSSDKListen.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(YYSSDKListen.this, getString(Res.get().getStringId("yyssdk_audio_error")), Toast.LENGTH_SHORT).show();
						yyssdk_layout_mask.setVisibility(
								View.GONE);
						tv_mask_tip.setText("");
						pb_mask_tip.setProgress(0);
					}
				});
			}
		});
		AACEncoderManager.get().encode(inputPath, 22050);
	}
}
