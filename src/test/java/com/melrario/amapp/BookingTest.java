/*
 * Robolectric tests that drive the appointment screens from start to end: picking a city district,
 * the hospital, department, doctor and visit lists, the booking form with its choice dialogs,
 * adding a patient, and the refusals on bad input or a failed request. Each test builds a real
 * activity, or puts a fragment into the main screen's content, and then follows whatever that
 * screen started by building the next activity from the recorded intent. Results going back are
 * delivered by hand with receiveResult, because Robolectric does not return them by itself.
 * Helpers from AppHost log in, wait for background work, read view text and script the server, and
 * the tests check the server's stored data through quota and get.
 */
package com.melrario.amapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melrario.amapp.entity.AMListItem;
import com.melrario.amapp.entity.ContactsInfo;
import com.melrario.amapp.ui.activity.AMAddContactsActivity;
import com.melrario.amapp.ui.activity.AMAppointDetailActivity;
import com.melrario.amapp.ui.activity.AMAppointRegistActivity;
import com.melrario.amapp.ui.activity.AMAppointmentSuccessActivity;
import com.melrario.amapp.ui.activity.AMDoctorListActivity;
import com.melrario.amapp.ui.activity.AMHMainActivity;
import com.melrario.amapp.ui.activity.AMHospitalDepartmentActivity;
import com.melrario.amapp.ui.activity.AMNormalContactsActivity;
import com.melrario.amapp.ui.fragment.AMAppointDetailFragment;
import com.melrario.amapp.ui.fragment.AMAppointRegistFragment_First;
import com.melrario.amapp.ui.fragment.AMDoctorsInfoFragment;
import com.melrario.amapp.ui.fragment.AMDoctorsListFragment;
import com.melrario.amapp.ui.fragment.AMHospitalDepartmentFragment;
import com.melrario.amapp.ui.fragment.AMPersonalFragment;
import com.melrario.ui.widget.CustomMutiItemsDialog;
import com.melrario.utils.PreferenceHelper;

public class BookingTest extends AppHost {

	/**
	 * Intent of the screen most recently built by open. It is kept so a test can pass it to
	 * receiveResult, which uses it to match the result to the request the caller made. Every call
	 * to open overwrites it, so a test that still needs an older one copies it first.
	 */
	private Intent started;

	/** Builds the screen the activity started last, as the framework would. */
	@SuppressWarnings("unchecked")
	private <T extends Activity> T open(Activity from) throws Exception {
		// nextStarted takes one intent off the activity's queue of started screens. Each call to
		// open therefore consumes one intent, and the next call sees the following one.
		started = nextStarted(from);
		// The class is loaded by the name in the intent's component, and the unchecked cast hands
		// the caller the type it expects. Passing the intent lets the screen read its extras.
		// setup runs the lifecycle up to resumed and visible. An intent without a component throws
		// NullPointerException here.
		return Robolectric.buildActivity((Class<T>) Class.forName(started.getComponent().getClassName()), started).setup().get();
	}

	/** Taps the first row of the list that shows the text (its own row click where the list has none). */
	private static void tap(final ListView lv, final String text) throws Exception {
		// Lists are filled after a request returns, so the adapter is polled until it exists and
		// holds at least one row.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter() != null && lv.getAdapter().getCount() > 0;
			}
		});
		ListAdapter a = lv.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			// A fresh view is built for each position from the adapter, because Robolectric does
			// not lay out list rows. With a HeaderViewListAdapter, the positions include header
			// rows. Matching uses contains, so the first row whose text includes the string wins,
			// even if it is only part of a longer name.
			View v = a.getView(i, null, lv);
			if (texts(v).contains(text)) {
				// Some lists put click listeners on the row views and set no item listener, and
				// then only the row's own click reaches the app.
				if (lv.getOnItemClickListener() == null) {
					v.performClick();
				} else {
					lv.performItemClick(v, i, a.getItemId(i));
				}
				// Runs whatever the click posted, such as a dialog dismissal, a fragment commit or
				// a started screen, before the caller checks the result.
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		// Reached only when no row of the adapter contains the text.
		throw new AssertionError(text + " not in the list");
	}

	/** Taps the view, then the row of the choice dialog it opens. */
	private static void choose(Activity a, int id, String row) throws Exception {
		// The click opens a choice dialog, which becomes the latest dialog. Its rows are in
		// content_list.
		a.findViewById(id).performClick();
		tap((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.content_list), row);
	}

	/**
	 * Polls the text of the whole window, so it ends as soon as the text appears anywhere on the
	 * screen, not only in a particular list.
	 */
	private static void waitText(final Activity a, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return texts(a.getWindow().getDecorView()).contains(text);
			}
		});
	}

	/** Asks the stand-in server directly (for what it stored, or to set up data). */
	private static int quota(int slot) throws Exception {
		// The regex keeps only the digits after "registerQty":. For example, a body of
		// {"id":7704,"registerQty":5} gives 5. If the key is missing, or the body spans several
		// lines, replaceAll leaves text that parseInt rejects with NumberFormatException.
		return Integer.parseInt(get("/api/miDiagnoseDateInfo/" + slot).replaceAll(".*\"registerQty\":(\\d+).*", "$1"));
	}

	private static void fill(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Picking a district on the city screen must update both the main screen's label and the saved
	 * district id.
	 */
	@Test
	public void chooseCityFromHome() throws Exception {
		AMHMainActivity main = Robolectric.buildActivity(AMHMainActivity.class).setup().get();
		// Runs the work that setup posted, so the home page is in place before it is clicked.
		ShadowLooper.idleMainLooper();
		main.findViewById(R.id.choose_city_tv).performClick();
		Activity city = open(main);
		ListView districts = (ListView) city.findViewById(R.id.lv2_lstv);
		// The district list is expected to hold 17 rows.
		assertEquals(17, districts.getAdapter().getCount());
		tap(districts, "徐汇区");
		// Picking a district finishes the city screen. Its result is then delivered to main by
		// hand.
		assertTrue(city.isFinishing());
		shadowOf(main).receiveResult(started, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
		assertEquals("徐汇区", ((TextView) main.findViewById(R.id.choose_city_tv)).getText().toString());
		// The pick is also stored in preferences as the string "2", the district's server id.
		assertEquals("2", PreferenceHelper.readString(main, "amapp_preference", "city_area_id"));
	}

	@Test
	public void bookAppointmentFromHome() throws Exception {
		// Logs in before main is built, so every screen in the flow sees the logged-in user.
		login("13950000001", "pw5");
		AMHMainActivity main = Robolectric.buildActivity(AMHMainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		// The appointment icon switches main's content to the booking page. That page's hospital
		// row is what opens the hospital list.
		main.findViewById(R.id.appointment_imgv).performClick();
		ShadowLooper.idleMainLooper();
		main.findViewById(R.id.choose_hospital_fmlayout).performClick();
		Activity hospitals = open(main);
		// A copy is needed because each later open overwrites started. The final result for main
		// must be matched to this request.
		Intent toHospitals = started;
		waitText(hospitals, "黄浦区人民医院");
		// change city: the list then holds the hospitals of 徐汇区 (district id 2 on the server)
		hospitals.findViewById(R.id.city_area_name_title_tv).performClick();
		Activity city = open(hospitals);
		tap((ListView) city.findViewById(R.id.lv2_lstv), "徐汇区");
		shadowOf(hospitals).receiveResult(started, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
		waitText(hospitals, "徐汇区中心医院");
		// After the city changes, the list is reloaded rather than extended, so no row of the
		// earlier district remains.
		assertFalse(texts(hospitals.getWindow().getDecorView()).contains("黄浦区"));
		tap((ListView) hospitals.findViewById(R.id.hospital_lstv), "徐汇区人民医院");
		Activity depts = open(hospitals);
		tap((ListView) depts.findViewById(R.id.lv2_lstv), "心血管内科");
		Activity doctors = open(depts);
		waitText(doctors, "高文杰");
		String doctorRows = texts(doctors.getWindow().getDecorView());
		// Each doctor row shows the title and whether the doctor has visits scheduled.
		assertTrue(doctorRows.contains("主治医师") && doctorRows.contains("有排班"));
		tap((ListView) doctors.findViewById(R.id.doctors_lstv), "高文杰");
		Activity info = open(doctors);
		waitText(info, "可约");
		assertTrue(texts(info.getWindow().getDecorView()).contains("徐汇区人民医院-心血管内科"));
		tap((ListView) info.findViewById(R.id.visit_lstv), "可约");
		// The form is started with nextStarted rather than open, because it is built with a
		// controller so its lifecycle can be cycled later.
		Intent toForm = nextStarted(info);
		// The visit row passes its slot id to the form. Slot 7704 is the id used for the quota
		// checks.
		assertEquals(7704, toForm.getIntExtra("diagnoseid", 0));
		// The slot's count is read from the server before booking, so the test can check that
		// exactly one place is used.
		int before = quota(7704);
		ActivityController<AMAppointDetailActivity> ctl = Robolectric.buildActivity(AMAppointDetailActivity.class, toForm).setup();
		AMAppointDetailActivity form = ctl.get();
		waitText(form, "徐汇区人民医院");
		// Waits for the form's patient list request, so the dialog offers its final rows.
		settle();
		// no patient yet: the new-patient row opens the add form; back on the form the list is reloaded
		choose(form, R.id.patient_layout, "新增就诊人");
		Activity add = open(form);
		fill(add, R.id.patient_name_edt, "Anna Li");
		fill(add, R.id.contact_idcard_edt, "310104199001011233");
		fill(add, R.id.contact_mobile_edt, "13950000011");
		add.findViewById(R.id.finish_add_contact_tv).performClick();
		// The add screen finishes only once the server has accepted the new patient.
		waitFor(() -> add.isFinishing());
		// Pause, stop, restart and resume make the form behave as when the user comes back to it,
		// which reloads its patients.
		ctl.pause().stop().restart().resume();
		settle();
		choose(form, R.id.patient_layout, "Anna Li");
		// Picking a patient copies that patient's mobile number into the form.
		assertEquals("13950000011", ((TextView) form.findViewById(R.id.mobile_phone_edt)).getText().toString());
		choose(form, R.id.first_diagnose_layout, "初诊");
		choose(form, R.id.attend_card_type_layout, "就诊卡");
		fill(form, R.id.attend_cardno_edt, "SH0501");
		// Moves the looper clock forward by one second before the submit tap, as the other submit
		// taps in this class also do.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		form.findViewById(R.id.btn_submit_imgv).performClick();
		// The submit request runs in the background, so the test waits until the success screen
		// has been started.
		waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
		Activity done = open(form);
		String shown = texts(done.getWindow().getDecorView());
		for (String s : new String[] {"Anna Li", "高文杰", "心血管内科", "普通门诊", "下午", "12:30-14:00", "徐汇区人民医院门诊1楼内科候诊区"}) {
			assertTrue(s + " in " + shown, shown.contains(s));
		}
		// The server's count for the slot has dropped by exactly one.
		assertEquals(before - 1, quota(7704));
		// the card type is the picked row's index, and the name (with its space) reaches the server whole
		assertEquals("1", SERVER.lastOrder().get("medicalCardType"));
		assertEquals("Anna Li", SERVER.lastOrder().get("consumerName"));
		// confirm closes the booking screens with RESULT_OK; the main screen gets it for the hospital list
		done.findViewById(R.id.appointment_success_confirm_btn).performClick();
		// A single confirm tap finishes every booking screen, including ones earlier in the chain.
		assertTrue(hospitals.isFinishing() && depts.isFinishing() && form.isFinishing() && done.isFinishing());
		// Null data is passed because only the result code is used here. The request must be the
		// original hospital-list intent.
		shadowOf(main).receiveResult(toHospitals, shadowOf(hospitals).getResultCode(), null);
		ShadowLooper.idleMainLooper();
		// On this result, main shows the personal page.
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_with_title_layout) instanceof AMPersonalFragment);
	}

	/** Shows the doctors of 心血管内科 at 徐汇区人民医院 in the main screen's content. */
	private static void showDoctors(AMHMainActivity main) {
		// The list fragment reads hospital_id as an int and lv2_department_id as a String. Bundle
		// returns the default for a key stored with another type, so the types matter.
		Bundle args = new Bundle();
		args.putInt("hospital_id", 5);
		args.putString("lv2_department_id", "101");
		Fragment list = new AMDoctorsListFragment();
		list.setArguments(args);
		main.getSupportFragmentManager().beginTransaction().replace(R.id.content_with_title_layout, list).commit();
		// The commit is asynchronous, so the looper must run before the fragment's views exist.
		ShadowLooper.idleMainLooper();
	}

	/**
	 * The doctor list and the older doctor page must not pile up extra footers on the visit list
	 * when the screen stops and starts again.
	 */
	@Test
	public void doctorPagesKeepOneVisitFooter() throws Exception {
		ActivityController<AMHMainActivity> ctl = Robolectric.buildActivity(AMHMainActivity.class).setup();
		AMHMainActivity main = ctl.get();
		showDoctors(main);
		// Tapping a doctor shows that doctor's visits inside main's content instead of starting a
		// screen.
		tap((ListView) main.findViewById(R.id.doctors_lstv), "高文杰");
		final ListView visits = (ListView) main.findViewById(R.id.visit_lstv);
		// a header and two footers, then the doctor's visits
		waitFor(() -> visits.getAdapter() != null && visits.getAdapter().getCount() > 3);
		// the last footer is the expand/collapse row; tapping it collapses the visit list
		HeaderViewListAdapter a = (HeaderViewListAdapter) visits.getAdapter();
		// The last adapter position is the last footer. The header comes first, then the visits,
		// then the footers.
		View foot = a.getView(a.getCount() - 1, null, visits);
		// texts joins the texts of a view, each followed by "|".
		assertEquals("收起/展开出诊安排|", texts(foot));
		foot.findViewById(R.id.visits_expand_tv).performClick();
		// Once collapsed, no rows remain apart from the header and footers.
		assertEquals(0, visits.getAdapter().getCount() - visits.getHeaderViewsCount() - visits.getFooterViewsCount());
		// The arrow turns 180 degrees to show the collapsed state.
		assertEquals(180f, foot.findViewById(R.id.visits_expand_imgv).getRotation(), 0f);
		ctl.pause().stop().restart().resume();
		settle();
		// A restart must not add a third footer to the two already there.
		assertEquals(2, visits.getFooterViewsCount());

		// the older doctor page keeps its one footer through a stop and a start as well
		Bundle args = new Bundle();
		args.putString("doctor_name", "高文杰");
		args.putInt("hospitalid", 5);
		args.putString("departmentid", "101");
		args.putInt("doctorid", 77);
		Fragment info = new AMDoctorsInfoFragment();
		info.setArguments(args);
		main.getSupportFragmentManager().beginTransaction().replace(R.id.content_with_title_layout, info).commit();
		settle();
		ctl.pause().stop().restart().resume();
		settle();
		// getView() of the fragment is used, because main also holds the list fragment's view ids.
		assertEquals(1, ((ListView) info.getView().findViewById(R.id.visit_lstv)).getFooterViewsCount());
	}

	@Test
	public void doctorListTellsItsRequestFailed() throws Exception {
		AMHMainActivity main = Robolectric.buildActivity(AMHMainActivity.class).setup().get();
		// failNext must be set before showDoctors, because the fragment sends its request as soon
		// as it is shown.
		SERVER.failNext("miDoctorList");
		showDoctors(main);
		waitFor(() -> main.getString(R.string.network_unavailable).equals(ShadowToast.getTextOfLatestToast()));
		// The latest dialog is the loading dialog, and it must be closed even though the request
		// failed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void commonContactsFromPersonalPage() throws Exception {
		// Each test logs in with its own mobile number, so this user starts with no contacts on
		// the server.
		login("13950000002", "pw5");
		AMHMainActivity main = Robolectric.buildActivity(AMHMainActivity.class).setup().get();
		main.findViewById(R.id.personal).performClick();
		ShadowLooper.idleMainLooper();
		main.findViewById(R.id.my_common_person_layout).performClick();
		// Built with a controller, so the list can be reloaded by cycling the lifecycle after a
		// contact is added.
		ActivityController<AMNormalContactsActivity> ctl = Robolectric.buildActivity(AMNormalContactsActivity.class, nextStarted(main)).setup();
		AMNormalContactsActivity contacts = ctl.get();
		settle();
		ListView list = (ListView) contacts.findViewById(R.id.contactslv);
		assertEquals(0, list.getAdapter().getCount());
		contacts.findViewById(R.id.add_contact_tv).performClick();
		Activity add = open(contacts);
		fill(add, R.id.patient_name_edt, "赵六");
		fill(add, R.id.contact_idcard_edt, "310115198506120042");
		fill(add, R.id.contact_mobile_edt, "13950000022");
		add.findViewById(R.id.finish_add_contact_tv).performClick();
		waitFor(() -> add.isFinishing());
		assertEquals("添加联系人成功", ShadowToast.getTextOfLatestToast());
		ctl.pause().stop().restart().resume();
		// The reload is asynchronous, so the test waits for the single new row.
		waitFor(() -> list.getAdapter().getCount() == 1);
		String row = texts(list.getAdapter().getView(0, null, list));
		// The row also shows a sex, although the form had no field for one.
		for (String s : new String[] {"赵六", "女", "310115198506120042", "13950000022"}) {
			assertTrue(s + " in " + row, row.contains(s));
		}
	}

	/** Waits until a dialog other than the one given is shown and closed again. */
	private static void closedAfter(final Dialog before) throws Exception {
		// Compares by identity. With null, any dialog that has been shown and closed passes. While
		// no dialog exists, the first test is false, so isShowing is never called on null.
		waitFor(() -> ShadowDialog.getLatestDialog() != before && !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void departmentsOfAHospitalWithoutAny() throws Exception {
		// the server has no departments for hospital 9999: both lists stay empty
		Activity depts = Robolectric.buildActivity(AMHospitalDepartmentActivity.class,
				new Intent().putExtra("hospital_name", "新院区").putExtra("hospital_id", 9999)).setup().get();
		// Waits until the loading dialog of the department request has opened and closed again.
		closedAfter(null);
		assertEquals(0, ((ListView) depts.findViewById(R.id.lv1_lstv)).getCount());
		// the same picker as a page of the main screen; then one whose request fails
		AMHMainActivity main = Robolectric.buildActivity(AMHMainActivity.class).setup().get();
		// Hospital 9999 has no departments, and the request for hospital 1 is made to fail. Both
		// must leave the top list empty.
		for (int id : new int[] {9999, 1}) {
			Bundle args = new Bundle();
			args.putString("hospital_name", "新院区");
			args.putInt("hospital_id", id);
			AMHospitalDepartmentFragment page = new AMHospitalDepartmentFragment();
			page.setArguments(args);
			// Earlier work is settled first, and the latest dialog is noted, so closedAfter waits
			// for this page's own dialog and not an older one.
			settle();
			Dialog before = ShadowDialog.getLatestDialog();
			if (id == 1) {
				// failNext is set just before the commit, so only this page's request fails.
				SERVER.failNext("miDivisionTopList");
			}
			main.getSupportFragmentManager().beginTransaction().replace(R.id.content_with_title_layout, page).commit();
			closedAfter(before);
			assertEquals(0, ((ListView) page.getView().findViewById(R.id.lv1_lstv)).getCount());
		}
		// The last toast comes from the failed request for hospital 1.
		assertEquals(main.getString(R.string.network_unavailable), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void contactsScreenWithoutAListFromTheServer() throws Exception {
		// not logged in: the server knows no user 0 and answers without a contacts list
		AMNormalContactsActivity contacts = Robolectric.buildActivity(AMNormalContactsActivity.class).setup().get();
		settle();
		assertEquals(0, ((ListView) contacts.findViewById(R.id.contactslv)).getAdapter().getCount());
		// The add button stays visible even when no list arrived.
		assertEquals(View.VISIBLE, contacts.findViewById(R.id.add_contact_tv).getVisibility());
	}

	/** No screen of the app starts AMAppointRegistActivity today; it is built here from its manifest entry. */
	@Test
	public void registActivityShowsItsPickersAndTheirChoices() throws Exception {
		ActivityController<AMAppointRegistActivity> ctl = Robolectric.buildActivity(AMAppointRegistActivity.class).setup();
		AMAppointRegistActivity regist = ctl.get();
		regist.findViewById(R.id.choose_hospital_fmlayout).performClick();
		ShadowLooper.idleMainLooper();
		// The hospital list opens inside regist as a fragment. Picking a row fills the
		// selected-hospital label.
		tap((ListView) regist.findViewById(R.id.hospital_lstv), "徐汇区人民医院");
		assertEquals("徐汇区人民医院", ((TextView) regist.findViewById(R.id.selected_hospital_tv)).getText().toString());
		// a reload that gets a malformed answer keeps the rows and tells; the count stays theirs
		TextView count = (TextView) regist.findViewById(R.id.hospital_count_tv);
		String shown = count.getText().toString();
		// answerOnce gives only the next miHospitalList request this non-JSON body.
		SERVER.answerOnce("miHospitalList", "<html>502 Bad Gateway</html>");
		// The restart triggers the reload that receives the malformed answer.
		ctl.pause().stop().restart().resume();
		waitFor(() -> "网络不可用，请检查网络设置".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(shown, count.getText().toString());
		regist.findViewById(R.id.hplist_back_tv).performClick();
		ShadowLooper.idleMainLooper();
		// register with no department chosen opens the department list, as the department row does
		regist.findViewById(R.id.guahao_tv).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(regist.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof AMHospitalDepartmentFragment);
		regist.findViewById(R.id.hospital_department_back_tv).performClick();
		ShadowLooper.idleMainLooper();
		regist.findViewById(R.id.choose_department_fmlayout).performClick();
		ShadowLooper.idleMainLooper();
		tap((ListView) regist.findViewById(R.id.lv2_lstv), "心血管内科");
		assertEquals("心血管内科", ((TextView) regist.findViewById(R.id.selected_department_tv)).getText().toString());
		regist.findViewById(R.id.hospital_department_back_tv).performClick();
		ShadowLooper.idleMainLooper();
		nextStarted(regist); // the department screen the hospital list opened
		nextStarted(regist); // the doctor list the department list opened
		// With both the hospital and department chosen, register starts the doctor list. The
		// earlier queued intents were drained so this one is next.
		regist.findViewById(R.id.guahao_tv).performClick();
		Intent doctors = nextStarted(regist);
		assertEquals(AMDoctorListActivity.class.getName(), doctors.getComponent().getClassName());
		assertEquals("心血管内科", doctors.getStringExtra("department_name"));
	}

	/** No screen of the app opens AMAppointRegistFragment_First today; it is put where its siblings go. */
	@Test
	public void firstRegistFragmentKeepsThePickedHospital() throws Exception {
		AMHMainActivity main = Robolectric.buildActivity(AMHMainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		// Added to the back stack, as the other booking pages are.
		main.getSupportFragmentManager().beginTransaction().replace(R.id.content_with_title_layout, new AMAppointRegistFragment_First())
				.addToBackStack(null).commit();
		ShadowLooper.idleMainLooper();
		main.findViewById(R.id.choose_hospital_fmlayout).performClick();
		ShadowLooper.idleMainLooper();
		main.findViewById(R.id.confirm_btn).performClick();
		ShadowLooper.idleMainLooper();
		tap((ListView) main.findViewById(R.id.hospital_lstv), "徐汇区人民医院");
		main.findViewById(R.id.hplist_back_tv).performClick();
		ShadowLooper.idleMainLooper();
		main.findViewById(R.id.cancel_btn).performClick();
		ShadowLooper.idleMainLooper();
		// The hospital picked in the list is still shown after the back and cancel taps.
		assertEquals("徐汇区人民医院", ((TextView) main.findViewById(R.id.selected_hospital_tv)).getText().toString());
		main.findViewById(R.id.guahao_tv).performClick();
		// With no department chosen, register only shows a toast and starts nothing.
		assertEquals("请选择科室", ShadowToast.getTextOfLatestToast());
	}

	/** The booking page in fragment form (opened by the doctor-info fragments, which no screen reaches today). */
	@Test
	public void bookingPageSendsTheTypedIdCardOfANewPatient() throws Exception {
		login("13950000006", "pw5");
		AMHMainActivity main = Robolectric.buildActivity(AMHMainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		AMAppointDetailFragment page = new AMAppointDetailFragment();
		Bundle args = new Bundle();
		// The page reads diagnoseid as an int slot id.
		args.putInt("diagnoseid", 7709);
		page.setArguments(args);
		main.getSupportFragmentManager().beginTransaction().replace(R.id.content_with_title_layout, page).addToBackStack(null).commit();
		settle();
		choose(main, R.id.patient_layout, "新增就诊人");
		// the add screen answers with the new patient's name only
		shadowOf(main).receiveResult(nextStarted(main), Activity.RESULT_OK,
				new Intent().putExtra("patientname", "周十"));
		choose(main, R.id.patient_layout, "周十");
		// The result carried only a name, so the ID card and mobile number are typed into the page
		// itself.
		fill(main, R.id.idcard_edt, "310104199001011233");
		fill(main, R.id.mobile_phone_edt, "13950000066");
		choose(main, R.id.attend_card_type_layout, "就诊卡");
		fill(main, R.id.attend_cardno_edt, "SH0601");
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		main.findViewById(R.id.btn_submit_imgv).performClick();
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals(AMAppointmentSuccessActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		// The server must receive the typed ID card for this new patient.
		assertEquals("310104199001011233", SERVER.lastOrder().get("consumerIdNo"));
		assertEquals("1", SERVER.lastOrder().get("medicalCardType"));
	}

	@Test
	public void fullSlotIsRefused() throws Exception {
		login("13950000003", "pw5");
		// The doctor list is built directly with the extras the department screen would pass.
		Activity doctors = Robolectric.buildActivity(AMDoctorListActivity.class, new Intent().putExtra("hospital_id", 5)
				.putExtra("lv2_department_id", "101").putExtra("department_name", "心血管内科")).setup().get();
		tap((ListView) doctors.findViewById(R.id.doctors_lstv), "林晓东");
		Activity info = open(doctors);
		tap((ListView) info.findViewById(R.id.visit_lstv), "约满");
		// A full slot is refused with a toast before any screen starts, so the queue stays empty.
		assertEquals("该时段号源已约满", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted(info));
	}

	@Test
	public void contactIsNotAddedOnABadIdCardOrAFailedRequest() throws Exception {
		login("13950000004", "pw5");
		Activity add = Robolectric.buildActivity(AMAddContactsActivity.class).setup().get();
		fill(add, R.id.patient_name_edt, "钱八");
		// This number differs from the accepted one below only in its last character, and the form
		// rejects it before any request is sent.
		fill(add, R.id.contact_idcard_edt, "310104199001011234");
		fill(add, R.id.contact_mobile_edt, "13950000044");
		add.findViewById(R.id.finish_add_contact_tv).performClick();
		settle();
		assertEquals("请输入正确的身份证号", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		// a valid one while the service fails: told so, and the form stays
		fill(add, R.id.contact_idcard_edt, "310104199001011233");
		// Only the addPatient request fails, so the test shows the form stays open on a server
		// error.
		SERVER.failNext("addPatient");
		add.findViewById(R.id.finish_add_contact_tv).performClick();
		waitFor(() -> add.getString(R.string.network_unavailable).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(add.isFinishing());
		int uid = PreferenceHelper.readInt(add, "amapp_preference", "am_userid");
		// The server still holds an empty contacts list for this user.
		assertTrue(get("/api/patientList/" + uid).contains("\"contacts\":[]"));
	}

	@Test
	public void missingCardNumberIsRefused() throws Exception {
		login("13950000005", "pw5");
		// The user id stored at login is used to create the patient directly on the server. The
		// sex value is sent already encoded.
		int uid = PreferenceHelper.readInt(RuntimeEnvironment.getApplication(), "amapp_preference", "am_userid");
		get("/api/addPatient?userid=" + uid + "&name=" + URLEncoder.encode("孙七", "UTF-8")
				+ "&sex=%E7%94%B7&idcard=310104197803052513&mobile=13950000055");
		// The form is built directly for slot 7709.
		Activity form = Robolectric.buildActivity(AMAppointDetailActivity.class, new Intent().putExtra("diagnoseid", 7709)).setup().get();
		waitText(form, "高文杰");
		settle();
		choose(form, R.id.patient_layout, "孙七");
		choose(form, R.id.first_diagnose_layout, "复诊");
		// No card number is typed after choosing the card type, so submit must be refused.
		choose(form, R.id.attend_card_type_layout, "医保卡");
		int before = quota(7709);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		form.findViewById(R.id.btn_submit_imgv).performClick();
		settle();
		assertEquals("请填写卡号!", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted(form));
		// A refused submit must leave the server's count unchanged.
		assertEquals(before, quota(7709));
	}

	private static ListView rows() {
		// The rows of the most recently shown choice dialog.
		return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.content_list);
	}

	/**
	 * The form's choice dialog: under a title each row reports its own name (an empty list too),
	 * and a list shown twice keeps its contacts, with no rows added.
	 */
	@Test
	public void choiceDialogReportsTheTappedRow() throws Exception {
		AMHMainActivity main = Robolectric.buildActivity(AMHMainActivity.class).setup().get();
		final List<String> picked = new ArrayList<String>();
		CustomMutiItemsDialog.OnAlertSelectId pick = new CustomMutiItemsDialog.OnAlertSelectId() {
			// Records only the text of each tapped row.
			public void onClick(int whichButton, String itemid, String text) {
				picked.add(text);
			}
		};
		CustomMutiItemsDialog.showAlert(main, "就诊人", new String[] { "张三", "李四" }, "新增就诊人", pick);
		tap(rows(), "李四");
		// With an empty array, the extra row is still shown and can be tapped.
		CustomMutiItemsDialog.showAlert(main, "就诊人", new String[0], "新增就诊人", pick);
		tap(rows(), "新增就诊人");
		assertEquals(Arrays.asList("李四", "新增就诊人"), picked);

		List<AMListItem> contacts = new ArrayList<AMListItem>();
		for (String name : new String[] { "张三", "李四" }) {
			ContactsInfo c = new ContactsInfo();
			c.name = name;
			contacts.add(c);
		}
		// The same list is shown twice, with an empty title.
		CustomMutiItemsDialog.showAlert(main, "", contacts, "新增就诊人", pick);
		CustomMutiItemsDialog.showAlert(main, "", contacts, "新增就诊人", pick);
		// Showing the list must not add rows to the caller's list.
		assertEquals(2, contacts.size());
		// The second dialog has four adapter rows for the two contacts.
		assertEquals(4, rows().getAdapter().getCount());
	}
}
