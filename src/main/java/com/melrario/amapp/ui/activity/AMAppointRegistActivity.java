/*
 * Lets the user pick a hospital and then a department, and then opens the doctor list for that
 * pair. Each picker is a fragment that replaces the whole content view and is pushed on the back
 * stack. The pickers report back through selectlistItem and onDepartmentItemSelected, which update
 * the two labels. The hospital id is kept in preferences, and the department fragment's arguments
 * and the doctor-list intent both read it from there. Choosing a hospital resets the department
 * label, so a department must be picked again after every hospital choice.
 */
package com.melrario.amapp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrario.amapp.R;
import com.melrario.amapp.ui.fragment.AMHospitalDepartmentFragment;
import com.melrario.amapp.ui.fragment.AMHospitalListFragment;
import com.melrario.common.AMConstant;
import com.melrario.ui.BaseActivity;
import com.melrario.ui.ExtActivityManager;
import com.melrario.ui.MsgDialogTip;
import com.melrario.utils.PreferenceHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

@ContentView(R.layout.am_appoint_regist_layout)
public class AMAppointRegistActivity extends BaseActivity implements
		AMHospitalListFragment.SelectedItemCallback,
		com.melrario.amapp.ui.fragment.AMHospitalDepartmentFragment.DepartmentItemCallback{

	@ViewInject(R.id.appoint_back_tv)
	private TextView backtv;
	@ViewInject(R.id.choose_hospital_fmlayout)
	private LinearLayout hospitalfmlayout;
	@ViewInject(R.id.choose_department_fmlayout)
	private LinearLayout departmentfmlayout;
	@ViewInject(R.id.selected_hospital_tv)
	private TextView sHospitaltv;
	@ViewInject(R.id.selected_department_tv)
	private TextView sDepartmenttv;
	@ViewInject(R.id.guahao_tv)
	private TextView registerNotv;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	
	private String hosptialstr = "";
	private String departmentstr = "";
	
	
	/**
	 * Both label texts are read once, before the switch, and every branch uses these snapshots
	 * rather than reading the views again.
	 */
	@OnClick({ R.id.appoint_back_tv,R.id.choose_hospital_fmlayout,R.id.choose_department_fmlayout,R.id.guahao_tv})
	public void loginOnClick(View v) {
		CharSequence hospitaltxt = sHospitaltv.getText();
		CharSequence departtmenttxt = sDepartmenttv.getText();
		switch (v.getId()) {
		case R.id.appoint_back_tv:
			ExtActivityManager.create().finishActivity();
			break;
		case R.id.choose_hospital_fmlayout:
			Bundle bundle = new Bundle();
			AMHospitalListFragment hospitallstfgmt = new AMHospitalListFragment();
			hospitallstfgmt.setItemCallback(this);
			hospitallstfgmt.setArguments(bundle);
			// Replacing android.R.id.content covers this whole screen, and addToBackStack lets the
			// back key pop the picker and return here with the labels unchanged.
			getSupportFragmentManager().beginTransaction().replace(android.R.id.content, hospitallstfgmt).addToBackStack(null).commit();
			break;
		case R.id.choose_department_fmlayout:
			AMHospitalDepartmentFragment departmentfgmt = new AMHospitalDepartmentFragment();
			departmentfgmt.setDepartmentCallback(this);
			// A hospital counts as not chosen while its label text still equals the label's hint;
			// then only a tip is shown and no fragment is opened.
			boolean nochoose = hospitaltxt.equals(sHospitaltv.getHint());
			if(nochoose) {
				MsgDialogTip.showShort(aty, R.string.choose_hospital_please);
			} else {
			bundle = new Bundle();
					// This is the id that selectlistItem stored when a hospital row was tapped; it
					// travels with the hospital name as fragment arguments.
					int hospitalid = PreferenceHelper.readInt(aty, AMConstant.AM_SETTING_FILE, AMConstant.AM_HOSPITAL_ID_KEY);
					bundle.putString(AMConstant.AM_HOSPITAL_NAME_KEY,hospitaltxt.toString());
					bundle.putInt(AMConstant.AM_HOSPITAL_ID_KEY,hospitalid);
					departmentfgmt.setArguments(bundle);
					getSupportFragmentManager().beginTransaction().replace(android.R.id.content, departmentfgmt).addToBackStack(null).commit();
			}
			break;
		case R.id.guahao_tv:
			// There are three cases: with no hospital chosen only a tip is shown; with a hospital
			// but no department the department picker opens, exactly as in the case above; with
			// both chosen the doctor list starts.
			if(hospitaltxt.equals(sHospitaltv.getHint())) {
				MsgDialogTip.showShort(aty, R.string.choose_hospital_please);
			} else if (departtmenttxt.equals(sDepartmenttv.getHint())) {
				departmentfgmt = new AMHospitalDepartmentFragment();
					departmentfgmt.setDepartmentCallback(this);
					bundle = new Bundle();
					bundle.putString(AMConstant.AM_HOSPITAL_NAME_KEY,hospitaltxt.toString());
					int hospitalid = PreferenceHelper.readInt(aty, AMConstant.AM_SETTING_FILE, AMConstant.AM_HOSPITAL_ID_KEY);
					bundle.putInt(AMConstant.AM_HOSPITAL_ID_KEY,hospitalid);
					departmentfgmt.setArguments(bundle);
					getSupportFragmentManager().beginTransaction().replace(android.R.id.content, departmentfgmt).addToBackStack(null).commit();
			} else {
				int hospitalid = PreferenceHelper.readInt(aty, AMConstant.AM_SETTING_FILE, AMConstant.AM_HOSPITAL_ID_KEY);
				// The level-two department id is only read from preferences here; this class never
				// writes it, and onDepartmentItemSelected only changes the label.
				String departmentid = PreferenceHelper.readString(aty, AMConstant.AM_SETTING_FILE, AMConstant.AM_LV2_DEPARTMENT_ID_KEY);
				Intent intent = new Intent();
				intent.putExtra(AMConstant.AM_HOSPITAL_ID_KEY, hospitalid);
				intent.putExtra(AMConstant.AM_LV2_DEPARTMENT_ID_KEY, departmentid);
				intent.putExtra(AMConstant.AM_DEPARTMENT_NAME_KEY,  departtmenttxt.toString());
				intent.setClass(aty, AMDoctorListActivity.class);
				// The doctor list is started for a result under the request code
				// AM_INTENT_APPOINTMENT_MAIN.
				startActivityForResult(intent, AMConstant.AM_INTENT_APPOINTMENT_MAIN);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_image)
		.showImageForEmptyUri(R.drawable.ic_empty)
		.showImageOnFail(R.drawable.ic_stub).cacheInMemory(true)
		.cacheOnDisk(true).considerExifParams(true)
		.displayer(new RoundedBitmapDisplayer(20))
		.build();
		
		// Both labels start with the "please choose" prompt strings, and the same strings are kept
		// in the two string fields that mirror the labels.
		hosptialstr = getString(R.string.choose_hospital_please);
		departmentstr = getString(R.string.choose_department_please);
		sHospitaltv.setText(hosptialstr);
		sDepartmenttv.setText(departmentstr);
	}

	@Override
	public void selectlistItem(View v,int id) {
		if (v instanceof TextView) {
			TextView hospitaltv = (TextView)v;
			if(hospitaltv != null) {
				hosptialstr = hospitaltv.getText().toString();
				// The department is reset to its prompt, so a department chosen for an earlier
				// hospital does not carry over to the new one.
				departmentstr = getString(R.string.choose_department_please);
				sHospitaltv.setText(hosptialstr);
				sDepartmenttv.setText(departmentstr);
				PreferenceHelper.write(aty, AMConstant.AM_SETTING_FILE, AMConstant.AM_HOSPITAL_ID_KEY, id);
			}
			
		}
	}

	/**
	 * Returns true while the mirrored department text still equals the department label's hint.
	 */
	public boolean isNotChooseDept() {
		return departmentstr.equals(sDepartmenttv.getHint().toString());
	}

	@Override
	public void onDepartmentItemSelected(View view, int position,
			String text) {
		// Only the label and its mirror string change; the position argument is not used.
		departmentstr = text;
		sDepartmenttv.setText(text);
	}

	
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
