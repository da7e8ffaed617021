/*
 * Shows three wheel pickers for filtering hospitals: level from the hospital_lv array, area from
 * area_in_shanghai, and a points option with three fixed choices. onCreate binds the views and
 * sets each wheel's visible rows and cyclic mode. onStart gives each wheel its adapter, highlight
 * colour and starting item. One shared listener writes the selected text of whichever wheel
 * changed into that wheel's TextView.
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
 * 选择医院
 */

@ContentView(R.layout.am_select_hospital)
public class AMSelectHospitalActivity extends BaseActivity {
	@ViewInject(R.id.area_wheelv)
	private WheelView areawv;
	@ViewInject(R.id.hospital_level_wheelv)
	private WheelView hospitalwv;
	@ViewInject(R.id.points_wheelv)
	private WheelView scorewv;

	@ViewInject(R.id.hospital_lv_tv)
	private TextView lvtv;
	@ViewInject(R.id.hospital_area_tv)
	private TextView areatv;
	@ViewInject(R.id.hospital_points_tv)
	private TextView pointtv;

	private int showitem = 5;

	String[] hopitallevs;
	String[] areas;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		hopitallevs = getResources().getStringArray(R.array.hospital_lv);
		areas = getResources().getStringArray(R.array.area_in_shanghai);

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ViewUtils.inject(this);
		hospitalwv.setVisibleItems(showitem);
		areawv.setVisibleItems(showitem);
		scorewv.setVisibleItems(showitem);

		hospitalwv.setCyclic(false);
		// Only the area wheel wraps around, so its reported positions can run past the item count.
		areawv.setCyclic(true);
		scorewv.setCyclic(false);
	}

	@Override
	protected void onStart() {
		super.onStart();
		WheelAdapter adapter1 = new ArrayWheelAdapter<String>(hopitallevs);
		hospitalwv.setAdapter(adapter1);

		WheelAdapter adapter2 = new ArrayWheelAdapter<String>(areas);
		areawv.setAdapter(adapter2);

		// The order of these three choices fixes what each index on the points wheel means.
		WheelAdapter adapter3 = new ArrayWheelAdapter<String>(new String[] {
				"不限", "需要积分", "无需积分" });
		scorewv.setAdapter(adapter3);

		int color = getResources().getColor(R.color.wheel_view_current_color);
		hospitalwv.setCurrentColorvalue(color);
		areawv.setCurrentColorvalue(color);
		scorewv.setCurrentColorvalue(color);

		// Each wheel starts on its third item; for the points wheel that is "无需积分".
		hospitalwv.setCurrentItem(2);
		areawv.setCurrentItem(2);
		scorewv.setCurrentItem(2);

		// The text views are filled only by this listener; onStart sets positions but no text.
		hospitalwv.addChangingListener(wheelListener);
		areawv.addChangingListener(wheelListener);
		scorewv.addChangingListener(wheelListener);
	}

	private OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// The wheels are told apart by view id, so each id must be unique in the layout.
			int viewid = wheel.getId();
			WheelAdapter adapter1 = hospitalwv.getAdapter();
			WheelAdapter adapter2 = areawv.getAdapter();
			WheelAdapter adapter3 = scorewv.getAdapter();

			int count = 0;
			String s = "";
			switch (viewid) {
			case R.id.hospital_level_wheelv: {
				count = adapter1.getItemsCount();
				// newValue % count maps a position into the adapter's range; for example, on the
				// points wheel, count 3 and newValue 5 give index 2.
				s = adapter1.getItem(newValue % count);
				lvtv.setText(s);
				break;
			}
			case R.id.area_wheelv: {
				count = adapter2.getItemsCount();
				// The modulo matters most here because the area wheel is cyclic.
				s = adapter2.getItem(newValue % count);
				areatv.setText(s);
				break;
			}
			case R.id.points_wheelv: {
				count = adapter3.getItemsCount();
				s = adapter3.getItem(newValue % count);
				pointtv.setText(s);
				break;
			}
			default:
				break;
			}

		}
	};
}
