/*
 * Start host: Android runs here under Robolectric, so this runs the app the way a device would
 * start it. It starts the stand-in web server, points the app at it (system property amapp.ws),
 * launches LogoActivity, lets the splash run to the screen it leads to, prints that screen
 * (activity, fragments, visible texts) and writes a picture of it to target/start.png.
 * -Damapp.visited=true starts as a later run (the guide was already seen).
 * Not a test: run it with  mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.melrario.stubserver;

import static org.robolectric.Shadows.shadowOf;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrario.amapp.R;
import com.melrario.amapp.ui.activity.LogoActivity;
import com.melrario.ui.BaseFragmentActivity;
import com.melrario.utils.PreferenceHelper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		StubServer server = StubServer.start(0);
		System.setProperty("amapp.ws", server.baseUrl());
		System.out.println("web service: " + server.baseUrl());
		if (Boolean.getBoolean("amapp.visited")) {
			PreferenceHelper.write(RuntimeEnvironment.getApplication(), "amapp_preference", "not_first_visit", true);
		}
		Activity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		Intent next = shadowOf(logo).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		Activity screen = Robolectric.buildActivity(cls, next).setup().visible().get();
		for (int i = 0; i < 20; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(50);
		}
		System.out.println("activity: " + cls.getName());
		if (screen instanceof BaseFragmentActivity) {
			Fragment content = ((FragmentActivity) screen).getSupportFragmentManager()
					.findFragmentById(R.id.content_with_title_layout);
			Fragment bottom = ((FragmentActivity) screen).getSupportFragmentManager()
					.findFragmentById(R.id.bottom_tab_fragment);
			System.out.println("fragments: " + (content == null ? "-" : content.getClass().getName())
					+ ", " + (bottom == null ? "-" : bottom.getClass().getName()));
		}
		StringBuilder texts = new StringBuilder();
		collect(screen.getWindow().getDecorView(), texts);
		System.out.println("texts: " + texts);
		View root = screen.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/start.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("picture: target/start.png");
		server.stop();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append(" | ");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}
}
