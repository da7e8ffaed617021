/*
 * Shows a booked appointment from intent extras and offers a way back to the main screen. onCreate
 * fills every label once. The confirm button sets a result, asks ExtActivityManager to clear
 * activities down to AMHMainActivity, and then shows that activity's bottom tab bar again.
 */
package com.melrario.amapp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.melrario.amapp.R;
import com.melrario.common.AMConstant;
import com.melrario.ui.BaseActivity;
import com.melrario.ui.ExtActivityManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.am_appointment_success)
public class AMAppointmentSuccessActivity extends BaseActivity{

	@ViewInject(R.id.appointment_success_back_tv)
	private TextView backtv;
	
	@ViewInject(R.id.department_name_tv)
	private TextView departmentNametv;
	
	@ViewInject(R.id.doctor_name_tv)
	private TextView doctornameTv;

	@ViewInject(R.id.get_time_tv)
	private TextView timeTv;

	@ViewInject(R.id.get_place_tv)
	private TextView placeTv;

	@ViewInject(R.id.dignose_type_tv)
	private TextView dignosetypeTv;

	@ViewInject(R.id.patient_name_tv)
	private TextView patientnameTv;

	@ViewInject(R.id.pdate_tv)
	private TextView pdatetv;
	
	@ViewInject(R.id.appointment_success_confirm_btn)
	private TextView back2homebtn;
	
	@OnClick({R.id.appointment_success_back_tv,R.id.appointment_success_confirm_btn})
	private void onButtonClick(View view) {
		switch (view.getId()) {
		case R.id.appointment_success_back_tv:
			ExtActivityManager.create().finishActivity(aty);
			break;
		case R.id.appointment_success_confirm_btn:
			Intent intent = new Intent();
			// The result is set before the activities are cleared, because a result only reaches
			// the caller if it is set before this activity finishes.
			intent.putExtra("result", 1);
			setResult(RESULT_OK,intent);
			ExtActivityManager.create().clearOthersActivity(AMHMainActivity.class, RESULT_OK);
			// This runs after the clearing, so the main screen that is left on top has its bottom
			// tabs visible.
			showBottom(true);
			break;
		default:
			break;
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		// A window feature has to be requested before any content is set; ViewUtils.inject on the
		// next line sets the @ContentView layout.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ViewUtils.inject(this);
		String patientname = getIntent().getStringExtra(AMConstant.AM_PATIENT_NAME);
		patientnameTv.setText(patientname);
		String doctorname = getIntent().getStringExtra(AMConstant.AM_DOCTOR_NAME_KEY);
		String pdate = getIntent().getStringExtra(AMConstant.AM_APPOINTMENT_DATE);
		String dignosetype = getIntent().getStringExtra(AMConstant.AM_DIGNOSE_TYPE);
		String time = getIntent().getStringExtra(AMConstant.AM_TAKENUM_TIME);
		String place = getIntent().getStringExtra(AMConstant.AM_TAKENUM_PLACE);
		String departmentstr = getIntent().getStringExtra(AMConstant.AM_DEPARTMENT_NAME_KEY);
		departmentNametv.setText(departmentstr);
		doctornameTv.setText(doctorname);
		pdatetv.setText(pdate);
		// Time and place only replace the layout's text when the extra is non-empty. The other
		// labels are set unconditionally, so a missing extra leaves them blank.
		if(!TextUtils.isEmpty(time)) {
			timeTv.setText(time);
		}
		
		if(!TextUtils.isEmpty(place)) {
			placeTv.setText(place);
		}
				
		dignosetypeTv.setText(dignosetype);
	}
	
	
	/**
	 * Finds the running AMHMainActivity through ExtActivityManager and looks up its
	 * bottom_tab_fragment. The fragment is shown only if it is hidden and hidden only if it is
	 * visible, so calling twice does nothing extra. commitAllowingStateLoss lets the transaction
	 * run even after the main activity has saved its state.
	 */
	private void showBottom(boolean show) {
		AMHMainActivity mainActivity = (AMHMainActivity)ExtActivityManager.create().findActivity(AMHMainActivity.class);
		FragmentManager fm = mainActivity.getSupportFragmentManager();
		Fragment tabfmgt = 
				fm.findFragmentById(R.id.bottom_tab_fragment);
	
		if(tabfmgt != null) {
			if(show) {
				if(tabfmgt.isHidden()) 
					fm.beginTransaction().show(tabfmgt).commitAllowingStateLoss();
			}else {
				if(tabfmgt.isVisible())
					fm.beginTransaction().hide(tabfmgt).commitAllowingStateLoss();
			}
			
		} 
	
	}
}
