/*
 * Shows the accompany-appointment detail screen inside a host activity that must be an
 * AMHMainActivity. The back label removes this fragment and pops the back stack. The confirm
 * button shows a success tip and opens AMAppointAccompanySuccessActivity with the stored full name
 * of the user. When that activity returns RESULT_OK, the host switches to bottom tab 2.
 * onActivityCreated caches the host and sets the keyboard to resize the window, and onDestroyView
 * sets it back to pan, so clicks work only once onActivityCreated has run.
 */
package com.melrario.amapp.ui.fragment;

import android.app.Activity;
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
import com.melrario.amapp.ui.activity.AMHMainActivity;
import com.melrario.common.AMConstant;
import com.melrario.ui.MsgDialogTip;
import com.melrario.utils.PreferenceHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class AMAccompanyDetailFragment extends Fragment {
    @ViewInject(R.id.appointment_detail_back_tv) private TextView backTv;
    @ViewInject(R.id.btn_submit_imgv) private ImageView submitImgv;
    private FragmentActivity parentActivity;

    /**
     * xUtils binds this handler to the two click ids during ViewUtils.inject in onCreateView; it
     * reads parentActivity, which onActivityCreated sets.
     */
    @OnClick({R.id.accompany_detailinfo_back_tv,R.id.btn_acc_confirm_imgv})
    private void buttonOnclick(View view) {
        FragmentManager fm = parentActivity.getSupportFragmentManager();
        switch (view.getId()) {
            case R.id.accompany_detailinfo_back_tv:
                // The remove is committed first and the top back-stack entry is popped after it;
                // both are queued on the activity's fragment manager and run in that order.
                fm.beginTransaction().remove(this).commit();
                fm.popBackStack();
                break;
            case R.id.btn_acc_confirm_imgv:
                MsgDialogTip.showShort(parentActivity, "预约成功!");
                Intent intent = new Intent(parentActivity, AMAppointAccompanySuccessActivity.class);
                // The patient name is the full name stored in the settings file under the
                // user-info key.
                intent.putExtra(AMConstant.AM_PATIENT_NAME, PreferenceHelper.readString(parentActivity, AMConstant.AM_SETTING_FILE, AMConstant.AM_USERINFO_FULLNAME));
                // Started from the fragment, so the result is delivered to this fragment's
                // onActivityResult with request code AM_INTENT_APPOINTMENT_SUCCESS.
                startActivityForResult(intent, AMConstant.AM_INTENT_APPOINTMENT_SUCCESS);
                break;
            default:
                break;
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.am_accompany_attending, container, false);
        // Injection binds the annotated fields and the click handler to the inflated view, so it
        // must run before the view is returned.
        ViewUtils.inject(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        parentActivity = getActivity();
        // While this view exists the window resizes for the soft keyboard, and the keyboard starts
        // hidden.
        parentActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The host is cast without a check, so a RESULT_OK for this request code from a host other
        // than AMHMainActivity throws ClassCastException.
        if (requestCode == AMConstant.AM_INTENT_APPOINTMENT_SUCCESS && resultCode == Activity.RESULT_OK) {
            ((AMHMainActivity) parentActivity).changeBottomTab(2);
        }
    }

    @Override
    public void onDestroyView() {
        // Pan mode is restored before super.onDestroyView, while parentActivity is still the
        // attached host.
        parentActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        super.onDestroyView();
    }
}
