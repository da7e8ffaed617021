/*
 * Shows a pull-to-refresh list of fixed sample rows. Tapping a row replaces the
 * content_with_title_layout container with AMMyAcompanyServDetailFragment and adds a back-stack
 * entry, so the detail screen's back control returns here. The adapter inflates each row, injects
 * its views into the adapter's own fields and copies them straight into a ViewHolder. As a
 * KeyboardLayout listener, the fragment hides or shows the fragment in bottom_tab_fragment.
 */
package com.melrario.amapp.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melrario.amapp.R;
import com.melrario.amapp.ui.activity.AMHMainActivity;
import com.melrario.ui.widget.KeyboardLayout;
import com.melrario.ui.widget.XListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

public class AMMyAcompanyListFragment extends Fragment implements KeyboardLayout.onKybdsChangeListener {

	@ViewInject(R.id.my_accompanylist_back_tv) private TextView detailbackTv;
	@ViewInject(R.id.my_accompany_lstv) private XListView accompanylstv;
	
	@ViewInject(R.id.hospital_name_tv) private TextView hospitalnametv;
	@ViewInject(R.id.regist_department_tv) private TextView departmentTv;
	@ViewInject(R.id.patients_name_txt) private TextView patientNameEdt;
	@ViewInject(R.id.idcard_txt) private TextView idcardTxt;
	@ViewInject(R.id.doctor_name_tv) private TextView doctorNameTv;
	@ViewInject(R.id.diseases_tv) private TextView diseasetv;
	@ViewInject(R.id.appointment_date) private TextView datetimeTv;
	@ViewInject(R.id.diagnose_type) private TextView diagnoseTypeTv;
	@ViewInject(R.id.medical_card_no) private TextView medicalcardTv;
	@ViewInject(R.id.mobile_phone_tv) private TextView mobilephoneEdt;

	
	/**
	 * Set in onActivityCreated. The adapter inflates rows with its layout inflater, so no row can
	 * be built before then.
	 */
	private AMHMainActivity parentActivity;
	
	@OnClick(R.id.my_accompanylist_back_tv)
	private void buttonOnclick(View view) {
		// Only the back id is bound, so the default case never runs; popBackStack returns to
		// whatever fragment pushed this list.
		switch (view.getId()) {
		case R.id.my_accompanylist_back_tv:
			{
				FragmentManager fm = this.getFragmentManager();
				fm.popBackStack();
				break;
			}
		default:
			break;
		}
	}
	
	/**
	 * Static so it keeps no reference to the fragment; each inflated row stores one as its tag.
	 */
	private static class ViewHolder {
		TextView patientsTv;
		TextView appointmentTimeTv;
		TextView statustv;
	}
	class MyAccompanyItemAdapter extends BaseAdapter{
		/**
		 * These fields are scratch targets for ViewUtils.inject, and each newly inflated row
		 * overwrites them. That is why getView copies them into a ViewHolder at once: read later,
		 * they would point at the most recently inflated row, not the row being bound.
		 */
		@ViewInject(R.id.patients_tv) private TextView patientsTv;
		@ViewInject(R.id.appointment_time_tv) private TextView appointmentTimeTv;
		@ViewInject(R.id.accompany_status_tv) private TextView statustv;

		// fixed number of sample rows
		@Override
		public int getCount() {
				// Positions therefore run from 0 to 4.
				return 5;
		}

		@Override
		public Object getItem(int position) {
			// There is no data object, so item clicks can rely only on position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// A new row is inflated, injected and fully filled. A recycled row only has its
			// patient text reset, because the time and status texts are the same constant for
			// every position.
			if(convertView == null){
				view= parentActivity.getLayoutInflater().inflate(R.layout.am_my_accompany_item, parent,false);
			 	ViewUtils.inject(this,view);
				ViewHolder holder = new ViewHolder();
				holder.patientsTv = patientsTv;
				holder.appointmentTimeTv = appointmentTimeTv;
				holder.statustv =  statustv;
				
				// The position is appended to a fixed name, so row 3 ends in "3".
				holder.patientsTv.setText("张三"+position);
				holder.appointmentTimeTv.setText("2014-10-01");
				holder.statustv.setText("接受预约");
				view.setTag(holder);
			}else{
				ViewHolder holder = (ViewHolder)view.getTag();
				holder.patientsTv.setText("张三"+position);
			}
				
			return view;
		}
		
	}

	@Override
	public android.view.View onCreateView(android.view.LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable android.os.Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.am_my_accompany_list, container,false);
		ViewUtils.inject(this,view);
		return view;
	};
	

	@Override
	public void onStart() {
		super.onStart();
	}



	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		parentActivity = (AMHMainActivity)this.getActivity();
		// The adapter is created here rather than in onCreateView because getView needs
		// parentActivity, which is assigned just above.
		accompanylstv.setAdapter(new MyAccompanyItemAdapter());
		// Only pull-down refresh is enabled; loading more from the bottom is off.
		accompanylstv.setPullLoadEnable(false);
		accompanylstv.setPullRefreshEnable(true);
		
	}
	
	@OnItemClick(R.id.my_accompany_lstv)
	public void onListItemClick (AdapterView<?> parent, View view, int position, long id) {
		FragmentManager fm = this.getFragmentManager();
		AMMyAcompanyServDetailFragment servdetailfgmt = new AMMyAcompanyServDetailFragment();
		// replace removes this list's view from the container, and addToBackStack(null) lets the
		// detail fragment's popBackStack restore it.
		fm.beginTransaction().replace(R.id.content_with_title_layout, servdetailfgmt).addToBackStack(null).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
    }

	@Override
	public void onKeyBoardStateChange(int state) {
		// Only -3 and -2 change anything; any other state leaves the tab bar as it is.
		switch (state) {
        case -3:
        	this.showBottom(false);
            break;
        case -2:
        	this.showBottom(true);
            break;
        default:
            break;
		}
		
	}
	
	@SuppressWarnings("deprecation")
	private void showBottom(boolean show){
		FragmentManager fm = this.getFragmentManager();
		Fragment tabfmgt = fm.findFragmentById(R.id.bottom_tab_fragment);
		if(tabfmgt != null){
			if(show){
				if(tabfmgt.isHidden()){
					fm.beginTransaction().show(tabfmgt).commitAllowingStateLoss();
				}
			}else{
				if(tabfmgt.isVisible()){
					fm.beginTransaction().hide(tabfmgt).commitAllowingStateLoss();
				}
			}
 		}
	}
	/**
	 * Returns the tab fragment view's height in pixels. It is 0 until that view has been laid out,
	 * and the method assumes both the tab fragment and its view exist.
	 */
	public int getBottomHeight(){
		FragmentManager fm = this.getFragmentManager();
		Fragment tabfmgt = fm.findFragmentById(R.id.bottom_tab_fragment);
		return tabfmgt.getView().getHeight();
	}

}
