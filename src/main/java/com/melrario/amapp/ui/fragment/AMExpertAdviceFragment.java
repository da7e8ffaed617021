/*
 * Shows the expert-advice form and handles its clicks: the back label pops the back stack, and
 * tapping the patient-name field opens a choice dialog whose picked text fills that field. Views
 * and the click handler are bound in onCreateView, and the host activity used by the dialog is
 * stored in onActivityCreated.
 */
package com.melrario.amapp.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.melrario.amapp.R;
import com.melrario.ui.widget.CustomMutiItemsDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class AMExpertAdviceFragment extends Fragment {

    @ViewInject(R.id.expert_advice_back_tv)
    private TextView advbacktv;
    @ViewInject(R.id.expert_confirm_btn)
    private TextView confirmbtn;
    @ViewInject(R.id.patients_name)
    private EditText patientName;

    /**
     * Assigned in onActivityCreated; the patient-name dialog needs it, so clicks must come after
     * that callback.
     */
    private FragmentActivity parentActivity;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.am_expert_advice, container, false);
        ViewUtils.inject(this, view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.parentActivity = getActivity();
    }

    /**
     * One handler, bound by ViewUtils.inject in onCreateView, serves all three ids and branches on
     * the clicked view's id.
     */
    @OnClick({R.id.expert_advice_back_tv, R.id.expert_confirm_btn, R.id.patients_name})
    private void buttonClick(View view) {
        int id = view.getId();
        // getFragmentManager returns the manager holding this fragment, so popping returns to the
        // previous back-stack entry.
        FragmentManager fm = this.getFragmentManager();
        switch (id) {
            case R.id.expert_advice_back_tv:
                fm.popBackStack();
                break;
            case R.id.patients_name:
                // Empty title, items from the choose_person_items array; the callback receives the
                // chosen item's text.
                CustomMutiItemsDialog.showAlert(parentActivity, "",
                        getResources().getStringArray(R.array.choose_person_items), null,
                        new CustomMutiItemsDialog.OnAlertSelectId() {
                            @Override
                            public void onClick(int whichButton, String itemid, String text) {
                                // Every choice puts its text into the 咨询人 field.
                                switch (whichButton) {
                                    default:
                                        patientName.setText(text);
                                        break;
                                }

                            }
                        });
                break;
            default:
                break;
        }
    }


}
