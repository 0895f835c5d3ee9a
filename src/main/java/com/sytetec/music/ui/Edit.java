/*
 * Lets the user edit the profile held by UserManager (nickname, sex, location, birthday, avatar)
 * and four interest lists, then sends the result to the server. onResume fills the form once from
 * the user info and keeps a snapshot in profileJson under the save keys. hasUnsavedChanges
 * compares the live form with that snapshot to decide whether back asks for confirmation and
 * whether save calls the API. Avatar changes run as a chain of results in onActivityResult:
 * gallery (1002) or camera (1001), then crop and upload (1003). New interest items arrive as
 * broadcasts, which InterestReceiver hands to the per-category holders inside InterestHolders.
 */
package com.sytetec.music.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sytetec.music.R;
import com.sytetec.music.api.ApiClient;
import com.sytetec.music.api.CacheManager;
import com.sytetec.music.api.EventTracker;
import com.sytetec.music.api.ScreenAdapter;
import com.sytetec.music.api.UploadManager;
import com.sytetec.music.api.UriRouter;
import com.sytetec.music.api.UserManager;
import com.sytetec.music.ui.dialog.LoadingDialog;
import com.sytetec.music.ui.toast.CustomToast;
import com.sytetec.utils.format.TimeUtil;
import com.sytetec.utils.image.ImageUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the avatar, the birthday text and the title-bar save button,
 * and as the listener for the sex radio group.
 */
public class Edit extends BaseActivity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {
	InterestHolders interestHolder;
	ProfileHolder profileHolder;
	EditText nameInput;
	EditText locationInput;
	TextView birthdayView;
	RadioGroup sexGroup;
	RadioButton maleButton;
	RadioButton femaleButton;
	RadioButton unknownButton;
	ImageView avatarView;
	/**
	 * Makes onResume fill the form from user info only on the first resume. Later resumes, such as
	 * returning from the Interest screen or the crop step, keep what the user has edited.
	 */
	boolean profileLoaded;
	InterestReceiver interestReceiver;
	/**
	 * Snapshot of the profile as loaded, keyed like the save payload (nick, sex, location,
	 * birthday, head, films, books, music, pets) so it can be compared field by field. It stays an
	 * empty object when there was no user info.
	 */
	JSONObject profileJson;
	/**
	 * Current avatar URL; it is compared with the snapshot's head value and sent as head when
	 * saving.
	 */
	String avatarUrl;
	/**
	 * Sex code as set by the radio group: 1 male, 2 female, 0 unknown.
	 */
	int sex;
	/**
	 * Avatar image in progress. Depending on the step it holds a picked image URI or a temp file
	 * URI, while case 1001 reads it as a file name under the cache temp directory.
	 */
	String avatarTempUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit);
		avatarView = (ImageView) findViewById(R.id.iv_cover);
		sexGroup = (RadioGroup) findViewById(R.id.rg_sex);
		nameInput = (EditText) findViewById(R.id.ed_name);
		locationInput = (EditText) findViewById(R.id.ed_location);
		birthdayView = (TextView) findViewById(R.id.tv_birthday);
		maleButton = (RadioButton) findViewById(R.id.rb_male);
		femaleButton = (RadioButton) findViewById(R.id.rb_female);
		unknownButton = (RadioButton) findViewById(R.id.rb_unknow);

		// Listeners are attached here, before onResume calls setChecked, so a selection change
		// made while loading also updates sex.
		sexGroup.setOnCheckedChangeListener(this);
		avatarView.setOnClickListener(this);
		birthdayView.setOnClickListener(this);

		// Holders are built and bound to their views before onResume fills them. The receiver is
		// registered here to pair with the unregister in onDestroy.
		interestHolder = new InterestHolders(this);
		interestHolder.initView();
		profileHolder = new ProfileHolder(this);
		profileHolder.initView();
		registerInterestReceiver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver lives as long as the activity, so broadcasts sent while the Interest screen
		// is on top still reach the holders.
		unregisterReceiver(interestReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!profileLoaded) {
			profileLoaded = true;
			setBackEnabled(true);
			setTitleText(getString(R.string.title_edit));
			setRightButton(getString(R.string.btn_save), this);
			// Keys are renamed into the snapshot: first_name becomes nick and avatar becomes head.
			// Interest values are copied as stored, whether string or array, and matchesSaved
			// later compares their text.
			JSONObject userInfo = UserManager.getInstance().getUserInfo();
			profileJson = new JSONObject();
			if (userInfo != null) {
				// A missing key throws and skips the rest of this block, leaving the snapshot and
				// the form only partly filled. hasUnsavedChanges then meets the missing key and
				// reports changes.
				try {
					profileJson.put("nick", userInfo.getString("first_name"));
					profileJson.put("sex", userInfo.getInt("sex"));
					profileJson.put("location", userInfo.getString("location"));
					profileJson.put("birthday", userInfo.getString("birthday"));
					profileJson.put("head", userInfo.getString("avatar"));
					profileJson.put("films", userInfo.get("films"));
					profileJson.put("books", userInfo.get("books"));
					profileJson.put("music", userInfo.get("music"));
					profileJson.put("pets", userInfo.get("pets"));
					nameInput.setText(userInfo.getString("first_name"));
					locationInput.setText(userInfo.getString("location"));
					String birthday = userInfo.getString("birthday");
					// A JSON null read through getString comes back as the text "null", so it is
					// handled the same as empty.
					if (TextUtils.isEmpty(birthday)
							|| "null".equals(birthday)) {
						birthdayView.setText("");
					} else {
						birthdayView.setText(birthday);
					}
					avatarUrl = userInfo.getString("avatar");
					if (!TextUtils.isEmpty(avatarUrl)) {
						ImageUtil.get(this).getImageBitmap(avatarUrl,
								new AvatarImageListener(this));
					}
					sex = userInfo.getInt("sex");
					// Any code other than 1 or 2 selects unknown. setChecked goes through the
					// group, which reports a changed selection to onCheckedChanged.
					if (sex == 1) {
						maleButton.setChecked(true);
					} else if (sex == 2) {
						femaleButton.setChecked(true);
					} else {
						unknownButton.setChecked(true);
					}
					// Each category's stored text is parsed into a JSONArray. Empty or "null" text
					// gives an empty array, which hides that category's block. Text that is not a
					// JSON array throws and skips the categories after it.
					if (!TextUtils.isEmpty(userInfo.getString("films"))
							&& !"null".equals(userInfo.getString("films"))) {
						String strInterests = userInfo.getString("films");
						JSONArray interests = new JSONArray(strInterests);
						interestHolder.fillFilms(interests);
					} else {
						interestHolder.fillFilms(new JSONArray());
					}
					if (!TextUtils.isEmpty(userInfo.getString("books"))
							&& !"null".equals(userInfo.getString("books"))) {
						String strInterests = userInfo.getString("books");
						JSONArray interests = new JSONArray(strInterests);
						interestHolder.fillBooks(interests);
					} else {
						interestHolder.fillBooks(new JSONArray());
					}
					if (!TextUtils.isEmpty(userInfo.getString("music"))
							&& !"null".equals(userInfo.getString("music"))) {
						String strInterests = userInfo.getString("music");
						JSONArray interests = new JSONArray(strInterests);
						interestHolder.fillMusic(interests);
					} else {
						interestHolder.fillMusic(new JSONArray());
					}
					if (!TextUtils.isEmpty(userInfo.getString("pets"))
							&& !"null".equals(userInfo.getString("pets"))) {
						String strInterests = userInfo.getString("pets");
						JSONArray interests = new JSONArray(strInterests);
						interestHolder.fillPets(interests);
					} else {
						interestHolder.fillPets(new JSONArray());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Runs on every resume, not only the first, restarting the input method connection for
		// both text fields.
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE);
		imm.restartInput(nameInput);
		imm.restartInput(locationInput);
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are handled, so a cancelled pick, photo or crop leaves the
		// avatar as it was.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// picture picked from the gallery
			case 1002:
				// The picked image is cropped into a new temp file (prefix img, suffix .itmp) in
				// the cache temp directory. The crop is square, width by width in screen pixels
				// (1080×1080 on a 1080-pixel-wide screen), and its result comes back as 1003.
				Uri selectImg = data.getData();
				if (selectImg != null) {
					avatarTempUri = selectImg.toString();
					try {
						Uri outimg = Uri.fromFile(File.createTempFile(
								"img",
								".itmp",
								new File(CacheManager.getInstance()
										.getTempDir())));
						avatarTempUri = outimg.toString();
						Intent cutImgIntent = ImageUtil
								.getCutImageIntent(
										selectImg,
										outimg,
										ScreenAdapter.getInstance()
												.getWidthPixels(),
										ScreenAdapter.getInstance()
												.getWidthPixels());
						startActivityForResult(cutImgIntent, 1003);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				break;
			// photo taken into the temp directory
			case 1001:
				// avatarTempUri is resolved as a file under the temp directory. The URI returned
				// by getImageUriDegree, given that directory and the screen size, is then cropped
				// in place, because input and output are the same URI. This launch goes through
				// UriRouter, unlike case 1002.
				if (avatarTempUri != null) {
					Uri inimg = Uri.fromFile(new File(CacheManager
							.getInstance().getTempDir(), avatarTempUri));
					Uri outimg = ImageUtil.get(this).getImageUriDegree(inimg,
							new File(CacheManager.getInstance().getTempDir()),
							ScreenAdapter.getInstance().getScreenWidth(),
							ScreenAdapter.getInstance().getScreenHeight());
					avatarTempUri = outimg.toString();
					Intent cutImgIntent = ImageUtil
							.getCutImageIntent(outimg,
									outimg,
									ScreenAdapter.getInstance()
											.getWidthPixels(),
									ScreenAdapter.getInstance()
											.getWidthPixels());
					UriRouter.getInstance()
							.startActivityForResult(this, cutImgIntent, 1003);
				}
				break;
			// cropped image ready for upload
			case 1003:
				// The cropped image is looked for in order: the result's data URI, then an
				// "output" extra, then avatarTempUri, which still holds the crop target set in
				// 1002 or 1001.
				if (data != null) {
					Uri photo = data.getData();
					if (photo == null) {
						Bundle ex = data.getExtras();
						if (ex != null && ex.get("output") != null) {
							photo = Uri.parse(ex.get("output").toString());
						}
					}
					if (photo == null && avatarTempUri != null) {
						photo = Uri.parse(avatarTempUri);
					}
					if (photo != null) {
						// The loading dialog is shown before the upload starts, and the callback
						// is given the local photo URI.
						LoadingDialog.show(this,
								R.string.upload_avatar_task);
						UploadManager.getInstance(this)
								.uploadImageWithKey(
										4, photo, null,
										new AvatarUploadCallback(this, photo));
					}
				}
				break;
			}
		}
	}

	/**
	 * Offers the image sources listed in R.array.image_choose; PhotoSourceDialogListener handles
	 * the choice. Touching outside closes the dialog, and it is registered with the base activity.
	 */
	private void showAvatarDialog() {
		String[] sourceStrings = getResources().getStringArray(
				R.array.image_choose);
		AlertDialog avatarDlg = new AlertDialog.Builder(this)
				.setTitle(R.string.dialog_change_avatar)
				.setItems(sourceStrings, new PhotoSourceDialogListener(this))
				.create();
		avatarDlg.setCanceledOnTouchOutside(true);
		avatarDlg.show();
		registerDialog(avatarDlg);
	}

	/**
	 * Each action carries a JSON object as text in the "data" string extra, which is parsed and
	 * appended to the matching category. An empty extra is ignored, and text that fails to parse
	 * is dropped with a stack trace. Film, book and music additions are reported to EventTracker;
	 * pet additions are not.
	 */
	class InterestReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.sytetec.music.action.interestfilm".equals(action)) {
				String data1 = intent.getStringExtra("data");
				if (!TextUtils.isEmpty(data1)) {
					try {
						EventTracker.getInstance().trackInterestAdd("film");
						JSONObject json = new JSONObject(data1);
						interestHolder.addFilm(json);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else if ("com.sytetec.music.action.interestbook".equals(action)) {
				String data1 = intent.getStringExtra("data");
				if (!TextUtils.isEmpty(data1)) {
					try {
						EventTracker.getInstance().trackInterestAdd("book");
						JSONObject json = new JSONObject(data1);
						interestHolder.addBook(json);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else if ("com.sytetec.music.action.interestmusic".equals(action)) {
				String data1 = intent.getStringExtra("data");
				if (!TextUtils.isEmpty(data1)) {
					try {
						EventTracker.getInstance().trackInterestAdd("music");
						JSONObject json = new JSONObject(data1);
						interestHolder.addMusic(json);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else if ("com.sytetec.music.action.interestpet".equals(action)) {
				String data1 = intent.getStringExtra("data");
				if (!TextUtils.isEmpty(data1)) {
					try {
						JSONObject json = new JSONObject(data1);
						interestHolder.addPet(json);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}

	}

	/**
	 * Filters on the same four action strings the holders put on the intent that opens the
	 * Interest screen. From API level TIRAMISU on it is registered as not exported, so broadcasts
	 * from other apps are not delivered to it.
	 */
	void registerInterestReceiver() {
		interestReceiver = new InterestReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.sytetec.music.action.interestfilm");
		filter.addAction("com.sytetec.music.action.interestbook");
		filter.addAction("com.sytetec.music.action.interestmusic");
		filter.addAction("com.sytetec.music.action.interestpet");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(interestReceiver, filter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(interestReceiver, filter);
		}
	}

	@Override
	public void onBackPressed() {
		// With changes pending, a confirm dialog offers save or cancel, each handled by its own
		// listener; otherwise the screen closes at once.
		if (hasUnsavedChanges()) {
			showConfirmDialog(getString(R.string.dialog_title_default),
					getString(R.string.edit_modify_tips),
					getString(R.string.dialog_btn_save),
					getString(R.string.dialog_btn_cancel),
					new EditDiscardDialogListener(this),
					new ExitDialogListener(this));
		} else {
			finish();
		}
	}

	/**
	 * Compares the form against profileJson. A JSONException, such as from an empty snapshot when
	 * no user info was loaded, makes this return true.
	 */
	private boolean hasUnsavedChanges() {
		try {
			// Plain fields come first: avatar URL, nickname, sex code and location must equal the
			// snapshot exactly, whitespace included.
			if (!profileJson.getString("head").equals(avatarUrl)
					|| !profileJson.getString("nick").equals(
							nameInput.getText().toString())
					|| (profileJson.getInt("sex") != sex)
					|| !profileJson.getString("location").equals(
							locationInput.getText().toString())) {
				return true;
			}
			// Turns a "null" birthday in the snapshot into "" so it matches the empty text
			// onResume shows. This writes into profileJson, so later calls see the new value.
			if ("null".equals(profileJson.getString("birthday"))) {
				profileJson.put("birthday", "");
			}
			if (!profileJson.getString("birthday").equals(
					birthdayView.getText().toString())) {
				return true;
			}
			if (!interestHolder.matchesSaved(profileJson)) {
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return true;
		}

		return false;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int selected) {
		// Codes match what onResume reads from user info and what saveProfile sends. An unknown id
		// leaves sex unchanged.
		switch (selected) {
		case R.id.rb_male:
			sex = 1;
			break;
		case R.id.rb_female:
			sex = 2;
			break;
		case R.id.rb_unknow:
			sex = 0;
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.iv_cover:
			showAvatarDialog();
			break;
		case R.id.btn_right:
			// Saves only when something differs. With no changes it shows the success toast and
			// closes without a network call.
			if (hasUnsavedChanges()) {
				saveProfile();
			} else {
				CustomToast.createToast(this,
						R.string.update_profile_success,
						0).show();
				finish();
			}
			break;
		case R.id.tv_birthday:
			showBirthdayPicker();
			break;
		default:
			break;
		}
	}

	/**
	 * Rejects an empty name, or one longer than 10 chars counted in UTF-16 units (an 11-letter
	 * name fails). Either way it focuses the field and shows an error toast.
	 */
	boolean validateName() {
		String strName = nameInput.getText().toString();
		if (TextUtils.isEmpty(strName)) {
			nameInput.requestFocus();
			CustomToast.createToast(this, R.string.input_name_tips,
					0, true).show();
			return false;
		}
		if (strName.length() > 10) {
			nameInput.requestFocus();
			CustomToast.createToast(this,
					R.string.input_name_too_long_tips,
					0, true).show();
			return false;
		}
		return true;
	}

	/**
	 * Opens the picker on the birthday now shown, or on today when the text is empty or doesn't
	 * parse. Calendar months count from zero, which is what DatePickerDialog expects, so March is
	 * passed as 2.
	 */
	void showBirthdayPicker() {
		BirthdayPickerListener deListener = new BirthdayPickerListener(this);
		String date = birthdayView.getText().toString();
		Date birthday = TimeUtil.parseSimpleStr2Date(date);
		if (birthday == null) {
			birthday = new Date();
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(birthday);
		DatePickerDialog dpDialog = new DatePickerDialog(this, deListener,
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DATE));
		dpDialog.setCanceledOnTouchOutside(true);
		dpDialog.show();
	}

	/**
	 * Builds the payload under the same keys as the snapshot. Interest arrays come from the
	 * holders' collect methods, so films, books and music are sent as name/url objects. Nothing is
	 * sent when validateName fails; the reply goes to ProfileUpdateCallback.
	 */
	void saveProfile() {
		if (validateName()) {
			String name = nameInput.getText().toString();
			String location = locationInput.getText().toString();
			String birthday = birthdayView.getText().toString();
			try {
				JSONObject info = new JSONObject();
				info.put("nick", name);
				info.put("sex", sex);
				info.put("location", location);
				info.put("birthday", birthday);
				info.put("head", avatarUrl);
				info.put("films", interestHolder.getFilms());
				info.put("books", interestHolder.getBooks());
				info.put("music", interestHolder.getMusic());
				info.put("pets", interestHolder.getPets());
				ApiClient.getInstance().updateProfile(info,
						new ProfileUpdateCallback(this));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Groups four category holders that share one layout pattern (a block of item rows, a prompt
	 * text and a divider) and passes calls through to them. fill methods run once with the stored
	 * array, add methods run for each broadcast item, and get methods run when saving or
	 * comparing.
	 */
	class InterestHolders {
		Context context;
		View interestLayout;
		TextView titleView;
		FilmHolder filmHolder;
		BookHolder bookHolder;
		MusicHolder musicHolder;
		PetHolder petHolder;

		public InterestHolders(Context context) {
			this.context = context;
			filmHolder = new FilmHolder();
			bookHolder = new BookHolder();
			musicHolder = new MusicHolder();
			petHolder = new PetHolder();
		}

		/**
		 * Must run after setContentView, because each holder looks up its own section by id.
		 */
		void initView() {
			interestLayout = findViewById(R.id.layout_edit_interest);
			titleView = (TextView) interestLayout
					.findViewById(R.id.tv_item_title);
			titleView.setText(R.string.tag_interest);
			filmHolder.initView();
			bookHolder.initView();
			musicHolder.initView();
			petHolder.initView();
		}

		void fillFilms(JSONArray data) {
			filmHolder.addFilms(data);
		}

		void addFilm(JSONObject data) {
			filmHolder.addFilm(data);
		}

		JSONArray getFilms() {
			return filmHolder.collectFilms();
		}

		void fillBooks(JSONArray data) {
			bookHolder.addBooks(data);
		}

		void addBook(JSONObject data) {
			bookHolder.addBook(data);
		}

		JSONArray getBooks() {
			return bookHolder.collectBooks();
		}

		void fillMusic(JSONArray data) {
			musicHolder.addMusics(data);
		}

		void addMusic(JSONObject data) {
			musicHolder.addMusic(data);
		}

		JSONArray getMusic() {
			return musicHolder.collectMusics();
		}

		void fillPets(JSONArray data) {
			petHolder.addPets(data);
		}

		void addPet(JSONObject data) {
			petHolder.addPet(data);
		}

		JSONArray getPets() {
			return petHolder.collectPets();
		}

		/**
		 * Compares serialized text, so the same items in a different order or with a different key
		 * layout count as changed. An item stored as title/alt also differs from its rebuilt
		 * name/url form. A JSONException makes this report a mismatch.
		 */
		boolean matchesSaved(JSONObject saved) {
			try {
				if (!saved.getString("films").equals(getFilms().toString())
						|| !saved.getString("books").equals(
								getBooks().toString())
						|| !saved.getString("music").equals(
								getMusic().toString())
						|| !saved.getString("pets")
								.equals(getPets().toString())) {
					return false;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		/**
		 * Keeps films in the same order as their rows in itemsLayout. An item may be in stored
		 * name/url form or in title/alt form, and collectFilms converts the second form on output.
		 */
		class FilmHolder implements View.OnClickListener {
			View rootView;
			View blockView;
			View dividerView;
			TextView tagView;
			TextView desView;
			ViewGroup itemsLayout;
			List<JSONObject> films = new ArrayList<JSONObject>();

			public FilmHolder() {

			}

			void initView() {
				rootView = findViewById(R.id.layout_interest_film);
				blockView = rootView.findViewById(R.id.layout_block);
				dividerView = rootView.findViewById(R.id.view_divider);
				itemsLayout = (ViewGroup) rootView
						.findViewById(R.id.layout_items);
				tagView = (TextView) rootView.findViewById(R.id.tv_tag);
				desView = (TextView) rootView.findViewById(R.id.tv_des);
				tagView.setText(R.string.film_header);
				desView.setText(R.string.film_des);
				desView.setOnClickListener(this);
			}

			/**
			 * Names the item by name, else by title; if neither exists the message uses an empty
			 * name. The dialog gets no cancel listener.
			 */
			void confirmRemoveFilm(View item, JSONObject pet) {
				String petName = "";
				try {
					if (pet.has("name")) {
						petName = pet.getString("name");
					} else {
						petName = pet.getString("title");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String title = getString(R.string.dialog_title_default);
				String msg = getString(R.string.dialog_remove_film_tips,
						petName);
				String ok = getString(R.string.dialog_btn_detele);
				String cancel = getString(R.string.dialog_btn_cancel);
				showConfirmDialog(title, msg, ok, cancel,
						new FilmRemoveDialogListener(this, pet, item), null);
			}

			/**
			 * An empty array only hides the block. Otherwise each object is added in order, and
			 * entries that aren't objects are skipped.
			 */
			void addFilms(JSONArray data) {
				if (data.length() == 0) {
					blockView.setVisibility(View.GONE);
				} else {
					for (int i = 0; i < data.length(); i++) {
						try {
							addFilm(data.getJSONObject(i));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}

			/**
			 * Shows the block and adds a row labelled with name (when both name and url exist) or
			 * else title, which starts removal when tapped. Duplicates are not filtered. If the
			 * label key is missing, no row or list entry is added, and the refresh then hides the
			 * block again when the list is empty.
			 */
			void addFilm(JSONObject data) {
				try {
					blockView.setVisibility(View.VISIBLE);
					View item = LinearLayout.inflate(context,
							R.layout.item_interest_text, null);
					TextView textView = (TextView) item
							.findViewById(R.id.tv_text);
					if (data.has("name") && data.has("url")) {
						textView.setText(getString(R.string.interest_text,
								data.getString("name")));
					} else {
						textView.setText(getString(R.string.interest_text,
								data.getString("title")));
					}
					itemsLayout.addView(item);
					films.add(data);
					textView.setOnClickListener(new FilmRemoveClickListener(
							this, item, data));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				refreshVisibility();
			}

			/**
			 * Zero items hides the block and shows the prompt and divider. Three or more hides the
			 * prompt and divider, so no more items can be opened from here; one or two shows all
			 * three. Adding a third film hides the prompt, and removing one shows it again. The
			 * three-or-more branch leaves the block as it is.
			 */
			void refreshVisibility() {
				if (films.size() == 0) {
					blockView.setVisibility(View.GONE);
					desView.setVisibility(View.VISIBLE);
					dividerView.setVisibility(View.VISIBLE);
				} else if (films.size() >= 3) {
					desView.setVisibility(View.GONE);
					dividerView.setVisibility(View.GONE);
				} else {
					desView.setVisibility(View.VISIBLE);
					dividerView.setVisibility(View.VISIBLE);
					blockView.setVisibility(View.VISIBLE);
				}
			}

			/**
			 * List.remove matches with equals, which JSONObject does not override, so only the
			 * exact instance added in addFilm is removed. Only the list and the visibility change
			 * here; the row view is not touched.
			 */
			void removeFilm(JSONObject pet) {
				films.remove(pet);
				refreshVisibility();
			}

			/**
			 * Entries with both name and url are passed through as they are. Others are rebuilt
			 * from title and alt, so {title:X, alt:Y} becomes {name:X, url:Y}. An entry missing
			 * title or alt is left out.
			 */
			JSONArray collectFilms() {
				JSONArray result = new JSONArray();
				for (JSONObject film : films) {
					JSONObject json = new JSONObject();
					try {
						if (film.has("name") && film.has("url")) {
							result.put(film);
						} else {
							json.put("name", film.getString("title"));
							json.put("url", film.getString("alt"));
							result.put(json);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				return result;
			}

			/**
			 * The prompt opens the Interest screen with the film action string, the same one
			 * InterestReceiver filters on.
			 */
			@Override
			public void onClick(View v) {
				int viewId = v.getId();
				switch (viewId) {
				case R.id.tv_des:
					Intent intent = new Intent(context, Interest.class);
					intent.setAction("com.sytetec.music.action.interestfilm");
					UriRouter.getInstance().startActivity(context, intent);
					break;
				}
			}
		}

		/**
		 * Same structure and rules as FilmHolder, applied to books and the book action string.
		 */
		class BookHolder implements View.OnClickListener {
			View rootView;
			View blockView;
			View dividerView;
			TextView tagView;
			TextView desView;
			ViewGroup itemsLayout;
			List<JSONObject> books = new ArrayList<JSONObject>();

			public BookHolder() {

			}

			void initView() {
				rootView = findViewById(R.id.layout_interest_book);
				blockView = rootView.findViewById(R.id.layout_block);
				dividerView = rootView.findViewById(R.id.view_divider);
				itemsLayout = (ViewGroup) rootView
						.findViewById(R.id.layout_items);
				tagView = (TextView) rootView.findViewById(R.id.tv_tag);
				desView = (TextView) rootView.findViewById(R.id.tv_des);
				tagView.setText(R.string.book_header);
				desView.setText(R.string.book_des);
				desView.setOnClickListener(this);
			}

			void confirmRemoveBook(View item, JSONObject pet) {
				String petName = "";
				try {
					if (pet.has("name")) {
						petName = pet.getString("name");
					} else {
						petName = pet.getString("title");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String title = getString(R.string.dialog_title_default);
				String msg = getString(R.string.dialog_remove_book_tips,
						petName);
				String ok = getString(R.string.dialog_btn_detele);
				String cancel = getString(R.string.dialog_btn_cancel);
				showConfirmDialog(title, msg, ok, cancel,
						new BookRemoveDialogListener(this, pet, item), null);
			}

			void addBooks(JSONArray data) {
				if (data.length() == 0) {
					blockView.setVisibility(View.GONE);
				} else {
					for (int i = 0; i < data.length(); i++) {
						try {
							addBook(data.getJSONObject(i));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}

			/**
			 * Same as addFilm: the label comes from name when name and url both exist, else from
			 * title, and a row fails as a whole on a missing key.
			 */
			void addBook(JSONObject data) {
				try {
					blockView.setVisibility(View.VISIBLE);
					View item = LinearLayout.inflate(context,
							R.layout.item_interest_text, null);
					TextView textView = (TextView) item
							.findViewById(R.id.tv_text);
					if (data.has("name") && data.has("url")) {
						textView.setText(getString(R.string.interest_text,
								data.getString("name")));
					} else {
						textView.setText(getString(R.string.interest_text,
								data.getString("title")));
					}
					itemsLayout.addView(item);
					books.add(data);
					textView.setOnClickListener(new BookRemoveClickListener(this,
							item, data));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				refreshVisibility();
			}

			/**
			 * Same thresholds as the film section: 0 hides the block, and 3 or more hides the
			 * prompt and divider.
			 */
			void refreshVisibility() {
				if (books.size() == 0) {
					blockView.setVisibility(View.GONE);
					desView.setVisibility(View.VISIBLE);
					dividerView.setVisibility(View.VISIBLE);
				} else if (books.size() >= 3) {
					desView.setVisibility(View.GONE);
					dividerView.setVisibility(View.GONE);
				} else {
					desView.setVisibility(View.VISIBLE);
					dividerView.setVisibility(View.VISIBLE);
					blockView.setVisibility(View.VISIBLE);
				}
			}

			void removeBook(JSONObject pet) {
				books.remove(pet);
				refreshVisibility();
			}

			/**
			 * Same conversion as collectFilms: title/alt entries become name/url, and entries
			 * missing either key are left out.
			 */
			JSONArray collectBooks() {
				JSONArray result = new JSONArray();
				for (JSONObject book : books) {
					JSONObject json = new JSONObject();
					try {
						if (book.has("name") && book.has("url")) {
							result.put(book);
						} else {
							json.put("name", book.getString("title"));
							json.put("url", book.getString("alt"));
							result.put(json);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				return result;
			}

			@Override
			public void onClick(View v) {
				int viewId = v.getId();
				switch (viewId) {
				case R.id.tv_des:
					Intent intent = new Intent(context, Interest.class);
					intent.setAction("com.sytetec.music.action.interestbook");
					UriRouter.getInstance().startActivity(context, intent);
					break;
				}
			}
		}

		/**
		 * Same structure and rules as FilmHolder, applied to music and the music action string.
		 */
		class MusicHolder implements View.OnClickListener {
			View rootView;
			View blockView;
			View dividerView;
			TextView tagView;
			TextView desView;
			ViewGroup itemsLayout;
			List<JSONObject> musics = new ArrayList<JSONObject>();

			public MusicHolder() {

			}

			void initView() {
				rootView = findViewById(R.id.layout_interest_music);
				blockView = rootView.findViewById(R.id.layout_block);
				dividerView = rootView.findViewById(R.id.view_divider);
				itemsLayout = (ViewGroup) rootView
						.findViewById(R.id.layout_items);
				tagView = (TextView) rootView.findViewById(R.id.tv_tag);
				desView = (TextView) rootView.findViewById(R.id.tv_des);
				tagView.setText(R.string.music_header);
				desView.setText(R.string.music_des);
				desView.setOnClickListener(this);
			}

			void confirmRemoveMusic(View item, JSONObject pet) {
				String petName = "";
				try {
					if (pet.has("name")) {
						petName = pet.getString("name");
					} else {
						petName = pet.getString("title");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String title = getString(R.string.dialog_title_default);
				String msg = getString(R.string.dialog_remove_music_tips,
						petName);
				String ok = getString(R.string.dialog_btn_detele);
				String cancel = getString(R.string.dialog_btn_cancel);
				showConfirmDialog(title, msg, ok, cancel,
						new MusicRemoveDialogListener(this, pet, item), null);
			}

			void addMusics(JSONArray data) {
				if (data.length() == 0) {
					blockView.setVisibility(View.GONE);
				} else {
					for (int i = 0; i < data.length(); i++) {
						try {
							addMusic(data.getJSONObject(i));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}

			/**
			 * Same labelling rule as addFilm. The item is appended to musics in the same order as
			 * its row.
			 */
			void addMusic(JSONObject data) {
				try {
					blockView.setVisibility(View.VISIBLE);
					View item = LinearLayout.inflate(context,
							R.layout.item_interest_text, null);
					TextView textView = (TextView) item
							.findViewById(R.id.tv_text);
					if (data.has("name") && data.has("url")) {
						textView.setText(getString(R.string.interest_text,
								data.getString("name")));
					} else {
						textView.setText(getString(R.string.interest_text,
								data.getString("title")));
					}
					itemsLayout.addView(item);
					musics.add(data);
					textView.setOnClickListener(new MusicRemoveClickListener(
							this, item, data));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				refreshVisibility();
			}

			void refreshVisibility() {
				if (musics.size() == 0) {
					blockView.setVisibility(View.GONE);
					desView.setVisibility(View.VISIBLE);
					dividerView.setVisibility(View.VISIBLE);
				} else if (musics.size() >= 3) {
					desView.setVisibility(View.GONE);
					dividerView.setVisibility(View.GONE);
				} else {
					desView.setVisibility(View.VISIBLE);
					dividerView.setVisibility(View.VISIBLE);
					blockView.setVisibility(View.VISIBLE);
				}
			}

			void removeMusic(JSONObject pet) {
				musics.remove(pet);
				refreshVisibility();
			}

			/**
			 * Same conversion as collectFilms; entries already in name/url form are passed through
			 * unchanged.
			 */
			JSONArray collectMusics() {
				JSONArray result = new JSONArray();
				for (JSONObject music : musics) {
					JSONObject json = new JSONObject();
					try {
						if (music.has("name") && music.has("url")) {
							result.put(music);
						} else {
							json.put("name", music.getString("title"));
							json.put("url", music.getString("alt"));
							result.put(json);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				return result;
			}

			@Override
			public void onClick(View v) {
				int viewId = v.getId();
				switch (viewId) {
				case R.id.tv_des:
					Intent intent = new Intent(context, Interest.class);
					intent.setAction("com.sytetec.music.action.interestmusic");
					UriRouter.getInstance().startActivity(context, intent);
					break;
				}
			}
		}

		/**
		 * Unlike the other holders, pets use only the name key: rows are labelled by it, and
		 * collectPets returns the stored objects unchanged.
		 */
		class PetHolder implements View.OnClickListener {
			View rootView;
			View blockView;
			View dividerView;
			TextView tagView;
			TextView desView;
			ViewGroup itemsLayout;
			List<JSONObject> pets = new ArrayList<JSONObject>();

			public PetHolder() {

			}

			void initView() {
				rootView = findViewById(R.id.layout_interest_pet);
				blockView = rootView.findViewById(R.id.layout_block);
				dividerView = rootView.findViewById(R.id.view_divider);
				itemsLayout = (ViewGroup) rootView
						.findViewById(R.id.layout_items);
				tagView = (TextView) rootView.findViewById(R.id.tv_tag);
				desView = (TextView) rootView.findViewById(R.id.tv_des);
				tagView.setText(R.string.pet_header);
				desView.setText(R.string.pet_des);
				desView.setOnClickListener(this);
			}

			/**
			 * Only name is read, so an item without it is named as an empty string in the message.
			 */
			void confirmRemovePet(View item, JSONObject pet) {
				String petName = "";
				try {
					petName = pet.getString("name");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String title = getString(R.string.dialog_title_default);
				String msg = getString(R.string.dialog_remove_pet_tips,
						petName);
				String ok = getString(R.string.dialog_btn_detele);
				String cancel = getString(R.string.dialog_btn_cancel);
				showConfirmDialog(title, msg, ok, cancel,
						new PetRemoveDialogListener(this, pet, item), null);
			}

			void addPets(JSONArray data) {
				if (data.length() == 0) {
					blockView.setVisibility(View.GONE);
				} else {
					for (int i = 0; i < data.length(); i++) {
						try {
							addPet(data.getJSONObject(i));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}

			/**
			 * An item without name throws before its row is added, so it is neither shown nor kept
			 * in pets.
			 */
			void addPet(JSONObject data) {
				try {
					blockView.setVisibility(View.VISIBLE);
					View item = LinearLayout.inflate(context,
							R.layout.item_interest_text, null);
					TextView textView = (TextView) item
							.findViewById(R.id.tv_text);
					textView.setText(getString(R.string.interest_text,
							data.getString("name")));
					itemsLayout.addView(item);
					pets.add(data);
					textView.setOnClickListener(new PetRemoveClickListener(
							this, item, data));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				refreshVisibility();
			}

			void refreshVisibility() {
				if (pets.size() == 0) {
					blockView.setVisibility(View.GONE);
					desView.setVisibility(View.VISIBLE);
					dividerView.setVisibility(View.VISIBLE);
				} else if (pets.size() >= 3) {
					desView.setVisibility(View.GONE);
					dividerView.setVisibility(View.GONE);
				} else {
					desView.setVisibility(View.VISIBLE);
					dividerView.setVisibility(View.VISIBLE);
					blockView.setVisibility(View.VISIBLE);
				}
			}

			/**
			 * Removes by instance, as in removeFilm, and only updates the list and the visibility.
			 */
			void removePet(JSONObject pet) {
				pets.remove(pet);
				refreshVisibility();
			}

			JSONArray collectPets() {
				JSONArray result = new JSONArray();
				for (JSONObject pet : pets) {
					result.put(pet);
				}
				return result;
			}

			@Override
			public void onClick(View v) {
				int viewId = v.getId();
				switch (viewId) {
				case R.id.tv_des:
					Intent intent = new Intent(context, Interest.class);
					intent.setAction("com.sytetec.music.action.interestpet");
					UriRouter.getInstance().startActivity(context, intent);
					break;
				}
			}
		}
	}

	/**
	 * Only sets the title of the profile section; it holds no profile data.
	 */
	class ProfileHolder {
		Context context;
		View layoutView;
		TextView titleView;

		public ProfileHolder(Context context) {
			this.context = context;
		}

		void initView() {
			layoutView = findViewById(R.id.layout_edit_info);
			titleView = (TextView) layoutView.findViewById(R.id.tv_item_title);
			titleView.setText(R.string.tag_profile);
		}
	}
}
