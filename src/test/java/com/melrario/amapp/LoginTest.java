/*
 * Robolectric tests of AMLoginActivity against AppHost's test server. A right password stores the
 * session in amapp_preference and ends the screen with RESULT_OK. A wrong one shows a single
 * refusal toast and writes nothing.
 */
package com.melrario.amapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.melrario.amapp.ui.activity.AMLoginActivity;
import com.melrario.utils.PreferenceHelper;

import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppHost {

	@Test
	public void rightPasswordLogsIn() throws Exception {
		AMLoginActivity login = login("13800000001", "secret1");
		Context ctx = RuntimeEnvironment.getApplication();
		assertTrue(PreferenceHelper.readBoolean(ctx, "amapp_preference", "islogined"));
		assertEquals("张三", PreferenceHelper.readString(ctx, "amapp_preference", "am_fullname"));
		// A positive am_userid shows the server's user id was stored; the password is stored as
		// typed.
		assertTrue(PreferenceHelper.readInt(ctx, "amapp_preference", "am_userid") > 0);
		assertEquals("secret1", PreferenceHelper.readString(ctx, "amapp_preference", "am_password"));
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
	}

	@Test
	public void wrongPasswordIsRefusedAndStoresNothing() throws Exception {
		// The account exists with password "right", so "wrong" is refused as a bad password, not
		// as an unknown user.
		SERVER.addUser("13800000002", "李四", "right");
		AMLoginActivity login = Robolectric.buildActivity(AMLoginActivity.class, new Intent()).setup().get();
		((EditText) login.findViewById(R.id.username_edt)).setText("13800000002");
		((EditText) login.findViewById(R.id.pwd_edt)).setText("wrong");
		// a second tap soon after the first is a double click: one login goes to the server
		login.findViewById(R.id.login_btn).performClick();
		// Only 100 ms pass between the two taps, well inside a double click.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		login.findViewById(R.id.login_btn).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		// settle gives a second answer time to arrive; a total of one toast shows the second tap
		// sent no second login.
		settle();
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		assertFalse(PreferenceHelper.readBoolean(login, "amapp_preference", "islogined"));
		// An empty string means am_account was never written.
		assertEquals("", PreferenceHelper.readString(login, "amapp_preference", "am_account"));
	}
}
