/*
 * Robolectric tests of the search tab. Typing asks the test server for suggestions, and tapping
 * one or pressing the search key opens AMSearchHospitalDepartmentActivity. From the results a
 * department leads to the doctor list and a doctor's details. Chosen words are kept in hotword.txt
 * in the app's files dir and shown while the field is empty, so tests delete or seed that file
 * before the tab opens.
 */
package com.melrario.amapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melrario.amapp.ui.activity.AMDoctorListActivity;
import com.melrario.amapp.ui.activity.AMDoctorsInfoActivity;
import com.melrario.amapp.ui.activity.AMHMainActivity;
import com.melrario.amapp.ui.activity.AMSearchHospitalDepartmentActivity;
import com.melrario.amapp.ui.fragment.AMHomeFragment;
import com.melrario.amapp.ui.fragment.AMSearchHotWordsFragment;
import com.melrario.ui.widget.XListView;
import com.melrario.utils.FileUtils;

public class SearchTest extends AppHost {

	/**
	 * Set by searchTab; search() takes the started intent from it, so searchTab must run before
	 * search.
	 */
	private AMHMainActivity main;

	/** Opens the main screen's search tab and returns its view. */
	private View searchTab() {
		// Tapping search_rb replaces the content fragment; idling applies that change before it is
		// checked.
		main = Robolectric.buildActivity(AMHMainActivity.class).setup().get();
		main.findViewById(R.id.search_rb).performClick();
		ShadowLooper.idleMainLooper();
		Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.content_with_title_layout);
		assertTrue(f instanceof AMSearchHotWordsFragment);
		return f.getView();
	}

	/** Types the word, waits for the suggestions and returns the list. */
	private static ListView type(View tab, String word, final int rows) throws Exception {
		((EditText) tab.findViewById(R.id.search_words_edt)).setText(word);
		final ListView lv = (ListView) tab.findViewById(R.id.keywords_lstv);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// rows counts suggestions beyond the header and footer: 5 waits for at least five,
				// while -1 accepts any adapter, even one holding only header and footer.
				return lv.getAdapter() != null && lv.getAdapter().getCount() - 2 >= rows;
			}
		});
		return lv;
	}

	private static void tap(ListView lv, int pos) {
		// Position 0 is the header, so position 1 is the first suggestion.
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, lv.getAdapter().getItemId(pos));
	}

	/** Presses the keyboard's search key on the typed word and returns the results screen. */
	private AMSearchHospitalDepartmentActivity search(View tab, String word) throws Exception {
		EditText edt = (EditText) tab.findViewById(R.id.search_words_edt);
		edt.setText(word);
		// The search key starts the results screen for a result, with the word as its keyword
		// extra; the screen is built from that intent and the method waits until its loading
		// dialog is dismissed.
		edt.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Intent i = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(word, i.getStringExtra("keyword"));
		final AMSearchHospitalDepartmentActivity results = Robolectric
				.buildActivity(AMSearchHospitalDepartmentActivity.class, i).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing();
			}
		});
		return results;
	}

	@Test
	public void suggestionsAndHistory() throws Exception {
		// Deleting hotword.txt makes the history start empty.
		File history = new File(RuntimeEnvironment.getApplication().getFilesDir(), "hotword.txt");
		history.delete();
		View tab = searchTab();
		// The bottom tab bar is hidden while the search tab is open.
		assertFalse(main.findViewById(R.id.bottom_tab_fragment).isShown());
		// "明": the four hospitals of 崇明区 first, then the doctors named ...明
		ListView lv = type(tab, "明", 5);
		assertTrue(texts(lv).startsWith("|崇明区人民医院|崇明区中心医院|崇明区中医医院|崇明区第二人民医院|"));
		// Position 5 comes after the four hospitals, so it is the first doctor, whose name ends in
		// 明.
		String doctor = text(lv, 5);
		assertTrue(doctor.endsWith("明"));
		tap(lv, 1);
		Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(AMSearchHospitalDepartmentActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("崇明区人民医院", open.getStringExtra("keyword"));
		// Tapping the doctor and then the same hospital again leaves two history lines: a repeated
		// word is not stored twice.
		tap(lv, 5);
		tap(lv, 1);
		assertEquals(2, FileUtils.getLinesfromfile(history).size());
		// Clearing the field shows the history instead of suggestions: the doctor, then the
		// hospital.
		tab.findViewById(R.id.clear_close_imgv).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("|" + doctor + "|崇明区人民医院|", texts(lv));
		search(tab, "心血管");
		// search_cancel_tv leaves the tab, bringing back the home fragment and the tab bar.
		tab.findViewById(R.id.search_cancel_tv).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_with_title_layout) instanceof AMHomeFragment);
		assertTrue(main.findViewById(R.id.bottom_tab_fragment).isShown());
	}

	@Test
	public void resultsOpenDoctorsByKeyword() throws Exception {
		// 李芳 is doctor 1 (黄浦区人民医院, 心血管内科) and two doctors of other hospitals
		AMSearchHospitalDepartmentActivity results = search(searchTab(), "李芳");
		// The left list holds the hospitals matching 李芳; the right one holds the departments of
		// the first hospital, whose arrow is visible.
		ListView hospitals = (ListView) results.findViewById(R.id.lv1_lstv);
		ListView depts = (ListView) results.findViewById(R.id.lv2_lstv);
		assertEquals(3, hospitals.getAdapter().getCount());
		assertEquals("黄浦区人民医院", text(hospitals, 0));
		assertEquals(View.VISIBLE, hospitals.getChildAt(0).findViewById(R.id.lv1_right_arrow_imgv).getVisibility());
		assertEquals("心血管内科|", texts(depts));
		// getChildAt(0) is the laid-out department row, so its own click handler runs; the doctor
		// list opens with the same keyword.
		depts.getChildAt(0).performClick();
		Intent i = nextStarted(results);
		assertEquals("李芳", i.getStringExtra("keyword"));
		final AMDoctorListActivity list = Robolectric.buildActivity(AMDoctorListActivity.class, i).setup().get();
		final ListView doctors = (ListView) list.findViewById(R.id.doctors_lstv);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return doctors.getAdapter() != null;
			}
		});
		// Once the adapter is set, idling runs the work still queued on the main thread before the
		// header texts are read.
		ShadowLooper.idleMainLooper();
		// In that department only one doctor matches 李芳.
		assertEquals("1", ((TextView) list.findViewById(R.id.doctors_num_tv)).getText().toString());
		assertEquals("心血管内科", ((TextView) list.findViewById(R.id.department_title_name)).getText().toString());
		assertTrue(texts(doctors).contains("李芳"));
		tap(doctors, 1);
		Intent detail = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals(AMDoctorsInfoActivity.class.getName(), detail.getComponent().getClassName());
		// Doctor and hospital ids travel as ints, the department id as a string.
		assertEquals(1, detail.getIntExtra("doctorid", 0));
		assertEquals(1, detail.getIntExtra("hospitalid", 0));
		assertEquals("101", detail.getStringExtra("departmentid"));
		AMDoctorsInfoActivity info = Robolectric.buildActivity(AMDoctorsInfoActivity.class, detail).setup().get();
		assertTrue(texts(info.getWindow().getDecorView()).contains("|李芳|黄浦区人民医院-心血管内科|"));
	}

	@Test
	public void keywordMatchingNothing() throws Exception {
		// Seeds one history line before the tab opens, so the list does not start empty.
		FileUtils.appendContent2file(new File(RuntimeEnvironment.getApplication().getFilesDir(), "hotword.txt"), "1:黄浦区人民医院");
		View tab = searchTab();
		final ListView lv = type(tab, "无此项", -1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A count of 2 is header and footer only: the seeded history row is gone and no
				// suggestion matched.
				return lv.getAdapter().getCount() == 2;
			}
		});
		AMSearchHospitalDepartmentActivity results = search(tab, "无此项");
		// The results screen shows its none text and hides the two lists.
		assertTrue(results.findViewById(R.id.none_hospital_department_tv).isShown());
		assertFalse(results.findViewById(R.id.lv_lnlayout).isShown());
	}

	/**
	 * XListView lists, the suggestions, keep the word in search_word_tv; plain lists keep it in
	 * item_name_tv.
	 */
	private static String text(ListView lv, int row) {
		return ((TextView) lv.getAdapter().getView(row, null, lv).findViewById(lv instanceof XListView
				? R.id.search_word_tv : R.id.item_name_tv)).getText().toString();
	}
}
