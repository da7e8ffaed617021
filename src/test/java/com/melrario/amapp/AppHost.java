/*
 * Base class for the app's Robolectric tests: it starts one StubServer for the JVM, resets the
 * app's static state around each test, and offers helpers the subclasses chain together. Requests
 * the app makes post their answers back to the main looper, so waitFor and settle alternate idling
 * that looper with real sleeps. login builds on waitFor, and texts flattens a view tree into one
 * string for assertions.
 */
package com.melrario.amapp;

import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrario.amapp.ui.activity.AMLoginActivity;
import com.melrario.amapp.ui.fragment.AMPersonalFragment;
import com.melrario.stubserver.StubServer;
import com.melrario.utils.CommonUtils;
import com.melrario.utils.PreferenceHelper;
import com.melrario.ui.ExtActivityManager;

/** Runs the app under Robolectric against one stand-in web server for the whole test JVM. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {

	/**
	 * Class initialization starts the server, so it is running before any subclass test builds a
	 * screen.
	 */
	protected static final StubServer SERVER = startServer();

	private static StubServer startServer() {
		try {
			// Port 0 lets the system pick a free port, and the base URL is published under
			// amapp.ws before any test code runs.
			StubServer server = StubServer.start(0);
			System.setProperty("amapp.ws", server.baseUrl());
			return server;
		} catch (Exception e) {
			// A failure here fails the class's initialization, and with it every test.
			throw new IllegalStateException(e);
		}
	}

	/** The app's double-tap guard keeps its last tap across tests, while each test's clock starts anew. */
	@Before
	public void forgetLastTap() throws Exception {
		// lastClickTime is static, so it is set with a null target; -1000 puts the last tap a
		// second before clock zero.
		java.lang.reflect.Field last = CommonUtils.class.getDeclaredField("lastClickTime");
		last.setAccessible(true);
		last.setLong(null, -1000);
	}

	@After
	public void closeScreens() {
		// Runs after every test, so screens a test left open do not carry into the next one.
		ExtActivityManager.create().clearOthersActivity(Void.class);
		// its screens are finished but not destroyed: the shared personal page stays active
		AMPersonalFragment.setPersonfgmt(null);
	}

	/** Runs the main looper until the condition holds (background requests post their answers there). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// 500 rounds with 20 ms sleeps allow about ten seconds of real time before the timeout;
		// the looper is idled before each check, so answers already posted count.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out waiting");
	}

	/** Lets pending requests finish and their answers run. */
	protected static void settle() throws InterruptedException {
		// About 300 ms of real time with the looper idled in between, then one more idle for
		// answers that arrived during the last sleep; used where a test checks that something did
		// not happen.
		for (int i = 0; i < 10; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(30);
		}
		ShadowLooper.idleMainLooper();
	}

	/** The stand-in server's answer to a GET of the path. */
	protected static String get(String path) throws Exception {
		// Reads the whole body as UTF-8; try-with-resources closes the stream even when reading
		// fails.
		try (InputStream in = new URL(SERVER.baseUrl() + path).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	protected static Intent nextStarted(Activity from) {
		// Removes and returns the oldest intent the activity started, or null if it started none.
		return shadowOf(from).getNextStartedActivity();
	}

	/** Registers a user on the server and logs in through the login screen; returns the screen. */
	protected static AMLoginActivity login(String mobile, String password) throws Exception {
		// Every user gets the same full name, which the personal-tab test looks for.
		SERVER.addUser(mobile, "张三", password);
		// With the account and password stored, the login screen is expected to log in without
		// typing; the tap needs no clock advance because forgetLastTap cleared the guard.
		PreferenceHelper.write(RuntimeEnvironment.getApplication(), "amapp_preference", "am_account", mobile);
		PreferenceHelper.write(RuntimeEnvironment.getApplication(), "amapp_preference", "am_password", password);
		final AMLoginActivity login = Robolectric.buildActivity(AMLoginActivity.class,
				new Intent().putExtra("redirect_intent_logined", 1028)).setup().get();
		login.findViewById(R.id.login_btn).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		return login;
	}

	/** Every visible text on the screen, for assertions. */
	protected static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// A view that is not VISIBLE adds nothing, and neither does its subtree; INVISIBLE counts
		// as hidden.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			// Every TextView subclass, buttons and edit fields included, adds its text and a '|',
			// so two visible texts A and B give A|B|.
			sb.append(((TextView) v).getText()).append('|');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), sb);
			}
		}
	}
}
