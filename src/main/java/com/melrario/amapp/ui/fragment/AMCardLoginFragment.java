/*
 * Shows a card-number form. The xUtils @ViewInject fields are bound by ViewUtils.inject in
 * onCreateView, and a single @OnClick method handles both the back text and the login button,
 * telling them apart by view id. Login checks only that the trimmed number is non-empty. The
 * number itself is never saved; only a boolean flag goes into the AM_SETTING_FILE preferences.
 * parentActivity is captured in onActivityCreated and is used for the toast and the preference
 * write, so clicks depend on that callback having run.
 */
package com.melrario.amapp.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melrario.amapp.R;
import com.melrario.common.AMConstant;
import com.melrario.ui.MsgDialogTip;
import com.melrario.utils.PreferenceHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * Accompany-card login. A card number must be entered; the card-logined flag is then stored and
 * the accompany booking page replaces this one, on the back stack.
 */
public class AMCardLoginFragment extends Fragment {
    @ViewInject(R.id.card_login_back_tv) private TextView backTv;
    @ViewInject(R.id.card_no_edt) private EditText cardNoEdt;
    @ViewInject(R.id.card_login_btn) private Button cardLoginBtn;
    /**
     * Null until onActivityCreated sets it.
     */
    private FragmentActivity parentActivity;

    /**
     * Bound by ViewUtils.inject in onCreateView, so it reaches no view before that call.
     */
    @OnClick({R.id.card_login_back_tv, R.id.card_login_btn})
    private void buttonOnclick(View view) {
        FragmentManager fm = getFragmentManager();
        switch (view.getId()) {
            case R.id.card_login_back_tv:
                // Undoes the last back-stack transaction, which leaves this page when it was added
                // with addToBackStack.
                fm.popBackStack();
                break;
            case R.id.card_login_btn:
                // Trimmed so a number made only of spaces counts as empty; for example "  " gives
                // "" and the tip is shown.
                String cardno = cardNoEdt.getText().toString().trim();
                if (TextUtils.isEmpty(cardno)) {
                    MsgDialogTip.showShort(parentActivity, "请输入陪诊卡号");
                    break;
                }
                // Only the flag is written, under AM_ISCARD_LOGINED_PREF_KEY. The entered number
                // is not kept anywhere.
                PreferenceHelper.write(parentActivity, AMConstant.AM_SETTING_FILE,
                        AMConstant.AM_ISCARD_LOGINED_PREF_KEY, true);
                AMAccompanyDetailFragment fgmt = new AMAccompanyDetailFragment();
                // replace removes this fragment from R.id.content_with_title_layout, and
                // addToBackStack(null) lets the back key bring it back. The detail page is tagged
                // with its simple class name so findFragmentByTag can find it.
                fm.beginTransaction().replace(R.id.content_with_title_layout, fgmt,
                        AMAccompanyDetailFragment.class.getSimpleName())
                        .addToBackStack(null)
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .commit();
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.am_card_login, container, false);
        ViewUtils.inject(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        parentActivity = getActivity();
    }
}
