/*
 * Shows the accompany appointment detail layout, with a back label and a confirm button. Back
 * removes this fragment and pops the back stack; confirm shows a short tip and starts the success
 * activity for a result. While this view exists the host window resizes for the soft keyboard, and
 * onDestroyView puts it back to pan mode.
 */
package com.melrario.amapp.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrario.amapp.R;
import com.melrario.amapp.ui.activity.AMAppointAccompanySuccessActivity;
import com.melrario.common.AMConstant;
import com.melrario.ui.MsgDialogTip;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * This page shows the accompany appointment detail and lets the user go back
 * or confirm the appointment.
 * 
 */
public class AMRegisterDetailFragment extends Fragment {
	
	@ViewInject(R.id.btn_submit_imgv)
	private ImageView submitImgv;
	
	@ViewInject(R.id.appointment_detail_back_tv)
	private TextView backTv;
	private FragmentActivity parentActivity;

	/**
	 * The handler is bound by ViewUtils.inject in onCreateView, and parentActivity is set in
	 * onActivityCreated before the user can tap.
	 */
	@OnClick({ R.id.accompany_detailinfo_back_tv,R.id.btn_acc_confirm_imgv })
	private void buttonOnclick(View view) {
		FragmentManager fm = parentActivity.getSupportFragmentManager();
		switch (view.getId()) {
		case R.id.accompany_detailinfo_back_tv:
			// Removes this fragment, then pops the top back-stack entry, which returns to the
			// screen shown before this one was added.
			fm.beginTransaction().remove(this).commit();
			fm.popBackStack();
			break;
		case R.id.btn_acc_confirm_imgv:
			MsgDialogTip.showShort(parentActivity, "预约成功!");
			Intent intent = new Intent(parentActivity,AMAppointAccompanySuccessActivity.class);
			// Called on the fragment, not the activity, so the result is delivered back through
			// this fragment.
			startActivityForResult(intent, AMConstant.AM_INTENT_APPOINTMENT_SUCCESS);
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.am_accompany_attending,
				container, false);
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		parentActivity = getActivity();
		// Hides the keyboard on entry and resizes the window when it opens, so content above it
		// can still be reached.
		parentActivity.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}
	
	@Override
	public void onDestroyView() {
        // Switches the shared activity window back to pan mode before the view goes, so later
        // screens do not inherit the resize setting.
        parentActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
 
        super.onDestroyView();
	}

	
}
