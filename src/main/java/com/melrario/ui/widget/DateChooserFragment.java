/*
 * A dialog fragment with three cyclic wheel pickers and confirm/cancel buttons. One static
 * instance is shared, and each getInstance call replaces its callback. onCreateView inflates the
 * layout and sets up the wheels through initView. onStart then reads "separ_char" and "datestr"
 * from the arguments bundle, which must be set before the dialog starts, fills the wheels and
 * selects starting items in setOriTime. Confirm hands callTv and the text of dateTv to the
 * callback and closes the dialog.
 */
package com.melrario.ui.widget;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.melrario.amapp.R;
import com.melrario.ui.widget.wheel.ArrayWheelAdapter;
import com.melrario.ui.widget.wheel.OnWheelChangedListener;
import com.melrario.ui.widget.wheel.WheelView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class DateChooserFragment extends DialogFragment implements
		View.OnClickListener {
	/**
	 * Shared by both getInstance overloads, so every caller gets the same fragment and the last
	 * callback passed wins.
	 */
	private static DateChooserFragment datechoosefgmt;
	private TextView dateTv;
	private Button confirmbtn;
	private Button cancelbtn;
	private WheelView yearWV = null;
	private WheelView monthWV = null;
	private WheelView dayWV = null;
	private TextView callTv;
	/**
	 * Number of rows each wheel shows at once.
	 */
	private final int showitem = 0x05;
	private ConfrimCallback callback;
	String yearArrayString[] = null;
	String dayArrayString[] = null;
	String monthArrayString[] = null;
	String hourArrayString[] = null;
	String minuteArrayString[] = null;
	/**
	 * Replaced in onStart by the "separ_char" argument; Bundle.getChar yields (char)0 when that
	 * key is absent.
	 */
	private char separ_char = '-';

	public interface ConfrimCallback {

		public void doOnback(TextView Tv, String datestr);
	}

	public static DateChooserFragment getInstance(ConfrimCallback cb) {
		if (datechoosefgmt == null) {
			datechoosefgmt = new DateChooserFragment();
		}
		datechoosefgmt.callback = cb;
		return datechoosefgmt;
	}

	/**
	 * Returns the same shared instance and replaces its callback; the starting date is read later
	 * from the "datestr" argument.
	 */
	public static DateChooserFragment getInstance(ConfrimCallback cb,
			String datestr) {
		if (datechoosefgmt == null) {
			datechoosefgmt = new DateChooserFragment();
		}
		datechoosefgmt.callback = cb;
		return datechoosefgmt;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.calc_date_picker, container,
				false);
		initView(view);
		getDialog().setTitle("选择医院");
		confirmbtn = (Button) view.findViewById(R.id.confirm_btn);
		cancelbtn = (Button) view.findViewById(R.id.cancel_btn);
		dateTv = (TextView) view.findViewById(R.id.date_tv);
		confirmbtn.setOnClickListener(this);
		cancelbtn.setOnClickListener(this);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// getArguments must not be null here, or this throws NullPointerException.
		separ_char = getArguments().getChar("separ_char");
		yearArrayString = getYEARArray(1900, 115);
		monthArrayString = getCityArray();
		hourArrayString = getHMArray(24);
		minuteArrayString = getHMArray(60);
		yearWV.setAdapter(new ArrayWheelAdapter<String>(yearArrayString));
		monthWV.setAdapter(new ArrayWheelAdapter<String>(monthArrayString));
		int color = getResources().getColor(R.color.wheel_view_current_color);
		yearWV.setCurrentColorvalue(color);
		monthWV.setCurrentColorvalue(color);
		dayWV.setCurrentColorvalue(color);
		yearWV.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
			}
		});
		monthWV.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
			}
		});
		dayWV.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
			}
		});
		// Must run after the adapters and arrays above are set, because it looks up item indexes
		// in those arrays.
		setOriTime();
	}

	public String[] getYEARArray(int num, int max) {
		return new String[] { "不限", "一级医院", "二级医院", "二级甲等", "二级乙等",
			"三级医院", "三级甲等" };
	}

	void initView(View view) {
		yearWV = (WheelView) view.findViewById(R.id.time_year);
		monthWV = (WheelView) view.findViewById(R.id.time_month);
		dayWV = (WheelView) view.findViewById(R.id.time_day);
		yearWV.setVisibleItems(showitem);
		monthWV.setVisibleItems(showitem);
		dayWV.setVisibleItems(showitem);
		yearWV.setLabel("");
		monthWV.setLabel("");
		dayWV.setLabel("");
		// Cyclic wheels wrap from the last item back to the first.
		yearWV.setCyclic(true);
		monthWV.setCyclic(true);
		dayWV.setCyclic(true);
	}

	void initView() {
		initView(getView());
	}

	/**
	 * datestr is split on separ_char. Fields that are absent fall back to today's values. Calendar
	 * MONTH is zero-based, hence + 1.
	 */
	void setOriTime() {
		int year;
		int month;
		int day;
		GregorianCalendar gc = new GregorianCalendar();
		String datestr = getArguments().getString("datestr");
		// For "2015-3" with '-', this gives len 2, year 2015, month 3, and the day comes from
		// today.
		String[] dateArray = datestr.split(String.valueOf(separ_char));
		int len = dateArray.length;
		boolean hasyear = false;
		if (TextUtils.isDigitsOnly(dateArray[0]) && dateArray[0].length() > 0) {
			hasyear = true;
		}
		if (len < 2 && !hasyear) {
			year = gc.get(Calendar.YEAR);
		} else {
			year = Integer.parseInt(dateArray[0]);
		}
		if (len < 2) {
			month = gc.get(Calendar.MONTH) + 1;
		} else {
			month = Integer.parseInt(dateArray[1]);
		}
		day = gc.get(Calendar.DAY_OF_MONTH);
		yearWV.setCurrentItem(getNumData(
				String.valueOf(year), yearArrayString));
		monthWV.setCurrentItem(getNumData(
				(month < 10 ? "0" : "") + month, monthArrayString));
		// The day list follows the chosen year and month; for 2015 and 3 it is "01" to "31".
		dayArrayString = getDayArray(getDay(year, month));
		dayWV.setAdapter(new ArrayWheelAdapter<String>(dayArrayString));
		// A third field is used as given, so "5" does not match "05" and selects index 0.
		dayWV.setCurrentItem(getNumData(
				len < 3 ? (day < 10 ? "0" : "") + day : dateArray[2],
				dayArrayString));
	}

	/**
	 * A month outside 1 to 12 gives 30. For example, 1900 is not a leap year, so February gives
	 * 28, while 2000 gives 29.
	 */
	public int getDay(int year, int month) {
		int day = 30;
		// Gregorian leap year
		boolean leapYear = (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
		switch (month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			day = 31;
			break;
		case 2:
			if (leapYear)
				day = 29;
			else
				day = 28;
			break;
		default:
			day = 30;
			break;
		}
		return day;
	}

	/**
	 * Linear search that returns the index of the first equal item, or 0 when there is no match or
	 * the array is empty.
	 */
	int getNumData(String s, String Array[]) {
		int num = 0;
		for (int i = 0; i < Array.length; i++)
			if (s.equals(Array[i])) {
				num = i;
				break;
			}

		return num;
	}

	public String[] getDayArray(int day) {
		String dayArr[] = new String[day];
		for (int i = 0; i < day; i++) {
			// Pads only i < 9, so day 9 becomes "09" and day 10 becomes "10".
			dayArr[i] = (i < 9 ? "0" : "");
			dayArr[i] = dayArr[i] + (i + 1);
		}

		return dayArr;
	}

	/**
	 * Labels run from 0 to count - 1 with no padding, e.g. 24 gives "0" to "23".
	 */
	public String[] getHMArray(int count) {
		String labels[] = new String[count];
		for (int i = 0; i < count; i++) {
			labels[i] = String.valueOf(i);
		}
		return labels;
	}

	void showDate(char separation) {
		int year = Integer.parseInt(yearArrayString[yearWV.getCurrentItem()]);
		// Subtracts 1 because Calendar.MONTH is zero-based.
		int month = Integer
				.parseInt(monthArrayString[monthWV.getCurrentItem()]) - 1;
		int day = Integer.parseInt(dayArrayString[dayWV.getCurrentItem()]);
		// Uses the three-argument getDateStr, whose pattern holds only the year.
		dateTv.setText(getDateStr(year, month, day));
	}

	/**
	 * The pattern is "yyyy", then the separator, then "MM". Year 2015 with month index 2 and '-'
	 * gives "2015-03". The calendar keeps today's day-of-month, so on the 31st, month index 1
	 * rolls over leniently to March.
	 */
	private String getDateStr(int year, int month, int days, char separation) {
		GregorianCalendar gc = new GregorianCalendar();
		gc.set(Calendar.YEAR, year);
		gc.set(Calendar.MONTH, month);
		StringBuilder sb = new StringBuilder();
		sb.append("yyyy").append(separation).append("MM");
		SimpleDateFormat sdf = new SimpleDateFormat(sb.toString());
		return sdf.format(gc.getTime());
	}

	private String getDateStr(int year, int month, int days) {
		GregorianCalendar gc = new GregorianCalendar();
		gc.set(Calendar.YEAR, year);
		gc.set(Calendar.MONTH, month);
		StringBuilder sb = new StringBuilder();
		sb.append("yyyy");
		SimpleDateFormat sdf = new SimpleDateFormat(sb.toString());
		return sdf.format(gc.getTime());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm_btn:
			// callTv stays null unless setCallTv was called first.
			callback.doOnback(callTv, dateTv.getText().toString());
			dismiss();
			break;
		case R.id.cancel_btn:
			dismiss();
			break;
		}
	}

	public void setCallTv(TextView callTv) {
		this.callTv = callTv;
	}

	public String[] getCityArray() {
	
		return null;
	}
}
