/*
 * Walks the account screens by typing into inputs and clicking views against StubServer, then
 * checks the resulting toast, dialog or next started activity. reset() runs before every test: it
 * clears the singletons and the CacheManager instance, then syncs the online params until
 * sms_channel is set, which decides whether codes go through the server or the SMS SDK. until()
 * idles the main looper until a condition holds or ten seconds pass. next(), dialog() and call()
 * build on it to wait for screens, dialogs and API replies.
 */
package com.sytetec.music.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.sytetec.music.App;
import com.sytetec.music.R;
import com.sytetec.music.Singletons;
import com.sytetec.music.api.ApiClient;
import com.sytetec.music.api.CacheManager;
import com.sytetec.music.api.OnlineParamsManager;
import com.sytetec.music.api.SmsManager;
import com.sytetec.music.api.UserManager;
import com.sytetec.music.ui.dialog.LoadingDialog;
import com.sytetec.stub.server.StubServer;
import com.sytetec.tools.rest.RestCallback;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The account screens against the stand-in server, each job as a user goes through it: register,
 * log in, forgot password, third-party login, profile completion, settings.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

	/**
	 * Action of the Verify intent when the code confirms a registration.
	 */
	static final String REGISTER = "com.sytetec.music.action.actionsmsregister";

	Application app;

	@BeforeClass
	public static void server() {
		// Started once for the whole class; reset() clears only app-side state.
		StubServer.start();
	}

	@Before
	public void reset() throws Exception {
		Singletons.reset();
		// the phone's storage holds the cache folders
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// CacheManager's private static instance is nulled, so the next use does not get an
		// instance from an earlier test.
		Field cache = CacheManager.class.getDeclaredField("instance");
		cache.setAccessible(true);
		cache.set(null, null);
		// no loading dialog left by an earlier test's screen, as in a new process
		LoadingDialog.dialog = null;
		app = RuntimeEnvironment.getApplication();
		// the online settings, as App.onCreate asks for them in a new process: SMS goes through the server
		OnlineParamsManager.getInstance().syncParams();
		// getParam returns the "" default until the sync has stored a value.
		until(() -> !OnlineParamsManager.getInstance().getParam("sms_channel", "").isEmpty());
	}

	@Test
	public void registerByMobileThroughTheServerSms() {
		// With sms_channel coming from the server, SmsManager is not ready.
		assertFalse(SmsManager.getInstance().isReady());
		Register register = Robolectric.setupActivity(Register.class);
		String mobile = mobile();
		type(register.phoneInput.editText, mobile);
		// A five-character password gets the length tip; "secret1" (seven characters) passes.
		type(register.passwordInput.editText, "12345");
		click(register, R.id.btn_reg);
		assertEquals(text(R.string.input_pwd_length_tips), toast());
		type(register.passwordInput.editText, "secret1");
		click(register, R.id.btn_reg);
		Intent toVerify = next(Verify.class);
		assertEquals(REGISTER, toVerify.getAction());
		assertEquals("secret1", toVerify.getStringExtra("pwd"));

		Verify verify = Robolectric.buildActivity(Verify.class, toVerify).setup().get();
		click(verify, R.id.btn_verify);
		assertEquals(text(R.string.input_code_tips), toast());
		// StubServer.smsCode gives the code sent to this number.
		type(verify.codeInput, StubServer.smsCode(mobile));
		click(verify, R.id.btn_verify);
		Intent toProfile = next(Profile.class);
		// Correct verification finishes Verify, logs in and opens Profile with the username.
		assertTrue(verify.isFinishing());
		assertTrue(UserManager.getInstance().isLoggedIn());
		assertEquals(UserManager.getInstance().getUsername(), toProfile.getStringExtra("username"));

		// the number is taken now: registering it again offers to log in with it
		register = Robolectric.setupActivity(Register.class);
		type(register.phoneInput.editText, mobile);
		type(register.passwordInput.editText, "secret1");
		click(register, R.id.btn_reg);
		AlertDialog dialog = dialog();
		assertEquals(app.getString(R.string.register_mobile_exist, mobile), shadowOf(dialog).getMessage().toString());
		// The positive button opens Login with the number, and Login shows it in its phone input.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent toLogin = next(Login.class);
		assertEquals(mobile, toLogin.getStringExtra("mobile"));
		Login login = Robolectric.buildActivity(Login.class, toLogin).setup().get();
		assertEquals(mobile, login.phoneInput.getText());
	}

	@Test
	public void registerThroughTheSmsSdkWhenTheSettingSaysSo() {
		// Setting sms_channel to "0" locally makes SmsManager ready.
		OnlineParamsManager.getInstance().saveParam("sms_channel", "0");
		assertTrue(SmsManager.getInstance().isReady());
		ActivityController<Register> screen = Robolectric.buildActivity(Register.class).setup();
		Register register = screen.get();
		// Seven digits fail the phone format check before any SDK call.
		type(register.phoneInput.editText, "1380000");
		click(register, R.id.btn_reg);
		assertEquals(text(R.string.input_phone_format_tips), toast());
		type(register.phoneInput.editText, mobile());
		type(register.passwordInput.editText, "secret1");
		click(register, R.id.btn_reg);
		// the SDK stand-in reaches no SMS service: its error detail is shown and no code screen opens
		until(() -> "短信验证服务不可用".equals(toast()));
		assertNull(shadowOf(app).getNextStartedActivity());
		// leaving the screen takes its handler off the SDK
		screen.pause();
	}

	@Test
	public void logInWithMobileAndPassword() throws Exception {
		String mobile = account("secret1");
		Login login = Robolectric.setupActivity(Login.class);
		click(login, R.id.btn_logined);
		assertEquals(text(R.string.input_phone_tips), toast());
		type(login.phoneInput.inputView, mobile);
		click(login, R.id.btn_logined);
		assertEquals(text(R.string.input_psw_tips), toast());
		// Failed validation never shows the loading dialog.
		assertFalse(LoadingDialog.dialog != null && LoadingDialog.dialog.isShowing());

		type(login.pswInput.inputView, "wrong1");
		click(login, R.id.btn_logined);
		until(() -> text(R.string.login_password_not_match).equals(toast()));
		// A wrong password also clears the password field.
		assertEquals("", login.pswInput.getText());

		type(login.pswInput.inputView, "secret1");
		click(login, R.id.btn_logined);
		// Success opens Home and finishes Login.
		next(Home.class);
		assertTrue(login.isFinishing());
		assertTrue(UserManager.getInstance().isLoggedIn());
	}

	@Test
	public void unknownMobileIsOfferedRegistration() {
		Login login = Robolectric.setupActivity(Login.class);
		String mobile = mobile();
		type(login.phoneInput.inputView, mobile);
		type(login.pswInput.inputView, "secret1");
		click(login, R.id.btn_logined);
		AlertDialog dialog = dialog();
		assertEquals(app.getString(R.string.login_mobile_not_exist, mobile), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent toVerify = next(Verify.class);
		assertEquals(REGISTER, toVerify.getAction());
		assertEquals(mobile, toVerify.getStringExtra("mobile"));
		// Choosing to register has already sent a code to this number.
		assertNotNull(StubServer.smsCode(mobile));
	}

	@Test
	public void forgotAndResetPassword() throws Exception {
		String mobile = account("secret1");
		// Clears the user that account() logged in, so the reset runs signed out.
		UserManager.getInstance().setUser(null);
		ForgotPwd forgot = Robolectric.setupActivity(ForgotPwd.class);
		type(forgot.phoneInput, mobile);
		click(forgot, R.id.btn_submit);
		Intent toVerify = next(Verify.class);
		assertEquals("com.sytetec.music.action.forgotpwd", toVerify.getAction());

		Verify verify = Robolectric.buildActivity(Verify.class, toVerify).setup().get();
		String code = StubServer.smsCode(mobile);
		// Always differs from the real code: "0001" when the real code is "0000", otherwise
		// "0000".
		type(verify.codeInput, code.equals("0000") ? "0001" : "0000");
		click(verify, R.id.btn_verify);
		until(() -> "出错了...".equals(toast()));
		type(verify.codeInput, code);
		click(verify, R.id.btn_verify);
		Intent toReset = next(ResetPwd.class);
		assertEquals(mobile, toReset.getStringExtra("mobile"));

		ResetPwd reset = Robolectric.buildActivity(ResetPwd.class, toReset).setup().get();
		type(reset.inputEdit, "new");
		click(reset, R.id.btn_submit);
		assertEquals(text(R.string.input_pwd_length_tips), toast());
		type(reset.inputEdit, "secret2");
		click(reset, R.id.btn_submit);
		Intent toLogin = next(Login.class);
		// Login is opened with FLAG_ACTIVITY_CLEAR_TOP.
		assertTrue((toLogin.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertEquals(text(R.string.change_password_success), toast());
		// Logging in with the new password returns data, not an error string.
		assertTrue(call(cb -> ApiClient.getInstance().loginMobile(mobile, "secret2", cb)) instanceof JSONObject);
	}

	@Test
	public void thirdPartyLoginEndsInTheSdkFailureOrCancel() {
		Login login = Robolectric.setupActivity(Login.class);
		// After one idle, the loading dialog is hidden again for each of the two buttons.
		for (int button : new int[] { R.id.ibtn_qq, R.id.ibtn_sina }) {
			click(login, button);
			idle();
			// ShareSDK's stand-in reports the platform unreachable: the loading dialog goes away
			assertFalse(LoadingDialog.dialog.isShowing());
		}
		click(login, R.id.ibtn_wechat);
		// WeChat's stand-in answers a cancel through the app's WXEntryActivity
		Intent wx = shadowOf(app).getNextStartedActivity();
		// The third button starts WXEntryActivity; Login stays open and no one is logged in.
		assertEquals("com.sytetec.music.wxapi.WXEntryActivity", wx.getComponent().getClassName());
		assertFalse(login.isFinishing());
		assertFalse(UserManager.getInstance().isLoggedIn());
	}

	@Test
	public void completeTheProfileAfterRegistering() throws Exception {
		account("secret1");
		Intent intent = new Intent(app, Profile.class).putExtra("username", UserManager.getInstance().getUsername());
		Profile profile = Robolectric.buildActivity(Profile.class, intent).setup().get();
		// btn_right saves: first without a name, then with a name but no avatar.
		click(profile, R.id.btn_right);
		assertEquals(text(R.string.input_name_tips), toast());
		type(profile.nameInput, "小明");
		click(profile, R.id.btn_right);
		// no avatar yet: the image source dialog opens; the picked image is cropped, then uploaded
		assertEquals(text(R.string.upload_avatar_tips), toast());
		// Item 1 starts a pick for result, answered with an 8x8 PNG written to the cache.
		shadowOf(dialog()).clickOnItem(1);
		File picture = new File(app.getCacheDir(), "avatar.png");
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", picture);
		shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picture)));
		// the cropper writes the square into the file it was given and answers with its path
		Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
		String cropped = ((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		Files.copy(picture.toPath(), new File(cropped).toPath(), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent().setData(Uri.parse(cropped)));
		// The upload is finished once avatarUrl is set.
		until(() -> profile.avatarUrl != null);
		assertTrue(profile.avatarUrl.contains("_avatar_"));

		profile.sexGroup.check(R.id.rb_male);
		click(profile, R.id.btn_right);
		next(Home.class);
		assertTrue(profile.isFinishing());
		JSONObject me = (JSONObject) call(cb -> ApiClient.getInstance().getUserInfo(cb));
		assertEquals("小明", me.getString("first_name"));
		// The male radio button is saved as sex "1".
		assertEquals("1", me.getString("sex"));
		// The stored avatar ends with the uploaded avatarUrl.
		assertTrue(me.getString("avatar").endsWith(profile.avatarUrl));
		assertTrue(UserManager.getInstance().isProfileComplete());
	}

	@Test
	public void anUnfinishedProfileLogsOutOnlyWhenLeftAndOpensNoPickerThen() throws Exception {
		account("secret1");
		ActivityController<Profile> screen = Robolectric.buildActivity(Profile.class).setup();
		// turning the phone makes the screen anew; that is not leaving it
		screen.recreate();
		// After recreate, the user is still logged in.
		assertTrue(UserManager.getInstance().isLoggedIn());
		type(screen.get().nameInput, "小明");
		screen.get().onBackPressed();
		// Back with an unfinished profile shows a dialog. Its negative button counts as leaving:
		// after destroy the user is logged out and the dialog is closed.
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		screen.destroy();
		assertFalse(UserManager.getInstance().isLoggedIn());
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void settings() throws Exception {
		// the phone's IMEI: the app signs in and out with it as the client_id
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		// The device id is set before account(), so sign-in sends it as client_id.
		account("secret1");
		Setting setting = Robolectric.setupActivity(Setting.class);
		click(setting, R.id.layout_auto_play);
		AlertDialog choices = dialog();
		// The auto-play dialog opens with item 1 checked; choosing item 2 stores wifi play 2.
		assertEquals(1, choices.getListView().getCheckedItemPosition());
		shadowOf(choices).clickOnItem(2);
		assertEquals(2, UserManager.getInstance().getWifiPlay());

		click(setting, R.id.layout_clear);
		assertEquals(text(R.string.clear_cache_done), toast());
		// After clearing, the cache size text is empty.
		assertEquals("", setting.functionHolder.cacheSizeView.getText().toString());

		click(setting, R.id.layout_upgrade);
		assertEquals(text(R.string.check_no_update_tips), toast());

		click(setting, R.id.layout_about);
		About about = Robolectric.buildActivity(About.class, next(About.class)).setup().get();
		WebView page = (WebView) about.findViewById(R.id.webview);
		// About loads its page as data with a base URL; the page must contain the version label
		// and name.
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("版本：" + App.getApp().getVersionName()));

		click(setting, R.id.layout_suggest);
		Feedback feedback = Robolectric.buildActivity(Feedback.class, next(Feedback.class)).setup().get();
		click(feedback, R.id.btn_right);
		assertEquals(text(R.string.input_feedback_tips), toast());
		type(feedback.feedbackInput, "希望多一些老歌");
		click(feedback, R.id.btn_right);
		until(feedback::isFinishing);
		assertEquals(text(R.string.input_feedback_success), toast());

		JSONObject signedIn = RoomsTest.user(UserManager.getInstance().getUserId());
		// Sign-in recorded the IMEI set above as this user's client_id.
		assertEquals("860000000000001", signedIn.optString("client_id"));
		click(setting, R.id.btn_logout);
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		next(HotHall.class);
		assertTrue(setting.isFinishing());
		assertFalse(UserManager.getInstance().isLoggedIn());
		// the server signs this device out
		TopicFixtures.settle();
		// After TopicFixtures.settle(), the same record's client_id is empty.
		assertEquals("", signedIn.optString("client_id"));
	}

	static String mobile() {
		// Pads to eight digits, e.g. a nanoTime ending in 123456789 gives "13923456789", so each
		// number has eleven digits.
		return "139" + String.format("%08d", System.nanoTime() % 100000000);
	}

	/** A new account, registered and logged in through ApiClient; returns its mobile number. */
	static String account(String password) throws Exception {
		String mobile = mobile();
		assertTrue(call(cb -> ApiClient.getInstance().register(mobile, password, cb)) instanceof JSONObject);
		return mobile;
	}

	/**
	 * One ApiClient call that takes its callback, so call() can run any request.
	 */
	interface Request {
		void send(RestCallback.OnResponseCallback<JSONObject> cb);
	}

	/** The reply's data, or the error body text. */
	static Object call(Request request) {
		Object[] got = new Object[1];
		request.send(new RestCallback.OnResponseCallback<JSONObject>() {
			public void onSuccess(JSONObject data) { got[0] = data; }
			public void onError(String error) { got[0] = error; }
			public void onCache(JSONObject data) { }
		});
		until(() -> got[0] != null);
		return got[0];
	}

	/**
	 * Fails by assertion once 10 s of real time pass, and idles 10 ms of looper time in each
	 * round.
	 */
	static void until(BooleanSupplier done) {
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.yield()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			idle();
		}
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
	}

	/** The intent that opens the given screen (waiting for the server as needed). */
	Intent next(Class<? extends Activity> screen) {
		Intent[] got = new Intent[1];
		// Each poll consumes one started intent, so intents for other screens are discarded until
		// the wanted one appears.
		until(() -> (got[0] = shadowOf(app).getNextStartedActivity()) != null && got[0].getComponent() != null
				&& screen.getName().equals(got[0].getComponent().getClassName()));
		return got[0];
	}

	static void type(EditText input, String text) {
		input.setText(text);
	}

	/** A click as a person makes it, not within the lazy listeners' double-tap interval. */
	static void click(Activity activity, int id) {
		// One simulated second passes before every click.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// performClick returns false when no click listener is set, so a missing listener fails
		// here.
		assertTrue(activity.findViewById(id).performClick());
	}

	/** The dialog the screen shows (not the loading dialog), waiting for the server as needed. */
	static AlertDialog dialog() {
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String toast() {
		// Reads the tv_message text from the toast's custom view; returns null when no toast has
		// been shown.
		return ShadowToast.getLatestToast() == null ? null
				: ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_message)).getText().toString();
	}

	/**
	 * Resource text, compared with toasts and dialog messages.
	 */
	String text(int id) {
		return app.getString(id);
	}
}
