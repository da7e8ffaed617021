/*
 * Drives the main screen through accompany-service booking, the my-appointments list and detail,
 * cancelling, and the my-accompanies list, checking what the fragments show against the server's
 * data. Each test assigns main first, and the helpers then act on that activity; click idles the
 * main looper so fragment changes are done before the next assertion. Appointments are created by
 * book, which calls the server's booking endpoints directly with the logged-in user's id, so the
 * app only learns of them when its list reloads.
 */
package com.melrario.amapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.melrario.amapp.ui.activity.AMAppointAccompanySuccessActivity;
import com.melrario.amapp.ui.activity.AMHMainActivity;
import com.melrario.amapp.ui.activity.AMLoginActivity;
import com.melrario.amapp.ui.fragment.*;
import com.melrario.common.AMConstant;
import com.melrario.utils.CommonUtils;
import com.melrario.utils.PreferenceHelper;

public class AccompanyTest extends AppHost {

	/**
	 * The activity every helper reads; a test or personalTab must assign it before any helper is
	 * called.
	 */
	private AMHMainActivity main;

	private Fragment content() {
		return main.getSupportFragmentManager().findFragmentById(R.id.content_with_title_layout);
	}

	/**
	 * Idling after the click lets posted work such as fragment transactions run; answers from the
	 * server still need waitFor.
	 */
	private void click(int id) {
		main.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/** Lets time pass until a new tap is no longer refused as a double click of the taps before. */
	private static void laterTap() {
		// Each pass advances the looper clock by a second, so the loop ends once the guard sees
		// enough time since the last recorded tap.
		while (CommonUtils.isFastDoubleClick()) {
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		}
	}

	/** Books an open slot for the logged-in user as the booking screen does; returns the slot's info plus the order id. */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> book(String patient) throws Exception {
		ObjectMapper json = new ObjectMapper();
		// The id stored at login becomes the booking's creator, which is why the order then shows
		// in this user's list; it needs a prior login.
		int user = PreferenceHelper.readInt(RuntimeEnvironment.getApplication(), "amapp_preference", "am_userid");
		// Doctor ids 9 to 199 are tried in order, and the first open slot of the lowest id wins.
		for (int doctor = 9; doctor < 200; doctor++) {
			for (Map<String, Object> s : (List<Map<String, Object>>) json.readValue(get("/api/miDiagnoseDate/0/0/" + doctor), Map.class).get("diagnosedate")) {
				// A slot is open when its status is 0 and places remain; the unboxing casts need
				// both keys present as JSON integers, or they throw.
				if ((Integer) s.get("diagnosedateStatus") == 0 && (Integer) s.get("registerQty") > 0) {
					Map<String, Object> info = (Map<String, Object>) json.readValue(get("/api/miDiagnoseDateInfo/" + s.get("id")), Map.class).get("diagnosedate");
					// The patient name is URL-encoded as UTF-8 because it is not ASCII; the
					// identity fields are fixed, and the rest of the query is copied from the
					// chosen slot.
					Map<String, Object> order = json.readValue(get("/api/miOrderService?hospitalId=" + s.get("hospitalId") + "&doctorId=" + doctor
							+ "&diagnoseDateId=" + s.get("id") + "&divisionId=" + s.get("divisionId") + "&weekDay=" + s.get("weekDay")
							+ "&createoper=" + user + "&date=" + s.get("diagnoseDate") + "&consumerName=" + URLEncoder.encode(patient, StandardCharsets.UTF_8)
							+ "&consumerIdNo=310101199001011234&consumerPhone=13990009999&medicalNo=A9&isFirstDiagnose=0&dayTime="
							+ s.get("dayTime") + "&detailId=0&regtime=&patientId=0&medicalCardType=1&idcard=310101199001011234"), Map.class);
					// The order's result is kept under "order" so that a test can cancel that
					// order on the server by its id.
					info.put("order", order.get("result"));
					return info;
				}
			}
		}
		// Reached only if no doctor in the range has an open slot.
		throw new AssertionError("no open slot");
	}

	/** Logs in and opens the main screen on the personal tab. */
	private void personalTab(String mobile) throws Exception {
		// login registers the user and waits for the login screen to finish before main is built,
		// so the main screen starts logged in.
		login(mobile, "pw9");
		main = Robolectric.buildActivity(AMHMainActivity.class).setup().get();
		click(R.id.personal);
		assertTrue(content() instanceof AMPersonalFragment);
	}

	private void openFirstAppointment() throws Exception {
		// The list adapter is set only once the request returns, so its presence marks a loaded
		// list.
		waitFor(() -> ((ListView) main.findViewById(R.id.my_appointment_lstv)).getAdapter() != null);
		ListView lv = main.findViewById(R.id.my_appointment_lstv);
		// performItemClick needs a row view, so one is built from the adapter; in these tests
		// position 0 is the one booking made by book.
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		ShadowLooper.idleMainLooper();
		assertTrue(content() instanceof AMMyAppointDetailFragment);
	}

	private void confirmCancel() {
		click(R.id.cancel_appointment_tv);
		// Presses the dialog's positive button without idling, so callers wait for the outcome of
		// the cancel request themselves.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void accompanyServiceFromHomeThroughLoginAndCard() throws Exception {
		// The controller is kept so the test can pause, stop and restart main around the login and
		// success screens, as when another activity covers it.
		ActivityController<AMHMainActivity> mc = Robolectric.buildActivity(AMHMainActivity.class).setup();
		main = mc.get();
		click(R.id.accompany_service_lnlayout);
		assertTrue(content() instanceof AMAccompanyServiceFragment);
		// The guide overlay covers the page until buy_route is tapped.
		assertEquals(View.VISIBLE, main.findViewById(R.id.am_appointment_guide_layout).getVisibility());
		click(R.id.buy_route);
		assertEquals(View.GONE, main.findViewById(R.id.am_appointment_guide_layout).getVisibility());
		// The tier texts come from the server, so the first tier's text is awaited; switching to
		// the advanced tier then needs no wait because the list is already loaded.
		waitFor(() -> text(R.id.service_cnt_tv).equals("陪同挂号、候诊、取药，全程约2小时"));
		assertEquals("100", text(R.id.company_price_tv));
		click(R.id.advanced_service_rbtn);
		assertEquals("协助预约专家号并陪同就诊，解读医嘱", text(R.id.service_cnt_tv));
		assertEquals("300", text(R.id.company_price_tv));

		click(R.id.btn_submit_imgv);
		// Without a login, submit starts the login screen for a result, and 257 is the extra the
		// test expects on that intent.
		Intent toLogin = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(257, toLogin.getIntExtra("redirect_intent_logined", 0));
		mc.pause().saveInstanceState(new Bundle()).stop();
		// The user exists on the server only from here, just before the login tap.
		SERVER.addUser("13990000001", "王九", "pw9");
		AMLoginActivity login = Robolectric.buildActivity(AMLoginActivity.class, toLogin).setup().get();
		((EditText) login.findViewById(R.id.username_edt)).setText("13990000001");
		((EditText) login.findViewById(R.id.pwd_edt)).setText("pw9");
		// The submit tap was just recorded, so without this wait the login tap could be refused as
		// a double click.
		laterTap();
		login.findViewById(R.id.login_btn).performClick();
		waitFor(() -> login.isFinishing());
		mc.restart();
		// Even when handed RESULT_CANCELED, main is expected to move on to the card-login page.
		shadowOf(main).receiveResult(toLogin, Activity.RESULT_CANCELED, null);
		mc.resume();
		ShadowLooper.idleMainLooper();
		assertTrue(content() instanceof AMCardLoginFragment);

		((EditText) main.findViewById(R.id.card_no_edt)).setText("PZ9001");
		click(R.id.card_login_btn);
		// A card login sets the card flag in the preferences and moves on to the accompany detail
		// page.
		assertTrue(PreferenceHelper.readBoolean(main, "amapp_preference", AMConstant.AM_ISCARD_LOGINED_PREF_KEY));
		assertTrue(content() instanceof AMAccompanyDetailFragment);
		click(R.id.btn_acc_confirm_imgv);
		assertEquals("预约成功!", ShadowToast.getTextOfLatestToast());
		// The success screen is started for a result, and its own result code is later fed back to
		// main.
		Intent next = shadowOf(main).getNextStartedActivityForResult().intent;
		mc.pause().saveInstanceState(new Bundle()).stop();
		AMAppointAccompanySuccessActivity success = Robolectric.buildActivity(AMAppointAccompanySuccessActivity.class, next).setup().get();
		// The patient name shown is the one the server registered for this user above.
		assertEquals("王九", ((TextView) success.findViewById(R.id.patient_name_tv)).getText().toString());
		success.findViewById(R.id.appointment_success_confirm_btn).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(success.isFinishing());
		mc.restart();
		shadowOf(main).receiveResult(next, shadowOf(success).getResultCode(), null);
		mc.resume();
		ShadowLooper.idleMainLooper();
		// After the success screen closes, main lands on the personal tab with its radio button
		// checked.
		assertTrue(((RadioButton) main.findViewById(R.id.personal)).isChecked());
		assertTrue(content() instanceof AMPersonalFragment);
	}

	@Test
	public void tierCheckedBeforeTheTierListArrivesIsFilledWhenItDoes() throws Exception {
		main = Robolectric.buildActivity(AMHMainActivity.class).setup().get();
		// the server answers nothing while it is held
		synchronized (SERVER) {
			// All three clicks run while the server is held, so the newly tier is checked before
			// any tier data exists.
			click(R.id.accompany_service_lnlayout);
			click(R.id.buy_route);
			click(R.id.newly_service_rbtn);
			// Empty text shows the checked tier has nothing to show yet.
			assertEquals("", text(R.id.service_cnt_tv));
		}
		// Once the monitor is released, the pending answer arrives and the tier that was checked
		// early is filled in.
		waitFor(() -> text(R.id.service_cnt_tv).equals("陪同挂号、候诊、取药，全程约2小时"));
		assertEquals("100", text(R.id.company_price_tv));
	}

	@Test
	public void myAppointmentsListDetailAndCancel() throws Exception {
		personalTab("13990000002");
		click(R.id.my_appointment_layout);
		assertTrue(content() instanceof AMMyAppointListFragment);
		// A new user has no appointments, so the empty view appears once the list request returns.
		waitFor(() -> main.findViewById(R.id.none_data_layout).getVisibility() == View.VISIBLE);
		click(R.id.my_appointmentlist_back_tv);
		// The slot is booked on the server after the first visit, so later visits must reload the
		// list to see it.
		Map<String, Object> slot = book("赵九");
		// a failed request or a malformed answer shows the empty view, not a blank list
		SERVER.failNext("aosList");
		click(R.id.my_appointment_layout);
		waitFor(() -> main.findViewById(R.id.none_data_layout).getVisibility() == View.VISIBLE);
		// The list itself is hidden, not just empty.
		assertEquals(View.GONE, main.findViewById(R.id.my_appointment_lstv).getVisibility());
		click(R.id.my_appointmentlist_back_tv);
		// A body that is not JSON fails to parse, which shows the generic error toast together
		// with the empty view.
		SERVER.answerOnce("aosList", "<html>502 Bad Gateway</html>");
		click(R.id.my_appointment_layout);
		waitFor(() -> "未知错误，请稍后再试!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, main.findViewById(R.id.none_data_layout).getVisibility());
		click(R.id.my_appointmentlist_back_tv);
		click(R.id.my_appointment_layout);
		// texts joins every visible text followed by '|', so the one row reads
		// status|hospital|doctor| with the status text first.
		String row = "|" + slot.get("hospitalName") + "|" + slot.get("doctorIdName") + "|";
		waitFor(() -> texts(main.findViewById(R.id.my_appointment_lstv)).equals("接受预约" + row));
		openFirstAppointment();
		waitFor(() -> text(R.id.patients_name_txt).equals("赵九"));
		assertEquals(slot.get("hospitalName"), text(R.id.hospital_name_tv));
		assertEquals(slot.get("divisionName"), text(R.id.regist_department_tv));
		assertEquals(slot.get("doctorIdName"), text(R.id.doctor_name_tv));
		assertEquals(slot.get("diagnoseDate"), text(R.id.appointment_date));
		assertEquals("接受预约", text(R.id.diagnose_type));

		// Cancelling returns to the list with a success toast, and the reloaded row shows the
		// cancelled status.
		confirmCancel();
		waitFor(() -> content() instanceof AMMyAppointListFragment);
		assertEquals("取消预约成功", ShadowToast.getTextOfLatestToast());
		waitFor(() -> texts(main.findViewById(R.id.my_appointment_lstv)).equals("已取消" + row));
		ListView lv = main.findViewById(R.id.my_appointment_lstv);
		// Opening the cancelled appointment again shows a detail with the cancel action hidden.
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, main.findViewById(R.id.cancel_appointment_tv).getVisibility());
	}

	@Test
	public void cancellingAnAlreadyCancelledOrderIsRefused() throws Exception {
		personalTab("13990000003");
		Map<String, Object> slot = book("钱九");
		click(R.id.my_appointment_layout);
		openFirstAppointment();
		// A filled date marks the detail as loaded, so it still shows the order as open when the
		// order is cancelled on the server.
		waitFor(() -> text(R.id.appointment_date).length() > 0);
		// Cancelling on the server first leaves the app's detail out of date; the app's own cancel
		// then gets the server's refusal as a toast, and the page stays.
		assertTrue(get("/api/cancelOrderService?id=" + slot.get("order") + "&date=" + slot.get("diagnoseDate")).contains("取消预约成功"));
		confirmCancel();
		waitFor(() -> "该预约已取消".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(content() instanceof AMMyAppointDetailFragment);
	}

	@Test
	public void myAccompaniesSampleRowsAndDetail() throws Exception {
		personalTab("13990000004");
		click(R.id.my_acompany_layout);
		assertTrue(content() instanceof AMMyAcompanyListFragment);
		ListView lv = main.findViewById(R.id.my_accompany_lstv);
		// Seven rows are present right after the click, with no waiting, for a user who has booked
		// nothing.
		assertEquals(7, lv.getAdapter().getCount());
		// Row 3 is checked by its visible texts: name, date and status, each followed by '|'.
		assertEquals("张三2|2014-10-01|接受预约|", texts(lv.getAdapter().getView(3, null, lv)));
		lv.performItemClick(lv.getAdapter().getView(3, null, lv), 3, 3);
		ShadowLooper.idleMainLooper();
		assertTrue(content() instanceof AMMyAcompanyServDetailFragment);
		// The visible texts of the whole content area are searched, and the joined string is the
		// failure message.
		String detail = texts(main.findViewById(R.id.content_with_title_layout));
		assertTrue(detail, detail.contains("我的陪诊") && detail.contains("李明") && detail.contains("陪诊卡号:"));
		// Back pops the detail and leaves the list on top.
		click(R.id.my_appointment_detail_back_tv);
		assertTrue(content() instanceof AMMyAcompanyListFragment);
	}
}
