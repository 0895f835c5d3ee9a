/*
 * Activity for editing the current user's nickname, sex code and avatar, then sending them with
 * ApiClient.updateProfile. The avatar comes from the camera (request 1001) or the gallery (1002).
 * Both routes lead to a square crop (1003), and the cropped image is then uploaded through
 * UploadManager. tempImagePath carries a file name or URI from one request code to the next, and
 * avatarUrl must be non-empty before validateInput lets a save through. Leaving the screen while
 * validation fails clears the user held by UserManager.
 */
package com.sytetec.music.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.sytetec.music.R;
import com.sytetec.music.api.ApiClient;
import com.sytetec.music.api.CacheManager;
import com.sytetec.music.api.ScreenAdapter;
import com.sytetec.music.api.UploadManager;
import com.sytetec.music.api.UriRouter;
import com.sytetec.music.api.UserManager;
import com.sytetec.music.ui.dialog.LoadingDialog;
import com.sytetec.music.ui.toast.CustomToast;
import com.sytetec.utils.image.ImageUtil;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class Profile extends BaseActivity implements View.OnClickListener,
                RadioGroup.OnCheckedChangeListener {

    ImageView avatarView = null;
    RadioGroup sexGroup = null;
    EditText nameInput = null;
    /**
     * Case 1001 reads this as a file name inside the cache temp dir. After each step it holds a
     * URI string, which case 1003 falls back to when the crop result carries no URI.
     */
    String tempImagePath;
    /**
     * Comes from the "username" intent extra and is applied to UserManager only when the save
     * button sends the profile.
     */
    String presetUsername = null;
    String avatarUrl;
    /**
     * Codes set in onCheckedChanged: 1 for rb_male, 2 for rb_female, 0 for rb_unknow. The default
     * of 2 matches rb_female.
     */
    int sex = 2;

    /**
     * onResume runs on every return to the screen, so this flag keeps the title bar setup to the
     * first resume.
     */
    boolean initialized;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        avatarView = (ImageView) findViewById(R.id.iv_cover);
        sexGroup = (RadioGroup) findViewById(R.id.rg_sex);
        nameInput = (EditText) findViewById(R.id.ed_input);
        sexGroup.setOnCheckedChangeListener(this);
        avatarView.setOnClickListener(this);
        if (getIntent().hasExtra("username")) {
            presetUsername = getIntent().getStringExtra("username");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving with a name or avatar that fails validateInput clears the current user. The
        // check runs its toasts here as well. A screen recreated on rotation is not leaving.
        if (isFinishing() && !validateInput()) {
            UserManager.getInstance().setUser((String) null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!initialized) {
            initialized = true;
            setBackEnabled(true);
            setTitleText(getString(R.string.title_profile));
            setRightButton(getString(R.string.btn_save), this);
        }
        // This is outside the initialized block, so the input method restarts on the name field on
        // every resume, including returns from the camera and crop screens.
        InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        imm.restartInput(nameInput);
    }

    @Override
    public void onBackPressed() {
        // Back always asks for confirmation first. LogoutDialogListener gets this activity, so it
        // can call exitWithoutSaving.
        showConfirmDialog(R.string.dialog_title_default, R.string.dialog_cancel_profile, R.string.dialog_btn_cancel, R.string.dialog_btn_out, null,
                        new LogoutDialogListener(Profile.this));
    }

    // Lets the exit dialog listener leave without asking again.
    void exitWithoutSaving() {
        super.onBackPressed();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
        case R.id.rb_male:
            sex = 1;
            break;
        case R.id.rb_female:
            sex = 2;
            break;
        case R.id.rb_unknow:
            sex = 0;
            break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_cover:
            showAvatarDialog();
            break;
        case R.id.btn_right:
            // The save button does nothing unless validateInput passes. Validation shows its own
            // toast and may open the avatar dialog.
            if (validateInput()) {
                String nick = nameInput.getText().toString();
                int sex_code = sex;
                String avatar = this.avatarUrl;

                try {
                    JSONObject json = new JSONObject();
                    json.put("nick", nick);
                    json.put("sex", sex_code);
                    json.put("head", avatar);
                    // The stored user is switched to the preset username only when the screen was
                    // opened with that extra, and only just before the request goes out.
                    if(null != presetUsername){
                        UserManager.getInstance().setUser(presetUsername);
                    }
                    ApiClient.getInstance().updateProfile(json, new ProfileSetupCallback(Profile.this));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            break;
        }
    }

    /**
     * Checks run in a fixed order, and only the first failure is reported. An empty name fails
     * first. A name longer than 10 characters fails next, so 11 characters fail and 10 pass. A
     * missing avatarUrl fails last. Each failure shows a toast and returns false.
     */
    boolean validateInput() {
        String name = nameInput.getText().toString();
        if (TextUtils.isEmpty(name)) {
            nameInput.requestFocus();
            CustomToast.createToast(Profile.this, R.string.input_name_tips, Toast.LENGTH_SHORT, true).show();
            return false;
        }
        if (name.length() > 10) {
            nameInput.requestFocus();
            CustomToast.createToast(Profile.this, R.string.input_name_too_long_tips, Toast.LENGTH_SHORT, true).show();
            return false;
        }
        if (TextUtils.isEmpty(avatarUrl)) {
            CustomToast.createToast(Profile.this, R.string.upload_avatar_tips, Toast.LENGTH_SHORT, true).show();
            // onDestroy also calls this check. The avatar dialog is skipped while the activity is
            // finishing, because it would appear on a screen that is going away.
            if (!isFinishing()) {
                showAvatarDialog();
            }
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result at any step leaves tempImagePath as it was and starts no
        // further step.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
        // photo taken with the camera: fix its rotation, then crop it
        case 1001:
            if (tempImagePath != null) {
                // tempImagePath is still a bare file name here, and it is resolved against the
                // cache temp dir.
                Uri imageUri = Uri.fromFile(new File(CacheManager.getInstance().getTempDir(), tempImagePath));
                // The rotation fix is bounded by the screen size and may return a different URI,
                // which then becomes the path kept for the crop step.
                imageUri = ImageUtil.get(Profile.this).getImageUriDegree(imageUri, new File(CacheManager.getInstance().getTempDir()),
                                ScreenAdapter.getInstance().getScreenWidth(), ScreenAdapter.getInstance().getScreenHeight());
                tempImagePath = imageUri.toString();
                // The crop reads and writes the same URI, with both sides set to the screen's
                // width in pixels, so a 1080-pixel-wide screen asks for a 1080x1080 image.
                UriRouter.getInstance().startActivityForResult(Profile.this,
                                ImageUtil.getCutImageIntent(imageUri, imageUri,
                                                ScreenAdapter.getInstance().getWidthPixels(), ScreenAdapter.getInstance().getWidthPixels()), 1003);
            }
            break;
        // image picked from the gallery: crop it into a temp file
        case 1002:
            if (data != null) {
                Uri picked = data.getData();
                if (picked != null) {
                    // The picked URI is stored first, so tempImagePath points at it if creating
                    // the temp file throws.
                    tempImagePath = picked.toString();
                    try {
                        // The gallery image is not overwritten. The crop writes into a new ".itmp"
                        // file in the temp dir, and that file's URI replaces tempImagePath.
                        Uri imageUri = Uri.fromFile(File.createTempFile("img", ".itmp",
                                        new File(CacheManager.getInstance().getTempDir())));
                        tempImagePath = imageUri.toString();
                        UriRouter.getInstance().startActivityForResult(Profile.this,
                                        ImageUtil.getCutImageIntent(picked, imageUri,
                                                        ScreenAdapter.getInstance().getWidthPixels(), ScreenAdapter.getInstance().getWidthPixels()), 1003);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            break;
        // cropped image: upload it as the avatar
        case 1003:
            if (data != null) {
                Uri cropped = data.getData();
                // The cropped image's URI is looked up in order: the result data, then the
                // "output" extra, then the path saved before the crop started.
                if (cropped == null && data.getExtras() != null && data.getExtras().get("output") != null) {
                    cropped = Uri.parse(data.getExtras().get("output").toString());
                }
                if (cropped == null && tempImagePath != null) {
                    cropped = Uri.parse(tempImagePath);
                }
                if (cropped != null) {
                    LoadingDialog.show(this, R.string.upload_avatar_task);
                    // The loading dialog is shown before the upload starts, and
                    // AvatarUploadListener receives the cropped URI.
                    UploadManager.getInstance(this).uploadImageWithKey(4, cropped, null, new AvatarUploadListener(this, cropped));
                }
            }
            break;
        }
    }

    private void showAvatarDialog() {
        Dialog dialog;
        String[] items = getResources().getStringArray(R.array.image_choose);
        dialog = new AlertDialog.Builder(Profile.this).setTitle(R.string.dialog_change_avatar).setItems(items, new AvatarPickDialogListener(this)).create();
        // A touch outside the dialog dismisses it without choosing a source, so no result request
        // is started.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        registerDialog(dialog);
    }
}
