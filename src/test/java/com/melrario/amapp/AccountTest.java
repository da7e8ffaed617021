/*
 * Covers the account screens: registering and recovering a password through SMS codes, logging in
 * again on the login screen left stopped behind them, changing a password, the personal tab's
 * entries and log-off, and the more tab's update check, about, guide and plug-in entries. Every
 * tap goes through tap, which first moves the looper clock a second so the app's double-click
 * guard lets it through. Screens are built one at a time from the intents the previous screen
 * started, read with nextStarted, and the preferences are checked for what each step stores.
 */
package com.melrario.amapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrario.amapp.ui.activity.AMAboutUsActivity;
import com.melrario.amapp.ui.activity.AMChangePwdActivity;
import com.melrario.amapp.ui.activity.AMForgetPasswordActivity;
import com.melrario.amapp.ui.activity.AMGuideActivity;
import com.melrario.amapp.ui.activity.AMHMainActivity;
import com.melrario.amapp.ui.activity.AMLoginActivity;
import com.melrario.amapp.ui.activity.AMNormalContactsActivity;
import com.melrario.amapp.ui.activity.AMRegisterDetailsActivity;
import com.melrario.amapp.ui.fragment.AMHomeFragment;
import com.melrario.amapp.ui.fragment.AMMoreFragment;
import com.melrario.amapp.ui.fragment.AMMyAcompanyListFragment;
import com.melrario.amapp.ui.fragment.AMMyAdvisoryListFragment;
import com.melrario.amapp.ui.fragment.AMMyAppointListFragment;
import com.melrario.amapp.ui.fragment.AMPersonalFragment;
import com.melrario.utils.PreferenceHelper;

public class AccountTest extends AppHost {

	/**
	 * Preference file holding the keys these tests read: password, full name, SMS code and the
	 * logged-in flag.
	 */
	private static final String PREFS = "amapp_preference";

	/** A tap a second after the last one (the screens refuse double clicks). */
	private static void tap(Activity a, int id) {
		// Advancing before the click means even two taps in a row are a second apart.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		a.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static <T extends Activity> T open(Activity from, int id, Class<T> cls) {
		tap(from, id);
		// nextStarted consumes the started intent, so it must be the one for cls; if no intent was
		// started, getComponent fails on null.
		Intent next = nextStarted(from);
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	private static Fragment content(AMHMainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.content_with_title_layout);
	}

	private static String pref(String key) {
		return PreferenceHelper.readString(RuntimeEnvironment.getApplication(), PREFS, key);
	}

	/** The login screen as the personal tab opens it for a new user, stopped behind the screen it opens. */
	private ActivityController<AMLoginActivity> loginFromMain() {
		// A fresh main screen with no login, so the personal tab starts the login screen instead
		// of showing its page.
		AMHMainActivity main = Robolectric.buildActivity(AMHMainActivity.class).setup().get();
		tap(main, R.id.personal);
		// The controller is returned rather than the activity, so the caller can stop it behind
		// the next screen and bring it back later.
		return Robolectric.buildActivity(AMLoginActivity.class, nextStarted(main)).setup();
	}

	/** Asks for an SMS code for the mobile and types the code the server sent. */
	private static void smsCode(final Activity a, int mobileEdt, int sendBtn, int codeEdt, final String mobile) throws Exception {
		type(a, mobileEdt, mobile);
		tap(a, sendBtn);
		// The countdown's first value on send_msg_btn shows that the code request was answered,
		// whichever button was tapped.
		waitFor(() -> text(a, R.id.send_msg_btn).equals("30秒"));
		// The app keeps the code it was sent in the preferences, and it must match the code the
		// server issued for this mobile.
		assertEquals(SERVER.lastSmsCode(mobile), pref("sms_code"));
		type(a, codeEdt, SERVER.lastSmsCode(mobile));
	}

	/** Back on the login screen, which logs in with what it shows. */
	private static void logInAgain(ActivityController<AMLoginActivity> ctl, String mobile) throws Exception {
		// Restart, start and resume bring the stopped screen back, as happens after the covering
		// screen finishes.
		final AMLoginActivity login = ctl.restart().start().resume().get();
		// The mobile is already filled in, and nothing is typed before the login tap.
		assertEquals(mobile, text(login, R.id.username_edt));
		tap(login, R.id.login_btn);
		waitFor(() -> login.isFinishing());
		// RESULT_OK and the islogined flag confirm the login went through.
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(PreferenceHelper.readBoolean(login, PREFS, "islogined"));
	}

	@Test
	public void registerWithSmsCodeThenLogIn() throws Exception {
		ActivityController<AMLoginActivity> ctl = loginFromMain();
		final AMRegisterDetailsActivity reg = open(ctl.get(), R.id.quick_regist_imgv, AMRegisterDetailsActivity.class);
		// The login screen is stopped while registration covers it, as logInAgain expects.
		ctl.pause().stop();
		smsCode(reg, R.id.regist_mobile_edt, R.id.send_msg_btn, R.id.regist_sms_code_edt, "13940000001");
		tap(reg, R.id.next_step_button);
		// 8 is View.GONE: the next step hides the first page.
		assertEquals(8, reg.findViewById(R.id.regist_first_layout).getVisibility());
		type(reg, R.id.regist_username_edt, "王四");
		type(reg, R.id.regist_mail_edt, "w4@example.com");
		type(reg, R.id.id_card_edt, "31010119900101123x");
		type(reg, R.id.pwd_edt, "pw4");
		type(reg, R.id.re_pwd_edt, "pw4");
		tap(reg, R.id.am_regist_btn);
		// Registration closes itself with a toast and stores the new password, which the later
		// login uses.
		waitFor(() -> reg.isFinishing());
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertEquals("pw4", pref("am_password"));
		logInAgain(ctl, "13940000001");
		// The full name stored after login is the one given at registration.
		assertEquals("王四", pref("am_fullname"));
	}

	@Test
	public void registerRefusesWrongCodeAndDifferingPasswords() throws Exception {
		final AMRegisterDetailsActivity reg = open(loginFromMain().get(), R.id.quick_regist_imgv, AMRegisterDetailsActivity.class);
		// Here the code is requested with get_sms_code_button, yet the countdown is still read
		// from send_msg_btn.
		smsCode(reg, R.id.regist_mobile_edt, R.id.get_sms_code_button, R.id.regist_sms_code_edt, "13940000002");
		String code = text(reg, R.id.regist_sms_code_edt);
		// A second request during the countdown must show no further toast, so the count stays at
		// one.
		tap(reg, R.id.send_msg_btn);
		settle();
		assertEquals("no second code while the countdown runs", 1, ShadowToast.shownToastCount());
		// Using 1001 when the real code is 1000, and 1000 otherwise, guarantees a wrong code.
		type(reg, R.id.regist_sms_code_edt, code.equals("1000") ? "1001" : "1000");
		tap(reg, R.id.next_step_button);
		assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());
		// 0 is View.VISIBLE and 8 is View.GONE: the wrong code keeps the first page shown and the
		// second hidden.
		assertEquals(0, reg.findViewById(R.id.regist_first_layout).getVisibility());
		assertEquals(8, reg.findViewById(R.id.user_regist_layout2).getVisibility());
		type(reg, R.id.regist_sms_code_edt, code);
		tap(reg, R.id.next_step_button);
		// prev_step_btn returns to the first page, and the next step is then taken again with the
		// still-valid code.
		tap(reg, R.id.prev_step_btn);
		assertEquals(0, reg.findViewById(R.id.regist_first_layout).getVisibility());
		tap(reg, R.id.next_step_button);
		type(reg, R.id.regist_username_edt, "赵四");
		type(reg, R.id.id_card_edt, "310101199001011234");
		type(reg, R.id.pwd_edt, "a4");
		type(reg, R.id.re_pwd_edt, "b4");
		tap(reg, R.id.am_regist_btn);
		// settle lets any request finish, so the unchanged screen below is not just an answer
		// still on its way.
		settle();
		assertEquals("两次密码必须一致", ShadowToast.getTextOfLatestToast());
		assertFalse(reg.isFinishing());
		// reg_back_tv finishes the screen at once, with no waiting.
		tap(reg, R.id.reg_back_tv);
		assertTrue(reg.isFinishing());
	}

	@Test
	public void forgottenPasswordIsReplacedThroughSmsCode() throws Exception {
		// The server knows the old password before the reset.
		SERVER.addUser("13940000003", "钱四", "lost4");
		ActivityController<AMLoginActivity> ctl = loginFromMain();
		final AMForgetPasswordActivity fp = open(ctl.get(), R.id.forget_pwd_imgv, AMForgetPasswordActivity.class);
		ctl.pause().stop();
		smsCode(fp, R.id.orignal_mobile_edt, R.id.send_msg_btn, R.id.forgetpwd_sms_code_edt, "13940000003");
		type(fp, R.id.new_pwd_edt, "new4");
		type(fp, R.id.new_re_pwd_edt, "new4");
		tap(fp, R.id.update_pwd_button);
		waitFor(() -> fp.isFinishing());
		// The new password is stored locally, and logInAgain shows the server accepts it too.
		assertEquals("new4", pref("am_password"));
		logInAgain(ctl, "13940000003");
	}

	@Test
	public void smsCountdownHoldsWhileTheScreenIsStopped() throws Exception {
		// Both screens are built directly, without an intent, and are handled the same way in the
		// loop.
		ActivityController<?>[] screens = {Robolectric.buildActivity(AMRegisterDetailsActivity.class).setup(),
				Robolectric.buildActivity(AMForgetPasswordActivity.class).setup()};
		int[] mobiles = {R.id.regist_mobile_edt, R.id.orignal_mobile_edt};
		int[] codes = {R.id.regist_sms_code_edt, R.id.forgetpwd_sms_code_edt};
		for (int i = 0; i < screens.length; i++) {
			final Activity a = (Activity) screens[i].get();
			// Each pass uses its own mobile, made from a common base plus the index.
			smsCode(a, mobiles[i], R.id.send_msg_btn, codes[i], "1394000001" + i);
			screens[i].pause().stop();
			// the countdown reads the wall clock
			Thread.sleep(1100);
			// Over a second of real time and two seconds of looper time pass while stopped, yet
			// the counter must still read its start value.
			ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
			assertEquals("no tick while stopped", "30秒", text(a, R.id.send_msg_btn));
			screens[i].restart().start().resume();
			// One more second after the restart must show a value in the twenties, so ticking has
			// resumed.
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			assertTrue("ticks again when started", text(a, R.id.send_msg_btn).matches("2[0-9]秒"));
		}
	}

	@Test
	public void changedPasswordReplacesTheOldOne() throws Exception {
		login("13940000004", "old4");
		AMHMainActivity main = Robolectric.buildActivity(AMHMainActivity.class).setup().get();
		tap(main, R.id.personal);
		final AMChangePwdActivity cp = open(main, R.id.reset_pwd_layout, AMChangePwdActivity.class);
		// The change screen fills in the mobile of the logged-in account.
		assertEquals("13940000004", text(cp, R.id.orignal_mobile_edt));
		type(cp, R.id.old_pwd_edt, "old4");
		type(cp, R.id.new_pwd_edt, "new4");
		type(cp, R.id.new_re_pwd_edt, "new4");
		tap(cp, R.id.update_pwd_button);
		waitFor(() -> cp.isFinishing());
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		final AMLoginActivity login = Robolectric.buildActivity(AMLoginActivity.class).setup().get();
		// Only the password is typed; the account field is left as the fresh screen fills it.
		type(login, R.id.pwd_edt, "old4");
		tap(login, R.id.login_btn);
		// The old password now gets the wrong-password toast, and only the new one logs in.
		waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		type(login, R.id.pwd_edt, "new4");
		tap(login, R.id.login_btn);
		waitFor(() -> login.isFinishing());
	}

	@Test
	public void personalTabShowsUserOpensEntriesAndLogsOff() throws Exception {
		login("13940000005", "pw5");
		final AMHMainActivity main = Robolectric.buildActivity(AMHMainActivity.class).setup().get();
		tap(main, R.id.personal);
		AMPersonalFragment personal = (AMPersonalFragment) content(main);
		String shown = texts(personal.getView());
		// The name is the one AppHost.login registers for every user.
		assertTrue(shown, shown.contains("姓名：张三|账号：13940000005|预约挂号信息|"));
		final ImageView head = (ImageView) main.findViewById(R.id.user_head_imgv);
		// The head image loads in the background, so the test waits until it is a bitmap 64 pixels
		// wide.
		waitFor(() -> head.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 64);
		// These two entries start activities, and only the target class of each started intent is
		// checked.
		assertEquals(AMNormalContactsActivity.class.getName(), open0(main, R.id.my_common_person_layout));
		assertEquals(AMChangePwdActivity.class.getName(), open0(main, R.id.reset_pwd_layout));
		int[] ids = {R.id.my_appointment_layout, R.id.my_acompany_layout, R.id.my_advisory_layout};
		Class<?>[] pages = {AMMyAppointListFragment.class, AMMyAcompanyListFragment.class, AMMyAdvisoryListFragment.class};
		for (int i = 0; i < ids.length; i++) {
			tap(main, ids[i]);
			assertEquals(pages[i], content(main).getClass());
			// Popping right away returns to the personal page before the next entry is tapped.
			main.getSupportFragmentManager().popBackStackImmediate();
		}
		tap(main, R.id.logoff_tv);
		// Log-off asks first; confirming clears the login flag and the stored password and goes
		// back to the home page.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(PreferenceHelper.readBoolean(main, PREFS, "islogined"));
		assertEquals("", pref("am_password"));
		assertTrue(content(main) instanceof AMHomeFragment);
	}

	/**
	 * Like open, but only reports which activity was started, without building it.
	 */
	private static String open0(Activity from, int id) {
		tap(from, id);
		return nextStarted(from).getComponent().getClassName();
	}

	/** The package manager reads the archive at the path as signed like the app. */
	private static void signedLikeApp(Activity a, String path) {
		// The archive at the path and the installed app get the same signature array, so a
		// comparison of the two matches; the archive entry is keyed by the path, so it can be set
		// before the file exists.
		Signature[] sig = {new Signature("3082")};
		PackageInfo archive = new PackageInfo();
		archive.signatures = sig;
		shadowOf(a.getPackageManager()).setPackageArchiveInfo(path, archive);
		shadowOf(a.getPackageManager()).getInternalMutablePackageInfo(a.getPackageName()).signatures = sig;
	}

	@Test
	public void moreTabChecksForUpdates() throws Exception {
		final AMHMainActivity main = Robolectric.buildActivity(AMHMainActivity.class).setup().get();
		tap(main, R.id.more);
		// The path where the update is expected to be saved; whether it exists is checked after
		// each attempt.
		final File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "zhuyiw.apk");
		// the server's apk is not signed like the app: downloaded, then dropped
		tap(main, R.id.check4updates_lnlayout);
		// The progress dialog closing marks the end of the download and the check.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(apk.exists());
		// Nothing is started for the download that is not signed like the app.
		assertNull(nextStarted(main));
		// signed like the app: handed to the installer
		signedLikeApp(main, apk.getPath());
		tap(main, R.id.check4updates_lnlayout);
		// The install request appears only after the download has been checked, and it views the
		// file with the package-archive MIME type.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent install = nextStarted(main);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
		assertTrue(apk.isFile());
		// up to date: the server's message
		shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).versionCode = 2;
		tap(main, R.id.check4updates_lnlayout);
		waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		// a broken answer: the spinner goes and a message comes
		SERVER.answerOnce("checkAppvers", "<html>502 Bad Gateway</html>");
		tap(main, R.id.check4updates_lnlayout);
		waitFor(() -> "未知错误，请稍后再试!".equals(ShadowToast.getTextOfLatestToast()));
		// The spinner must be gone even though the answer failed to parse.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void moreTabOpensAboutGuideAndPlugin() throws Exception {
		AMHMainActivity main = Robolectric.buildActivity(AMHMainActivity.class).setup().get();
		tap(main, R.id.more);
		assertTrue(content(main) instanceof AMMoreFragment);
		AMAboutUsActivity about = open(main, R.id.aboutus_lnlayout, AMAboutUsActivity.class);
		// The about screen shows exactly these visible texts.
		assertEquals("返回|关于我们|医疗服务|", texts(about.getWindow().getDecorView()));
		AMGuideActivity guide = open(main, R.id.push_notify_lnlayout, AMGuideActivity.class);
		// Opened from the more tab, the guide gets from_more, and its last image then only
		// finishes it, starting no other screen.
		assertTrue(guide.getIntent().getBooleanExtra("from_more", false));
		tap(guide, R.id.last_imgv);
		assertTrue(guide.isFinishing());
		assertNull(nextStarted(guide));
		// a plug-in any app may have put there is loaded only when signed like the app
		tap(main, R.id.suggestions_lnlayout);
		// Not signed like the app, the plug-in is not loaded, so its manager logs nothing.
		assertTrue(ShadowLog.getLogsForTag("DLPluginManager").isEmpty());
		signedLikeApp(main, "/mnt/sdcard/Download/gxs.apk");
		tap(main, R.id.suggestions_lnlayout);
		// Once the plug-in is signed like the app, the manager's first log line names the
		// archive's path, and still no activity is started.
		assertTrue(ShadowLog.getLogsForTag("DLPluginManager").get(0).msg.contains("/mnt/sdcard/Download/gxs.apk"));
		assertNull(nextStarted(main));
	}
}
