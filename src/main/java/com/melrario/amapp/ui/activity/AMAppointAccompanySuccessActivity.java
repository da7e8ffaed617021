/*
 * Shows a confirmation screen after an accompany-service appointment, with the patient name passed
 * in the AM_PATIENT_NAME extra. The back control just closes this screen. Confirm sets RESULT_OK,
 * finishes this screen and AMAccompanyServiceDetailActivity, then makes sure the main activity's
 * bottom tab bar is shown.
 */
package com.melrario.amapp.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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

@ContentView(R.layout.am_appointment_accompany_success)
public class AMAppointAccompanySuccessActivity extends BaseActivity {

    @ViewInject(R.id.appointment_success_confirm_btn)
    private TextView back2homebtn;

    @ViewInject(R.id.appointment_success_back_tv)
    private TextView backtv;

    @ViewInject(R.id.patient_name_tv)
    private TextView patientnameTv;

    @OnClick({R.id.appointment_success_back_tv, R.id.appointment_success_confirm_btn})
    private void onButtonClick(View v) {
        switch (v.getId()) {
            case R.id.appointment_success_back_tv:
                ExtActivityManager.create().finishActivity(aty);
                break;
            case R.id.appointment_success_confirm_btn:
                // Set before finishing, since a result set after the activity finishes is not
                // delivered to the caller.
                setResult(RESULT_OK);
                ExtActivityManager mymanager = ExtActivityManager.create();
                mymanager.finishActivity(aty);
                mymanager.finishActivity(AMAccompanyServiceDetailActivity.class);

                // Makes sure the tab bar is visible; the detail page moves the main activity to
                // bottom tab 2 when it gets the result.
                showBottom(true);
                break;
            default:
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ViewUtils.inject(this);

        String patientname = getIntent().getStringExtra(AMConstant.AM_PATIENT_NAME);

        // A missing extra gives null, which TextView shows as empty text.
        patientnameTv.setText(patientname);
    }

    /**
     * 是否显示底部导航栏
     */
    private void showBottom(boolean show) {
        // The tab fragment belongs to AMHMainActivity, so it is found through that activity's
        // fragment manager, not this screen's.
        AMHMainActivity mainActivity = (AMHMainActivity) ExtActivityManager.create().findActivity(AMHMainActivity.class);

        FragmentManager fm = mainActivity.getSupportFragmentManager();
        Fragment tabfmgt = fm.findFragmentById(R.id.bottom_tab_fragment);
        if (tabfmgt != null) {
            // The fragment is shown only if hidden and hidden only if visible, so no redundant
            // transaction is committed. commitAllowingStateLoss avoids failing when the main
            // activity has already saved its state.
            if (show) {
                if (tabfmgt.isHidden())
                    fm.beginTransaction().show(tabfmgt).commitAllowingStateLoss();
            } else {
                if (tabfmgt.isVisible())
                    fm.beginTransaction().hide(tabfmgt).commitAllowingStateLoss();
            }
        }
    }

}
