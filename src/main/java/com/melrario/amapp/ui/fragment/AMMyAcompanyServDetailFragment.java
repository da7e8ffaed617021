/*
 * Displays one accompany-service record filled with fixed sample values. The layout's title and
 * card label are changed for this screen and its regist_again_btn is hidden.
 * AMMyAcompanyServDetailFragment pushes it with a back-stack entry, and its back control pops that
 * entry. Like the list, it hides or shows the bottom tab fragment when the keyboard state changes.
 */
package com.melrario.amapp.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrario.amapp.R;
import com.melrario.amapp.ui.activity.AMHMainActivity;
import com.melrario.ui.widget.KeyboardLayout;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class AMMyAcompanyServDetailFragment extends Fragment implements KeyboardLayout.onKybdsChangeListener {

	@ViewInject(R.id.my_appointment_detail_back_tv) private TextView detailbackTv;
	@ViewInject(R.id.regist_again_btn) private TextView registAgbtn;
	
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
	@ViewInject(R.id.card_no) private TextView cardNo;
	@ViewInject(R.id.my_title_tv) private TextView titletv;
	
	private AMHMainActivity parentActivity;
	
	@OnClick(R.id.my_appointment_detail_back_tv)
	private void buttonOnclick(View view) {
		switch (view.getId()) {
		case R.id.my_appointment_detail_back_tv:
			{
				FragmentManager fm = this.getFragmentManager();
				fm.popBackStack();
				break;
			}
		default:
			break;
		}
	}

	@Override
	public android.view.View onCreateView(android.view.LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable android.os.Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.am_my_appointment_detail_info, container,false);
		ViewUtils.inject(this,view);
		// Values are set right after inject, because that is the first point at which the fields
		// refer to real views.
		patientNameEdt.setText("李明");
		idcardTxt.setText("77855666633");
		mobilephoneEdt.setText("77855666633");
		hospitalnametv.setText("同济大学附属东方医院");
		departmentTv.setText("乳腺外科");
		doctorNameTv.setText("陈伟");
		diseasetv.setText("高血压");
		datetimeTv.setText("2014-10-20");
		diagnoseTypeTv.setText("接受预约 ");
		medicalcardTv.setText("12345678");
		titletv.setText("我的陪诊");
		cardNo.setText("陪诊卡号:");
		// GONE takes the button out of the layout, so the views around it close up instead of
		// leaving a gap.
		registAgbtn.setVisibility(View.GONE);
		
		return view;
	};



	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cast requires the host to be AMHMainActivity; any other host throws
		// ClassCastException here.
		parentActivity = (AMHMainActivity)this.getActivity();
		
	}

	@Override
	public void onKeyBoardStateChange(int state) {
		// Only -3 and -2 act; any other state leaves the bottom tab as it is.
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
	 * Returns 0 until the tab view has been laid out, and assumes the tab fragment and its view
	 * both exist.
	 */
	public int getBottomHeight(){
		FragmentManager fm = this.getFragmentManager();
		Fragment tabfmgt = fm.findFragmentById(R.id.bottom_tab_fragment);
		return tabfmgt.getView().getHeight();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every request code falls to default, so results reach only the superclass call above.
		switch (requestCode) {
		default:
			break;
		}
	}

}
