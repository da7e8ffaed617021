/*
 * Shows a confirmation screen after an advisory is submitted. The back control closes only this
 * screen. The confirm button asks ExtActivityManager to clear activities other than
 * AMHMainActivity.
 */
package com.melrario.amapp.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.melrario.amapp.R;
import com.melrario.ui.BaseActivity;
import com.melrario.ui.ExtActivityManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.am_submit_advisory_success)
public class AMAdvisorySuccessActivity extends BaseActivity {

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
                ExtActivityManager.create().clearOthersActivity(AMHMainActivity.class);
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
    }

    /**
     * 是否显示底部导航栏
     */
    private void showBottom(boolean show) {
        // The bottom tab fragment lives in AMHMainActivity, so it is looked up through that
        // activity's fragment manager, found via the activity manager, rather than this screen's
        // own.
        AMHMainActivity mainActivity = (AMHMainActivity) ExtActivityManager.create().findActivity(AMHMainActivity.class);

        FragmentManager fm = mainActivity.getSupportFragmentManager();
        Fragment tabfmgt = fm.findFragmentById(R.id.bottom_tab_fragment);
        if (tabfmgt != null) {
            // Each branch commits only when the state would change, so repeat calls add no
            // transactions. commitAllowingStateLoss lets the commit go through even after the main
            // activity has saved its state.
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
