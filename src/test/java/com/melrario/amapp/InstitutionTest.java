/*
 * Robolectric tests of the institution lists reached from the main screen. They cover paging,
 * refreshing and the empty area, changing the city, the hospital details and the expert advice
 * form. openKind drives main screen, then institution tile, then kind row, then
 * AMHospitalListActivity, and waits for the first load. The small helpers read that list's rows
 * past its pull header. The server, started intents, text joining and waiting come from AppHost.
 * The chosen city is kept in preferences, so a later openKind in the same test sees it.
 */
package com.melrario.amapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melrario.amapp.ui.activity.AMChooseCityAreaActivity;
import com.melrario.amapp.ui.activity.AMHMainActivity;
import com.melrario.amapp.ui.activity.AMHospitalInfoActivity;
import com.melrario.amapp.ui.activity.AMHospitalListActivity;
import com.melrario.amapp.ui.fragment.AMExpertAdviceFragment;
import com.melrario.amapp.ui.fragment.AMHomeFragment;
import com.melrario.ui.widget.XListView;
import com.melrario.utils.PreferenceHelper;

public class InstitutionTest extends AppHost {

	/**
	 * The fragment now shown in the main screen's content container; tiles and tabs replace it, so
	 * it is looked up again after each click rather than kept.
	 */
	private static Fragment content(AMHMainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.content_with_title_layout);
	}

	/** Main screen → institution tile → the row of the kind → the list screen, loaded. */
	private static AMHospitalListActivity openKind(int rowId, int type) throws Exception {
		new Instrumentation().setInTouchMode(true); // a finger, not a d-pad
		// setup() runs create, start and resume; idling the main looper then runs work the screen
		// posted, and idling after the tile click applies the fragment change before its rows are
		// looked up.
		AMHMainActivity main = Robolectric.buildActivity(AMHMainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		main.findViewById(R.id.medical_inst_imgv).performClick();
		ShadowLooper.idleMainLooper();
		content(main).getView().findViewById(rowId).performClick();
		Intent next = nextStarted(main);
		// The default of -1 makes a missing "type" extra fail here instead of passing as 0.
		assertEquals(type, next.getIntExtra("type", -1));
		// Robolectric does not start the next activity, so the list screen is built from the
		// captured intent; loaded() then waits out its first page request.
		final AMHospitalListActivity list = Robolectric.buildActivity(AMHospitalListActivity.class, next).setup().get();
		loaded();
		return list;
	}

	/** Waits until the progress dialog of the last load goes (the answer is shown then). */
	private static void loaded() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Only the latest dialog counts: the condition stays false until some dialog
				// exists, and holds once that dialog is no longer showing.
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && !d.isShowing();
			}
		});
	}

	private static XListView listView(Activity a) {
		return (XListView) a.findViewById(R.id.hospital_lstv);
	}

	/** Rows the list view knows of (less the pull header and the load-more footer). */
	private static int rows(Activity a) {
		// getCount includes the pull header and the load-more footer, so a count of 12 means 10
		// data rows.
		return listView(a).getCount() - 2;
	}

	private static View row(Activity a, int i) {
		ListView lv = listView(a);
		// Position i + 1 skips the header; with a null convertView the adapter builds a fresh row
		// from its data, so this reads the data, not the row laid out on screen.
		return lv.getAdapter().getView(i + 1, null, lv);
	}

	private static String count(Activity a) {
		return ((TextView) a.findViewById(R.id.hospital_count_tv)).getText().toString();
	}

	/** At the top of the list the user drags it down and lets go. */
	private static void pullDown(ListView lv) {
		// All three events share one timestamp; the move and release at y 800 drag 800 pixels
		// below the touch-down at the list's top.
		long t = SystemClock.uptimeMillis();
		lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, 800, 0));
		lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 800, 0));
	}

	@Test
	public void institutionsOfAKindPageByPage() throws Exception {
		// Row check4updates_lnlayout leads to kind 2; the title shows the default city 上海 and the
		// count text the server's total, above 20, so there is more than one page of 10.
		final AMHospitalListActivity list = openKind(R.id.check4updates_lnlayout, 2);
		assertEquals("上海", ((TextView) list.findViewById(R.id.city_area_name_title_tv)).getText().toString());
		int total = Integer.parseInt(count(list));
		assertTrue(total > 20);
		assertEquals(10, rows(list));
		assertTrue(texts(row(list, 0)).contains("大药房"));
		// pictures come from the server
		final ImageView img = (ImageView) row(list, 0).findViewById(R.id.hospital_imgv);
		// Waits until the first row's image holds a decoded bitmap 64 pixels wide, that is, a
		// picture fetched from the server.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return img.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth() == 64;
			}
		});
		// load more: tap the footer; a load that fails is asked for again by the next tap
		ListAdapter adapter = listView(list).getAdapter();
		// failNext makes the next drugstore request fail, so the first footer tap leaves 10 rows;
		// the second tap asks for page 2 again and brings the count to 20.
		SERVER.failNext("drugstore");
		((ViewGroup) adapter.getView(adapter.getCount() - 1, null, listView(list))).getChildAt(0).performClick();
		loaded();
		assertEquals(10, rows(list));
		((ViewGroup) adapter.getView(adapter.getCount() - 1, null, listView(list))).getChildAt(0).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list) == 20;
			}
		});
		// Loading more leaves the total in the count text unchanged.
		assertEquals(String.valueOf(total), count(list));
		// Row 10 is the first of page 2; its phone must be in the server's page-2 answer, which
		// shows the page was appended rather than page 1 repeated.
		String phone = ((TextView) row(list, 10).findViewById(R.id.phone_tv)).getText().toString();
		assertTrue(phone, get("/api/drugstore/0/0/2").contains(phone));
		// pull to refresh: page 1 again
		pullDown(listView(list));
		// Refreshing drops the appended page, leaving 10 rows.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list) == 10;
			}
		});
		// without a network the pulled header closes again
		ConnectivityManager cm = (ConnectivityManager) list.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is saved and put back afterwards, since the city change below loads
		// again.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		pullDown(listView(list));
		// With no active network the header must not be left showing its refreshing text 正在刷新.
		assertFalse(texts(listView(list)).contains("正在刷新"));
		shadowOf(cm).setActiveNetworkInfo(network);
		// the title changes the city
		list.findViewById(R.id.city_area_name_title_tv).performClick();
		Intent choose = nextStarted(list);
		assertEquals(AMChooseCityAreaActivity.class.getName(), choose.getComponent().getClassName());
		// The chooser is built from its captured intent the same way as the list screen.
		AMChooseCityAreaActivity city = Robolectric.buildActivity(AMChooseCityAreaActivity.class, choose).setup().get();
		ListView districts = (ListView) city.findViewById(R.id.lv2_lstv);
		// Position 1 of the district list is clicked; receiveResult then hands the chooser's
		// result code and intent to the list screen's onActivityResult.
		districts.getAdapter().getView(1, null, districts).performClick();
		shadowOf(list).receiveResult(choose, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
		// Waits until the reload for the new district has replaced the rows.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return texts(row(list, 0)).contains("黄浦区");
			}
		});
		assertEquals("黄浦区", ((TextView) list.findViewById(R.id.city_area_name_title_tv)).getText().toString());
		// Every row loaded for 黄浦区 has an address in 上海市黄浦区.
		for (int i = 0; i < rows(list); i++) {
			assertTrue(texts(row(list, i)).contains("上海市黄浦区"));
		}
		// the stored city shows on the next visit
		assertEquals("黄浦区", ((TextView) openKind(R.id.medical_inst_layout, 0).findViewById(R.id.city_area_name_title_tv)).getText().toString());
	}

	@Test
	public void areaWithoutThatKindShowsEmptyText() throws Exception {
		// 黄浦区 chosen before; the server has no pension there
		PreferenceHelper.write(RuntimeEnvironment.getApplication(), "amapp_preference", "city_area_id", "1");
		PreferenceHelper.write(RuntimeEnvironment.getApplication(), "amapp_preference", "city_area_name", "黄浦区");
		AMHospitalListActivity list = openKind(R.id.aboutus_lnlayout, 3);
		// With no rows, the empty text is shown and the list itself is GONE, not merely empty.
		assertEquals(View.VISIBLE, list.findViewById(R.id.none_hospital_tv).getVisibility());
		assertEquals(View.GONE, listView(list).getVisibility());
		assertTrue(texts(list.getWindow().getDecorView()).contains("该地区暂无相关机构"));
	}

	@Test
	public void hospitalInfoOpensDialMapAndBrowser() throws Exception {
		AMHospitalListActivity list = openKind(R.id.medical_inst_layout, 0);
		View row = row(list, 0);
		String name = ((TextView) row.findViewById(R.id.hospital_name_tv)).getText().toString();
		// The row sits at list position 1, after the header; clicking it starts
		// AMHospitalInfoActivity with the hospital's data in the intent.
		listView(list).performItemClick(row, 1, 0);
		Intent next = nextStarted(list);
		assertEquals(AMHospitalInfoActivity.class.getName(), next.getComponent().getClassName());
		AMHospitalInfoActivity info = Robolectric.buildActivity(AMHospitalInfoActivity.class, next).setup().get();
		assertEquals(name, ((TextView) info.findViewById(R.id.hospital_name_tv)).getText().toString());
		// the first of the hospital's two numbers
		String phone = ((TextView) info.findViewById(R.id.hospital_phone_tv)).getText().toString();
		// The row shows both numbers joined by a comma; the info screen keeps only the first,
		// which matches 021-6 followed by seven digits.
		assertTrue(phone, texts(row).contains(phone + ",") && phone.matches("021-6\\d{7}"));
		info.findViewById(R.id.hospital_phone_tv).performClick();
		Intent dial = nextStarted(info);
		// Tapping the phone opens the dialer with the number; it does not place a call.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + phone, dial.getDataString());
		info.findViewById(R.id.hospital_address_tv).performClick();
		// Tapping the address starts an intent whose data carries the address.
		assertTrue(nextStarted(info).getDataString().contains("上海市黄浦区"));
		info.findViewById(R.id.hospital_website_tv).performClick();
		assertEquals("http://www.hospital1.example", nextStarted(info).getDataString());
		// a website given with https keeps it
		info = Robolectric.buildActivity(AMHospitalInfoActivity.class, next.putExtra("hospital_website", "https://www.hospital1.example")).setup().get();
		// putExtra changed next itself, so any later use of that intent carries the https site
		// too.
		info.findViewById(R.id.hospital_website_tv).performClick();
		assertEquals("https://www.hospital1.example", nextStarted(info).getDataString());
	}

	@Test
	public void expertAdviceFormOffersPatients() throws Exception {
		// The health_knowledge_imgv tile opens the expert advice form; tapping its patients_name
		// field opens a chooser dialog.
		AMHMainActivity main = Robolectric.buildActivity(AMHMainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		main.findViewById(R.id.health_knowledge_imgv).performClick();
		ShadowLooper.idleMainLooper();
		Fragment form = content(main);
		assertTrue(form instanceof AMExpertAdviceFragment);
		form.getView().findViewById(R.id.patients_name).performClick();
		Dialog chooser = ShadowDialog.getLatestDialog();
		assertNotNull(chooser);
		ListView items = (ListView) chooser.findViewById(R.id.content_list);
		String shown = "";
		// Rows are built through the adapter and their texts joined, so every entry of
		// choose_person_items is checked whether or not its row is laid out.
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			shown += texts(items.getAdapter().getView(i, null, items));
		}
		for (String person : main.getResources().getStringArray(R.array.choose_person_items)) {
			assertTrue(shown, shown.contains(person));
		}
		// choosing 父母 puts it into the 咨询人 field
		items.performItemClick(items.getAdapter().getView(1, null, items), 1, 1);
		assertEquals("父母", ((TextView) form.getView().findViewById(R.id.patients_name)).getText().toString());
		// The form's back label returns the content area to the home fragment.
		form.getView().findViewById(R.id.expert_advice_back_tv).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(content(main) instanceof AMHomeFragment);
	}
}
