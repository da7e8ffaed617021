/*
 * Shows accompany-service details, with a back action and a confirm action. Confirming shows a
 * success toast and opens the success screen for a result.
 */
package com.melrario.amapp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.melrario.amapp.R;
import com.melrario.common.AMConstant;
import com.melrario.ui.BaseActivity;
import com.melrario.ui.ExtActivityManager;
import com.melrario.ui.MsgDialogTip;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.am_accompany_attending_aty)
public class AMAccompanyServiceDetailActivity extends BaseActivity{
	@OnClick({R.id.accompany_detailinfo_back_tv,R.id.btn_acc_confirm_imgv})
	void buttonclick(View v){
		int viewid = v.getId();
		switch(viewid){
		case R.id.accompany_detailinfo_back_tv:
			ExtActivityManager mExtActivityManager = ExtActivityManager.create();
			mExtActivityManager.finishActivity(aty);
			break;
		case R.id.btn_acc_confirm_imgv:
			// The success message appears at once, before any server call; no booking request is
			// sent from this screen.
			MsgDialogTip.showShort(this, "预约成功!");
			Intent intent = new Intent(this, AMAppointAccompanySuccessActivity.class);
			// The AM_INTENT_APPOINTMENT_SUCCESS request code lets a result from the success screen
			// be matched to this call.
			startActivityForResult(intent, AMConstant.AM_INTENT_APPOINTMENT_SUCCESS);
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ViewUtils.inject(this);
	}
	
}
