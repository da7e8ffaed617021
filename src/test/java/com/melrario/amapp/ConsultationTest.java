/*
 * Robolectric tests of the consultation flows. The first goes from the home screen through login,
 * the two fill-in steps and adding a patient. The second goes through department, doctor, payment
 * and the same steps for a remote advisory. The third checks the user's advisory list and its
 * detail page. As in the booking tests, each screen is built from the intent the previous one
 * started, results are delivered with receiveResult, and what the server stored is checked with
 * get. signIn first moves the looper clock, so login taps are not swallowed by a guard that
 * remembers the time of an earlier tap.
 */
package com.melrario.amapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.URLEncoder;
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
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melrario.amapp.ui.activity.AMAddContactsActivity;
import com.melrario.amapp.ui.activity.AMAdvisory4DepartmentDiseaseActivity;
import com.melrario.amapp.ui.activity.AMAdvisoryFillInfoStep1Activity;
import com.melrario.amapp.ui.activity.AMAdvisoryFillInfoStep3Activity;
import com.melrario.amapp.ui.activity.AMAdvisorySuccessActivity;
import com.melrario.amapp.ui.activity.AMDoctorAdvisoryListActivity;
import com.melrario.amapp.ui.activity.AMHMainActivity;
import com.melrario.amapp.ui.activity.AMLoginActivity;
import com.melrario.amapp.ui.activity.AMPaymentActivity;
import com.melrario.amapp.ui.fragment.AMMyAdvisoryInfoFragment;
import com.melrario.amapp.ui.fragment.AMMyAdvisoryListFragment;
import com.melrario.amapp.ui.fragment.AMPersonalFragment;
import com.melrario.utils.PreferenceHelper;

public class ConsultationTest extends AppHost {

	private static AMHMainActivity main() {
		// Runs the work that setup posted, so the home page is in place before tests click it.
		AMHMainActivity main = Robolectric.buildActivity(AMHMainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		return main;
	}

	/**
	 * Logs in with the clock at 1.1 s, as after a test's first second: the login button's
	 * double-click guard keeps its last tap across tests, and a tap at the same time passes it.
	 */
	private static void signIn(String mobile, String password) throws Exception {
		// Idles only the time still missing up to 1100 ms. For example, an uptime of 100 ms idles
		// 1000 ms. Once the clock is past 1.1 s, max gives 0 and nothing moves.
		ShadowLooper.idleMainLooper(Math.max(0, 1100 - SystemClock.uptimeMillis()), TimeUnit.MILLISECONDS);
		login(mobile, password);
	}

	/** Gives the signed-in user a patient on the server, as the add-contact screen does. */
	private static void addPatient(String name) throws Exception {
		// The id that login stored. Only the name is sent, with no ID card or mobile number.
		int user = PreferenceHelper.readInt(RuntimeEnvironment.getApplication(), "amapp_preference", "am_userid");
		get("/api/addPatient?userid=" + user + "&name=" + URLEncoder.encode(name, "UTF-8"));
	}

	private static Fragment content(AMHMainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.content_with_title_layout);
	}

	private static String cls(Intent i) {
		return i.getComponent().getClassName();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Fills Step1 and taps next; returns what it started (null when refused). */
	private static Intent next(Activity step1, String complaint, String details, String help) {
		type(step1, R.id.main_suit_edt, complaint);
		type(step1, R.id.detailedIllness_edt, details);
		type(step1, R.id.help_edt, help);
		step1.findViewById(R.id.advisory_next_btn).performClick();
		// nextStarted gives null when Step1's checks refuse the input and start nothing.
		return nextStarted(step1);
	}

	/** Submits on Step3 and waits for the success screen. */
	private static void submit(final Activity step3) throws Exception {
		// the form waits for a patient, which the patient list fills in
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) step3.findViewById(R.id.patient_name_edt)).length() > 0;
			}
		});
		step3.findViewById(R.id.advisory_submit_btn).performClick();
		// A one-element array lets the anonymous class keep the intent. nextStarted consumes it,
		// so it must be captured on the call that finds it.
		final Intent[] started = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return (started[0] = nextStarted(step3)) != null;
			}
		});
		assertEquals(AMAdvisorySuccessActivity.class.getName(), cls(started[0]));
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
	}

	private static void click(ListView lv, int pos) {
		// Builds a fresh row view for the position. The position counts any header rows of the
		// adapter.
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, lv.getAdapter().getItemId(pos));
	}

	@Test
	public void preConsultationAfterLoginEndsOnMainScreen() throws Exception {
		AMHMainActivity main = main();
		// Without a login, the tap starts the login screen first.
		main.findViewById(R.id.before_consult_lnlayout).performClick();
		Intent toLogin = nextStarted(main);
		assertEquals(AMLoginActivity.class.getName(), cls(toLogin));
		signIn("13980000001", "pw8a");
		// Delivering a successful login makes main start Step1 itself.
		shadowOf(main).receiveResult(toLogin, Activity.RESULT_OK, null);
		// started by the main screen itself, so the 1029 result comes back to it
		assertEquals(1029, shadowOf(main).getNextStartedActivityForResult().requestCode);
		Intent toStep1 = nextStarted(main);

		Activity step1 = Robolectric.buildActivity(AMAdvisoryFillInfoStep1Activity.class, toStep1).setup().get();
		assertEquals("图文咨询", ((TextView) step1.findViewById(R.id.advisory_fill_title_name)).getText().toString());
		View details = step1.findViewById(R.id.detailedIllness_edt);
		// Choosing no hides the details field, and choosing yes shows it again.
		step1.findViewById(R.id.rb_no).performClick();
		assertEquals(View.GONE, details.getVisibility());
		step1.findViewById(R.id.rb_yes).performClick();
		assertEquals(View.VISIBLE, details.getVisibility());
		Intent toStep3 = next(step1, "头痛三天", "", "想知道病因");
		// With yes chosen, empty details are refused.
		assertNull(toStep3);
		assertEquals("请填写详情", ShadowToast.getTextOfLatestToast());
		toStep3 = next(step1, "头痛三天", "夜间加重，服用止痛药无效", "想知道病因");

		// no patient yet: the dialog's new-patient row opens the add-contact screen
		ActivityController<AMAdvisoryFillInfoStep3Activity> c3 =
				Robolectric.buildActivity(AMAdvisoryFillInfoStep3Activity.class, toStep3).setup();
		final AMAdvisoryFillInfoStep3Activity step3 = c3.get();
		settle();
		step3.findViewById(R.id.advisory_submit_btn).performClick();
		// Submitting with no patient shows this toast.
		assertEquals("请填写就诊人姓名", ShadowToast.getTextOfLatestToast());
		step3.findViewById(R.id.patient_name_edt).performClick();
		// With no patients yet, row 0 is the new-patient row.
		click((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.content_list), 0);
		Intent toAdd = nextStarted(step3);
		assertEquals(AMAddContactsActivity.class.getName(), cls(toAdd));
		Activity add = Robolectric.buildActivity(AMAddContactsActivity.class, toAdd).setup().get();
		type(add, R.id.patient_name_edt, "李小红");
		type(add, R.id.contact_idcard_edt, "11010519491231002X");
		type(add, R.id.contact_mobile_edt, "13980000011");
		add.findViewById(R.id.finish_add_contact_tv).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "添加联系人成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// Leaving and returning to Step3 reloads its patients, which fills in the new one.
		c3.pause().stop().restart().start().resume();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "李小红".equals(((TextView) step3.findViewById(R.id.patient_name_edt)).getText().toString());
			}
		});
		submit(step3);
		// A successful submit also finishes Step1 with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(step1).getResultCode());
		assertTrue(step1.isFinishing());

		// the 1029 result reaches the main screen, which shows the personal page
		shadowOf(main).receiveResult(toStep1, Activity.RESULT_OK, null);
		ShadowLooper.idleMainLooper();
		assertTrue(content(main) instanceof AMPersonalFragment);
		// Built on its own, the success screen's confirm finishes only itself, and main stays
		// open.
		Activity success = Robolectric.buildActivity(AMAdvisorySuccessActivity.class).setup().get();
		success.findViewById(R.id.appointment_success_confirm_btn).performClick();
		assertTrue(success.isFinishing());
		assertFalse(main.isFinishing());
	}

	@Test
	public void step1RefusesEmptyOrTooLongComplaint() {
		Activity step1 = Robolectric.buildActivity(AMAdvisoryFillInfoStep1Activity.class,
				new Intent().putExtra("before_consult", true)).setup().get();
		assertNull(next(step1, "", "详情", "帮助"));
		assertEquals("请填写主诉", ShadowToast.getTextOfLatestToast());
		// new char[301] holds 301 '\0' characters, and replace turns them into 301 copies of one
		// character. That is one more than the limit of 300.
		assertNull(next(step1, new String(new char[301]).replace('\0', '痛'), "详情", "帮助"));
		assertEquals("内容长度不得超过300", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void remoteAdvisoryPicksDepartmentDoctorAndPayment() throws Exception {
		signIn("13980000002", "pw8b");
		addPatient("李四");
		AMHMainActivity main = main();
		main.findViewById(R.id.collect_remote_lnlayout).performClick();
		Intent toDepts = nextStarted(main);
		assertEquals(AMAdvisory4DepartmentDiseaseActivity.class.getName(), cls(toDepts));
		Activity depts = Robolectric.buildActivity(AMAdvisory4DepartmentDiseaseActivity.class, toDepts).setup().get();
		final ListView lv1 = (ListView) depts.findViewById(R.id.lv1_lstv);
		final ListView lv2 = (ListView) depts.findViewById(R.id.lv2_lstv);
		// The second list is filled after the request returns.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv2.getAdapter() != null;
			}
		});
		// Position 1 of the top list is expected to be the surgery department.
		View surgery = lv1.getAdapter().getView(1, null, lv1);
		assertEquals("外科", ((TextView) surgery.findViewById(R.id.item_name_tv)).getText().toString());
		// Department rows react to their own click, not to an item listener.
		surgery.performClick();
		assertEquals(3, lv2.getAdapter().getCount());
		View bone = lv2.getAdapter().getView(1, null, lv2);
		assertEquals("骨科", ((TextView) bone.findViewById(R.id.item_name_tv)).getText().toString());
		bone.performClick();

		Intent toDoctors = nextStarted(depts);
		// The chosen subdepartment is passed on by its id, as a String.
		assertEquals("202", toDoctors.getStringExtra("lv2_department_id"));
		final Activity doctors = Robolectric.buildActivity(AMDoctorAdvisoryListActivity.class, toDoctors).setup().get();
		final ListView doctorList = (ListView) doctors.findViewById(R.id.doctors_lstv);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return doctorList.getAdapter() != null;
			}
		});
		// The doctor count excludes header and footer rows, and the screen's counter must show the
		// same number.
		int count = doctorList.getAdapter().getCount() - doctorList.getHeaderViewsCount() - doctorList.getFooterViewsCount();
		assertTrue(count > 0);
		assertEquals(String.valueOf(count), ((TextView) doctors.findViewById(R.id.doctors_num_tv)).getText().toString());
		// Position 1 is the first doctor, because a header takes position 0.
		String row = texts(doctorList.getAdapter().getView(1, null, doctorList));
		assertTrue(row, row.contains("主任医师|") && row.contains("骨科|") && row.contains("骨折") && row.contains("60"));
		click(doctorList, 1);

		Intent toPay = nextStarted(doctors);
		assertEquals(AMPaymentActivity.class.getName(), cls(toPay));
		Activity pay = Robolectric.buildActivity(AMPaymentActivity.class, toPay).setup().get();
		View alipay = pay.findViewById(R.id.alipay_lnlayout), unionpay = pay.findViewById(R.id.unionpay_lnlayout);
		alipay.performClick();
		// Each payment option keeps its selected state as a Boolean tag, and selecting one clears
		// the other.
		assertEquals(true, alipay.getTag());
		assertEquals(false, unionpay.getTag());
		unionpay.performClick();
		assertEquals(true, unionpay.getTag());
		assertEquals(false, alipay.getTag());
		pay.findViewById(R.id.go2payment_btn).performClick();

		Intent toStep1 = nextStarted(pay);
		Activity step1 = Robolectric.buildActivity(AMAdvisoryFillInfoStep1Activity.class, toStep1).setup().get();
		step1.findViewById(R.id.rb_no).performClick();
		Intent toStep3 = next(step1, "腰痛一月", "", "是否需要手术");
		// With no chosen, the details are passed on as an empty string, not null.
		assertEquals("", toStep3.getStringExtra("details"));
		Activity step3 = Robolectric.buildActivity(AMAdvisoryFillInfoStep3Activity.class, toStep3).setup().get();
		settle();
		submit(step3);
		// filed as a remote advisory (type 1), not as a pre-consultation (type 2)
		int user = PreferenceHelper.readInt(step3, "amapp_preference", "am_userid");
		// consultList takes the user and the advisory type, so the entry must appear only under
		// type 1.
		assertTrue(get("/api/consultList/" + user + "/1").contains("腰痛一月"));
		assertFalse(get("/api/consultList/" + user + "/2").contains("腰痛一月"));
	}

	@Test
	public void departmentWithoutConsultDoctorsShowsNone() throws Exception {
		// the server answers a department without such doctors with a null list
		Activity doctors = Robolectric.buildActivity(AMDoctorAdvisoryListActivity.class,
				new Intent().putExtra("lv2_department_id", "105")).setup().get();
		final ListView lv = (ListView) doctors.findViewById(R.id.doctors_lstv);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter() != null;
			}
		});
		// A null list shows as zero rows, and the counter shows 0.
		assertEquals(0, lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount());
		assertEquals("0", ((TextView) doctors.findViewById(R.id.doctors_num_tv)).getText().toString());
		// The loading dialog is closed even for an empty answer.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void myAdvisoriesListsSubmittedConsultation() throws Exception {
		signIn("13980000003", "pw8c");
		addPatient("张三");
		AMHMainActivity main = main();
		main.findViewById(R.id.personal).performClick();
		ShadowLooper.idleMainLooper();
		main.findViewById(R.id.my_advisory_layout).performClick();
		ShadowLooper.idleMainLooper();
		final AMMyAdvisoryListFragment list = (AMMyAdvisoryListFragment) content(main);
		final View none = list.getView().findViewById(R.id.none_data_layout);
		final ListView lv = (ListView) list.getView().findViewById(R.id.my_advisory_lstv);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A new user has no advisories, so the empty view shows and the list is hidden.
				return none.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(View.GONE, lv.getVisibility());

		Activity step1 = Robolectric.buildActivity(AMAdvisoryFillInfoStep1Activity.class,
				new Intent().putExtra("before_consult", true)).setup().get();
		Intent toStep3 = next(step1, "咳嗽一周", "有痰，低烧", "用药建议");
		Activity step3 = Robolectric.buildActivity(AMAdvisoryFillInfoStep3Activity.class, toStep3).setup().get();
		settle();
		submit(step3);

		// onRefresh is called directly to reload after the submission.
		list.onRefresh();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(View.GONE, none.getVisibility());
		assertEquals(1, lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount());
		// The row's text starts with the patient's name.
		assertTrue(texts(lv.getAdapter().getView(1, null, lv)).startsWith("张三|"));
		RadioGroup tabs = (RadioGroup) list.getView().findViewById(R.id.advisory_type_gdg);
		// The second tab shows only the other advisory type, so it is empty.
		tabs.getChildAt(1).performClick();
		assertEquals(0, lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount());
		tabs.getChildAt(0).performClick();
		// The first tab is selected again before the row is clicked. Clicking row 1 replaces
		// main's content with the detail page.
		click(lv, 1);
		ShadowLooper.idleMainLooper();

		final AMMyAdvisoryInfoFragment info = (AMMyAdvisoryInfoFragment) content(main);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return texts(info.getView()).contains("咳嗽一周|");
			}
		});
		String shown = texts(info.getView());
		// The detail page shows the details and the help request typed in Step1.
		assertTrue(shown, shown.contains("有痰，低烧|") && shown.contains("用药建议|"));
	}
}
