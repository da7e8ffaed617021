/*
 * A fragment-only version of the same first booking step: the hospital, department and doctor list
 * screens are each swapped into content_with_title_layout with a back-stack entry. Picks arrive
 * through selectlistItem and selectWheelItem, which store the names in fields that onCreateView
 * copies into the labels when the view is rebuilt after a picker is popped. The booking button
 * checks the hospital, then the department, before it opens the doctor list. The main bottom tab
 * is hidden when the view is created and shown again in onDetach.
 */
package com.melrario.amapp.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrario.amapp.R;
import com.melrario.common.AMConstant;
import com.melrario.ui.MsgDialogTip;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * 挂号第一个界面选择就诊医院科室的Fragment
 */
public class AMAppointRegistFragment_First extends Fragment implements AMHospitalListFragment.SelectedItemCallback,AMFilterDepartmentFragment.SelectedDeptItemCallback{

    @ViewInject(R.id.appoint_back_tv)
    private TextView backtv;

    //选择就诊医院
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

    private FragmentActivity parentActivity;
    private String hosptialstr = "";
    private String departmentstr = "";

    @OnClick(value = {R.id.choose_hospital_fmlayout,
            R.id.choose_department_fmlayout,R.id.guahao_tv,R.id.appoint_back_tv})
    public void loginOnClick(View v) {
        // Relies on parentActivity, which is set in onActivityCreated, so clicks must not arrive
        // before that.
        FragmentManager fm = parentActivity.getSupportFragmentManager();
        switch (v.getId()) {
            case R.id.appoint_back_tv: //点击取消，返回上级fragment
                fm.popBackStack();
                break;
            case R.id.choose_hospital_fmlayout: //选择就诊医院，就诊医院列表
                AMFilterHospitalFragment hospitalfgmt = new AMFilterHospitalFragment();
                hospitalfgmt.setTargetFragment(this, 0); // the hospital picked in its list comes back to selectlistItem
                FragmentTransaction beginTransaction = fm.beginTransaction();
                beginTransaction.replace(R.id.content_with_title_layout, hospitalfgmt).addToBackStack(null).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .commit();
                break;
            case R.id.choose_department_fmlayout:
                CharSequence hospitaltxt = sHospitaltv.getText();
                AMFilterDepartmentFragment departmentfgmt = new AMFilterDepartmentFragment();
                departmentfgmt.setItemCallback(this);
                Bundle bundle = new Bundle();
                // Tells the department picker whether a hospital is already chosen, judged by the
                // label differing from its hint, and that it was opened from the department row.
                boolean choosehos = !hospitaltxt.equals(sHospitaltv.getHint());
                bundle.putBoolean(AMConstant.AM_ALREADY_CHOOSE_HOSPITAL_OK,choosehos);
                bundle.putBoolean(AMConstant.AM_START_WITH_CHOOSE_DEPARTMENT,true);
                departmentfgmt.setArguments(bundle);
                beginTransaction = fm.beginTransaction();
                beginTransaction.replace(R.id.content_with_title_layout, departmentfgmt).addToBackStack(null).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .commit();
                break;
            case R.id.guahao_tv:
                //做判断：1.已经选择过科室（已经选择过医院）直接进入医生列表界面
                //2.没有选择医院，做提示处理
                CharSequence hospitalStr = sHospitaltv.getText();
                // Stops with a prompt at the first missing choice. For example, with a hospital
                // chosen and the department label still equal to its hint,
                // choose_department_please is shown and no fragment is added.
                if (hospitalStr.equals(sHospitaltv.getHint())) {
                    MsgDialogTip.showShort(parentActivity, R.string.choose_hospital_please);
                    return;
                }
                CharSequence departtmentStr = sDepartmenttv.getText();
                if(departtmentStr.equals(sDepartmenttv.getHint())) {
                    MsgDialogTip.showShort(parentActivity,R.string.choose_department_please);
                    return;
                }

                // The doctor list fragment is added without arguments from here.
                AMDoctorsListFragment doctorlistfgmt = new AMDoctorsListFragment();
                beginTransaction = fm.beginTransaction();
                beginTransaction.replace(R.id.content_with_title_layout,doctorlistfgmt ).addToBackStack(null).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .commit();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_image)
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_stub).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(20)).build();

        hosptialstr = getString(R.string.choose_hospital_please);
        departmentstr = getString(R.string.choose_department_please);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.am_appoint_regist_layout,container,false);
        ViewUtils.inject(this, view);

        // Writing the fields back restores the picks after returning from a picker, because that
        // return builds a new view.
        sHospitaltv.setText(hosptialstr);
        sDepartmenttv.setText(departmentstr);

        // Hides the main tab through the manager that holds this fragment, so it only finds a tab
        // registered there.
        showBottom(false);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        parentActivity = getActivity();
    }

    /**
     * 选择医院列表中点击项之后的处理
     * @param v 点击的View对象
     * @param id 对应的id
     */
    @Override
    public void selectlistItem(View v, int id) {
        if (! (v instanceof TextView)) {
            return;
        }
        TextView hospitaltv = (TextView) v;
        if (hospitaltv != null) {
            hosptialstr = hospitaltv.getText().toString();
        }
    }

    /**
     * 选择科室列表中点击项之后的处理
     * @param v 点击的View对象
     */
    @Override
    public void selectWheelItem(View v) {
        if (!(v instanceof TextView)) {
            return;
        }
        TextView deptmentTv = (TextView) v;
        if (deptmentTv != null) {
            // Only the department name is kept; no department id is saved here.
            departmentstr = deptmentTv.getText().toString();
        }
    }

    public boolean isNotChooseDept() {
        // Compares the stored name, not the label's current text, with the hint, so it reflects
        // the last pick even before the view is rebuilt.
        return departmentstr.equals(sDepartmenttv.getHint().toString());
    }

    @Override
    public void onDetach() {
        // Shows the main tab again once this fragment leaves its activity.
        super.onDetach();
        //当销毁时，显示主界面tabFragment
        showBottom(true);
    }

    private void showBottom(boolean show){
        // Looks up the tab by R.id.bottom_tab_fragment and changes it only when its hidden state
        // differs from the request; commitAllowingStateLoss lets this run during detach.
        FragmentManager fm = getFragmentManager();
        Fragment tabfmgt = fm.findFragmentById(R.id.bottom_tab_fragment);
        if (tabfmgt != null) {
            if (show) {
                if (tabfmgt.isHidden()) {
                    fm.beginTransaction().show(tabfmgt).commitAllowingStateLoss();
                }
            }else{
                if (tabfmgt.isVisible()) {
                    fm.beginTransaction().hide(tabfmgt).commitAllowingStateLoss();
                }
            }
        }
    }
}
