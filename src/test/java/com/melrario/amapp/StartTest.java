/*
 * Robolectric tests of start-up and the main tab bar. The logo screen waits 3 s, then starts the
 * guide on a first run, or the main screen once not_first_visit is set. The tab bar swaps the
 * content fragment, or opens login while logged out. splash() runs the logo and returns the intent
 * it started.
 */
package com.melrario.amapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;

import com.melrario.amapp.ui.activity.AMGuideActivity;
import com.melrario.amapp.ui.activity.AMHMainActivity;
import com.melrario.amapp.ui.activity.AMLoginActivity;
import com.melrario.amapp.ui.activity.LogoActivity;
import com.melrario.amapp.ui.fragment.AMHomeFragment;
import com.melrario.amapp.ui.fragment.AMMoreFragment;
import com.melrario.utils.PreferenceHelper;

public class StartTest extends AppHost {

	private Intent splash() {
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		// Idling the main looper for 3 s runs the logo's delayed step, which finishes it and
		// starts the next screen.
		ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
		assertTrue(logo.isFinishing());
		return nextStarted(logo);
	}

	@Test
	public void firstRunShowsGuideThenMain() {
		Intent next = splash();
		assertEquals(AMGuideActivity.class.getName(), next.getComponent().getClassName());
		AMGuideActivity guide = Robolectric.buildActivity(AMGuideActivity.class, next).setup().get();
		// Tapping last_imgv records not_first_visit, so later runs skip the guide, and starts the
		// main screen.
		guide.findViewById(R.id.last_imgv).performClick();
		assertTrue(PreferenceHelper.readBoolean(guide, "amapp_preference", "not_first_visit"));
		assertEquals(AMHMainActivity.class.getName(), nextStarted(guide).getComponent().getClassName());
	}

	@Test
	public void laterRunShowsMainWithHomeTab() {
		// A later run is set up by writing not_first_visit before the logo starts.
		PreferenceHelper.write(RuntimeEnvironment.getApplication(), "amapp_preference", "not_first_visit", true);
		Intent next = splash();
		assertEquals(AMHMainActivity.class.getName(), next.getComponent().getClassName());
		AMHMainActivity main = Robolectric.buildActivity(AMHMainActivity.class, next).setup().get();
		ShadowLooper.idleMainLooper();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_with_title_layout) instanceof AMHomeFragment);
		// The home page shows the default city 上海.
		assertTrue(texts(main.getWindow().getDecorView()).contains("上海"));
		// the advert slider advances every 3 s and fills its strip
		ViewPager adv = (ViewPager) main.findViewById(R.id.adv_vp);
		int page = adv.getCurrentItem();
		// scroll_tv2's background is a ColorDrawable before the first slide and another kind of
		// drawable after it.
		assertTrue(main.findViewById(R.id.scroll_tv2).getBackground() instanceof ColorDrawable);
		ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals(page + 1, adv.getCurrentItem());
		assertFalse(main.findViewById(R.id.scroll_tv2).getBackground() instanceof ColorDrawable);
	}

	@Test
	public void tabBar() {
		ActivityController<AMHMainActivity> mc = Robolectric.buildActivity(AMHMainActivity.class).setup();
		AMHMainActivity main = mc.get();
		// Each tab click is followed by idling, so the fragment change is applied before it is
		// checked.
		main.findViewById(R.id.more).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_with_title_layout) instanceof AMMoreFragment);
		main.findViewById(R.id.home_rb).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_with_title_layout) instanceof AMHomeFragment);
		// logged out, 我的 opens the login screen; its 返回 brings the home page back
		main.findViewById(R.id.personal).performClick();
		Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(AMLoginActivity.class.getName(), login.getComponent().getClassName());
		// Asserting the exact 513 catches any change to the extra the main screen sends with the
		// login request.
		assertEquals(513, login.getIntExtra("redirect_intent_logined", 0));
		// The main screen is paused, saved and stopped as it would be under the login screen, then
		// restarted, given the login's result with no data, and resumed; the home tab must then be
		// checked again.
		mc.pause().saveInstanceState(new Bundle()).stop();
		AMLoginActivity loginScreen = Robolectric.buildActivity(AMLoginActivity.class, login).setup().get();
		loginScreen.findViewById(R.id.login_back_tv).performClick();
		// The back label finishes the login screen; its result code is then handed to the main
		// screen unchanged.
		assertTrue(loginScreen.isFinishing());
		mc.restart();
		shadowOf(main).receiveResult(login, shadowOf(loginScreen).getResultCode(), null);
		mc.resume();
		ShadowLooper.idleMainLooper();
		assertTrue(((RadioButton) main.findViewById(R.id.home_rb)).isChecked());
		assertTrue(texts(main.findViewById(R.id.content_with_title_layout)).contains("上海"));
	}
}
