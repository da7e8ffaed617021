/*
 * Shows two linked wheel pickers: the first picks a category from the hospital_department_lv1
 * string array, the second a department from the matching row of subjectArray. Changing the first
 * wheel swaps the second wheel's items for that row and resets it to DEFAULT_INDEX. Each change
 * writes the chosen text into the matching TextView. One listener serves both wheels and tells
 * them apart by view id.
 */
package com.melrario.amapp.ui.activity;

import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.melrario.amapp.R;
import com.melrario.ui.BaseActivity;
import com.melrario.ui.widget.wheel.ArrayWheelAdapter;
import com.melrario.ui.widget.wheel.OnWheelChangedListener;
import com.melrario.ui.widget.wheel.WheelAdapter;
import com.melrario.ui.widget.wheel.WheelView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 选择科室
 */

@ContentView(R.layout.am_select_department)
public class AMSelectDepartmentsActivity extends BaseActivity {
	@ViewInject(R.id.area_wheelv)
	private WheelView areawv;
	@ViewInject(R.id.hospital_level_wheelv)
	private WheelView hospitalwv;
	@ViewInject(R.id.hospital_lv_tv)
	private TextView lvtv;
	@ViewInject(R.id.hospital_area_tv)
	private TextView areatv;

	private int showitem = 3;

	String[] hopitallevs;
	String[] areas;

	/**
	 * The department wheel's position after a category change; every row of subjectArray has at
	 * least two entries, so index 1 exists.
	 */
	private final int DEFAULT_INDEX = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		hopitallevs = getResources().getStringArray(R.array.hospital_department_lv1);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ViewUtils.inject(this);
		hospitalwv.setVisibleItems(showitem);
		areawv.setVisibleItems(showitem);
		hospitalwv.setCyclic(false);
		areawv.setCyclic(false);
	}

	/**
	 * Row i holds the departments for item i of the first wheel, so that wheel must not have more
	 * than four items, or subjectArray[index] throws.
	 */
	final String[][] subjectArray = new String[][] {
			new String[] { "心内科", "肾内科", "呼吸内科", "神经内科" },
			new String[] { "泌尿外科", "血管外科", "神经外科", "胸外科" },
			new String[] { "儿内科", "儿外科", "新生儿科", "小儿神经内科", "小儿神经外科",
					"小儿传染科", "小儿血液科", "小儿内分泌科", "小儿骨科" },
			new String[] { "妇科", "产科", "计划生育科", "妇产科" } };

	@Override
	protected void onStart() {
		super.onStart();
		WheelAdapter adapter1 = new ArrayWheelAdapter<String>(hopitallevs);
		hospitalwv.setAdapter(adapter1);
		// Starting the first wheel at item 2 and loading row 2 into the second keeps both wheels
		// consistent before any change.
		hospitalwv.setCurrentItem(2);

		WheelAdapter adapter2 = new ArrayWheelAdapter<String>(subjectArray[2]);
		areawv.setAdapter(adapter2);

		int color = getResources().getColor(R.color.wheel_view_current_color);
		hospitalwv.setCurrentColorvalue(color);
		areawv.setCurrentColorvalue(color);
		areawv.setCurrentItem(1);

		// The text views are filled only by this listener; onStart sets positions but no text.
		hospitalwv.addChangingListener(wheelListener);
		areawv.addChangingListener(wheelListener);
	}

	private OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			int viewid = wheel.getId();
			WheelAdapter adapter1 = hospitalwv.getAdapter();
			WheelAdapter adapter2 = areawv.getAdapter();
			int count = 0;
			String s = "";
			switch (viewid) {
			case R.id.hospital_level_wheelv: {
				count = adapter1.getItemsCount();
				// For example, with 4 items, newValue 6 gives index 2.
				int index = newValue % count;
				s = adapter1.getItem(index);
				lvtv.setText(s);
				String[] subjects = subjectArray[index];
				adapter2 = new ArrayWheelAdapter<String>(subjects);
				areawv.setAdapter(adapter2);
				areawv.setCurrentItem(DEFAULT_INDEX);

				count = adapter2.getItemsCount();
				// Read back after setCurrentItem, so the label shows the reset department.
				s = adapter2.getItem(areawv.getCurrentItem());
				areatv.setText(s);
				break;
			}
			case R.id.area_wheelv: {
				count = adapter2.getItemsCount();
				// adapter2 was read at the top of the listener, so this uses whichever row the
				// first wheel last loaded.
				s = adapter2.getItem(newValue % count);
				areatv.setText(s);
				break;
			}
			default:
				break;
			}

		}
	};
}
