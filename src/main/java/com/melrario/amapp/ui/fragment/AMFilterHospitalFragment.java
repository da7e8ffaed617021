/*
 * Lets the user pick a hospital level, an area and a points requirement on three wheel pickers,
 * copies each wheel's current entry into the text view beside it, and then opens a hospital list.
 * The level and area wheels read string-array resources loaded in onCreateView. onStart gives all
 * three wheels their adapters, a highlight color, a starting entry and the shared change listener.
 * The confirm button swaps a new AMHospitalListFragment with a selection callback into the shared
 * content container, while back and cancel pop the back stack.
 */
package com.melrario.amapp.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrario.amapp.R;
import com.melrario.ui.widget.wheel.ArrayWheelAdapter;
import com.melrario.ui.widget.wheel.OnWheelChangedListener;
import com.melrario.ui.widget.wheel.WheelAdapter;
import com.melrario.ui.widget.wheel.WheelView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class AMFilterHospitalFragment extends Fragment{
	 private FragmentActivity parentActivity;
	 /**
	  * Number of rows shown at once; onCreateView applies it to the level and area wheels only.
	  */
	 private final int MAX_SHOW_ITEM=5;
	 /**
	  * Doubled in onStart, so every wheel starts on index 2, its third entry.
	  */
	 private final int DEFAULT_INDEX=1;
	 
	 @ViewInject(R.id.appoint_back_tv)
	 private TextView backtv;
	 
	 @ViewInject(R.id.confirm_btn)
	 private TextView confirmbtn;
	 
	 @ViewInject(R.id.cancel_btn)
	 private TextView cancelbtn;
	 
	 @ViewInject(R.id.hospital_lv_tv)
	 private TextView lvtv;
	 @ViewInject(R.id.hospital_area_tv)
	 private TextView areatv;
	 @ViewInject(R.id.hospital_points_tv)
	 private TextView pointtv;
	 
	 @ViewInject(R.id.hospital_level_wheelv)
	 private WheelView hospitalwv;
	 @ViewInject(R.id.area_wheelv)
	 private WheelView areawv;
	 @ViewInject(R.id.points_wheelv)
	 private WheelView scorewv;
	 
	 // Shows the value selected on a wheel in the text view that belongs to it
	 private OnWheelChangedListener wheelListener=new OnWheelChangedListener() {
		
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// One listener serves all three wheels, so the wheel's view id picks which adapter and
			// text view are used.
			int viewid=wheel.getId();
			WheelAdapter hospitalAdapter = hospitalwv.getAdapter();
			WheelAdapter areaAdapter = areawv.getAdapter();
			WheelAdapter scoreAdapter = scorewv.getAdapter();
			
			switch (viewid) {
			case R.id.hospital_level_wheelv:
				int count = hospitalAdapter.getItemsCount();
				// The modulo keeps the index inside the adapter; with three entries, a value of 4
				// maps to entry 1. An adapter with no entries would make this divide by zero.
				String value = hospitalAdapter.getItem(newValue % count);
				lvtv.setText(value);
				break;
			case R.id.area_wheelv:
				count = areaAdapter.getItemsCount();
				value = areaAdapter.getItem(newValue % count);
				areatv.setText(value);
				break;
			case R.id.points_wheelv:
				count = scoreAdapter.getItemsCount();
				value = scoreAdapter.getItem(newValue % count);
				pointtv.setText(value);
			default:
				break;
			}
			
			
		}
	};
	 
	 String[] hopitallevs;
	 String[] areas;
	 
	 
	 
	 @OnClick({ R.id.select_hospital_back_tv, R.id.confirm_btn, R.id.cancel_btn })
	 public void onButtonClick(View v){
		 FragmentManager fm=parentActivity.getSupportFragmentManager();
		 
		 switch(v.getId()){
		 case R.id.select_hospital_back_tv:
			 fm.popBackStack();
			 break;
		 case R.id.confirm_btn:
			 // Found by the tag AMHomeFragment uses when it adds this fragment, the simple class
			 // name. The fragment that opened this one as its target (AMAppointRegistFragment_First)
			 // comes first; with neither, null is passed on as the callback.
			 AMAppointRegistFragment itemCallback=(AMAppointRegistFragment)
					fm.findFragmentByTag(AMAppointRegistFragment.class.getSimpleName());
			 
			 AMHospitalListFragment fgmt=new AMHospitalListFragment();
			 // A target fragment is cast to the callback interface, so it must implement
			 // AMHospitalListFragment.SelectedItemCallback or this throws ClassCastException.
			 fgmt.setItemCallback(getTargetFragment() != null ? (AMHospitalListFragment.SelectedItemCallback) getTargetFragment() : itemCallback);
			 FragmentTransaction ft=fm.beginTransaction();
			 ft.replace(R.id.content_with_title_layout, fgmt);
			 // On the back stack, so pressing back returns to this filter screen.
			 ft.addToBackStack(null).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
			 break;
		 case R.id.cancel_btn:
			 fm.popBackStack();
			 break;
		 }
		
	 }
	 
	 
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Read here and wrapped into adapters in onStart, so onCreateView must run first.
		hopitallevs=getResources().getStringArray(R.array.hospital_lv);
		areas=getResources().getStringArray(R.array.area_in_shanghai);
		
		View view=inflater.inflate(R.layout.am_select_hospital, container, false);
		ViewUtils.inject(this, view);
		
		hospitalwv.setVisibleItems(MAX_SHOW_ITEM);
		areawv.setVisibleItems(MAX_SHOW_ITEM);
		// The points wheel keeps the widget's own visible-row and cyclic settings.
		hospitalwv.setCyclic(false);
		areawv.setCyclic(false);
		
		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		WheelAdapter hospitalAdapter=new ArrayWheelAdapter<String>(hopitallevs);
		hospitalwv.setAdapter(hospitalAdapter);
		
		WheelAdapter areaAdapter=new ArrayWheelAdapter<String>(areas);
		areawv.setAdapter(areaAdapter);
		
		WheelAdapter scoreAdapter=new ArrayWheelAdapter<String>(new String[]{"不限","需要积分","无需积分"});
		scorewv.setAdapter(scoreAdapter);
		
		int color=getResources().getColor(R.color.wheel_view_current_color);
		hospitalwv.setCurrentColorvalue(color);
		areawv.setCurrentColorvalue(color);
		scorewv.setCurrentColorvalue(color);
		
		// The listeners are added only after these calls, so wheelListener does not copy the
		// starting selections into the text views.
		hospitalwv.setCurrentItem(DEFAULT_INDEX*2);
		areawv.setCurrentItem(DEFAULT_INDEX*2);
		scorewv.setCurrentItem(DEFAULT_INDEX*2);
		
		hospitalwv.addChangingListener(wheelListener);
		areawv.addChangingListener(wheelListener);
		scorewv.addChangingListener(wheelListener);
	}
	
	 
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Cached for onButtonClick, which reads the fragment manager from it.
		parentActivity=getActivity();
	}

	
}
