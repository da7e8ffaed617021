/*
 * Drives the first booking step: the user picks a hospital, then a department, then opens the
 * doctor list. Each pick is made either in a list fragment swapped into content_with_title_layout
 * with a back-stack entry, or in a separate activity started for result on the host activity;
 * userfgmt decides which. The chosen hospital id travels through the AM_SETTING_FILE preferences:
 * selectlistItem writes it, and the department and doctor steps read it back. In activity mode the
 * shown names are reloaded from the same preferences in onResume, and onDetach clears them and
 * shows the main bottom tab again, which onResume hid.
 */
package com.melrario.amapp.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrario.amapp.R;
import com.melrario.amapp.ui.activity.AMDoctorListActivity;
import com.melrario.amapp.ui.activity.AMHMainActivity;
import com.melrario.amapp.ui.activity.AMHospitalDepartmentActivity;
import com.melrario.amapp.ui.activity.AMSelectHospitalListActivity;
import com.melrario.common.AMConstant;
import com.melrario.ui.ExtActivityManager;
import com.melrario.ui.MsgDialogTip;
import com.melrario.utils.PreferenceHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * Implements both list callbacks so the hospital and department fragments can report a pick back.
 * The picks only update hosptialstr and departmentstr. When this fragment's view is rebuilt after
 * the list fragment is popped off the back stack, onCreateView copies those fields into the
 * labels.
 */
public class AMAppointRegistFragment extends Fragment implements AMHospitalListFragment.SelectedItemCallback,AMHospitalDepartmentFragment.DepartmentItemCallback{

    @ViewInject(R.id.appoint_back_tv)
    private TextView backtv;

    //选择就诊医院
    @ViewInject(R.id.choose_hospital_fmlayout)
    private RelativeLayout hospitalfmlayout;

    @ViewInject(R.id.choose_department_fmlayout)
    private RelativeLayout departmentfmlayout;

    @ViewInject(R.id.selected_hospital_tv)
    private TextView sHospitaltv;

    @ViewInject(R.id.selected_department_tv)
    private TextView sDepartmenttv;

    @ViewInject(R.id.guahao_tv)
    private TextView registerNotv;

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;

    /**
     * Set in onActivityCreated; the click handler, the callbacks and the lifecycle methods that
     * use it rely on that having run first.
     */
    private FragmentActivity parentActivity;
    /**
     * Names to display for hospital and department; they start as empty strings and get their
     * prompt text in onCreate.
     */
    private String hosptialstr = "";
    private String departmentstr = "";
    /**
     * Picks the navigation style: true swaps list fragments into this activity, false starts
     * separate activities.
     */
    private boolean userfgmt = false; //是否使用Fragment，否则使用Activity

    /**
     * One handler for all four clickable views, dispatched on the view id. The current label texts
     * are read once up front and compared with each label's hint to tell whether a choice has been
     * made.
     */
    @OnClick(value = {R.id.choose_hospital_fmlayout,
            R.id.choose_department_fmlayout,R.id.guahao_tv,R.id.appoint_back_tv})
    public void loginOnClick(View v) {
        FragmentManager fm = parentActivity.getSupportFragmentManager();
        CharSequence hospitaltxt = sHospitaltv.getText();
        CharSequence departtmenttxt = sDepartmenttv.getText();
        switch (v.getId()) {
            case R.id.appoint_back_tv: //点击取消，返回上级fragment
                // Pops the latest back-stack entry of the host's fragment manager, returning to
                // whatever was shown before this screen.
                fm.popBackStack();
                break;
            case R.id.choose_hospital_fmlayout: //选择就诊医院，就诊医院列表
                 if (userfgmt) {
                     Bundle bundle = new Bundle();
                     AMHospitalListFragment hospitallstfgmt = new AMHospitalListFragment();
                     hospitallstfgmt.setItemCallback(this);
                     hospitallstfgmt.setArguments(bundle);
                     // replace至专门放置content内容的fragment容器中
                     FragmentTransaction beginTransaction = fm.beginTransaction();
                     // addToBackStack(null) lets the back key or appoint_back_tv bring this form
                     // back after a hospital is picked.
                     beginTransaction.replace(R.id.content_with_title_layout, hospitallstfgmt).addToBackStack(null).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                             .commit();
                 }else{
                     //使用activity的跳转方法
                     Intent intent = new Intent();
                     intent.setClass(parentActivity, AMSelectHospitalListActivity.class);
                     // The request goes through parentActivity, so the result is delivered to the
                     // host activity, not to this fragment. When this screen returns, onResume
                     // reloads the names from preferences.
                     parentActivity.startActivityForResult(intent, AMConstant.AM_INTENT_APPOINTMENT_MAIN);
                 }
                break;
            case R.id.choose_department_fmlayout:
                AMHospitalDepartmentFragment departmentfgmt = new AMHospitalDepartmentFragment();
                departmentfgmt.setDepartmentCallback(this);
                // A hospital counts as not chosen while its label still equals the hint or is
                // empty, for example after onDetach stored an empty name.
                boolean nochoose = hospitaltxt.equals(sHospitaltv.getHint()) || hospitaltxt.equals("");
                if (nochoose) {
                    MsgDialogTip.showShort(parentActivity,R.string.choose_hospital_please_first);// 提示[首先要选择就诊医院]
                }else {
                    // The hospital id saved under AM_HOSPITAL_ID_KEY, such as the one
                    // selectlistItem writes, is passed on together with the displayed hospital
                    // name.
                    int hospitalid = PreferenceHelper.readInt(parentActivity, AMConstant.AM_SETTING_FILE, AMConstant.AM_HOSPITAL_ID_KEY);
                    if (userfgmt) {
                        Bundle bundle = new Bundle();
                        bundle.putString(AMConstant.AM_HOSPITAL_NAME_KEY, hospitaltxt.toString());
                        bundle.putInt(AMConstant.AM_HOSPITAL_ID_KEY, hospitalid);
                        departmentfgmt.setArguments(bundle);
                        FragmentTransaction beginTransaction = fm.beginTransaction();
                        beginTransaction.replace(R.id.content_with_title_layout, departmentfgmt).addToBackStack(null).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                                .commit();
                    }else{
                        Intent intent = new Intent();
                        intent.setClass(parentActivity, AMHospitalDepartmentActivity.class);
                        intent.putExtra(AMConstant.AM_HOSPITAL_NAME_KEY, hospitaltxt.toString());
                        intent.putExtra(AMConstant.AM_HOSPITAL_ID_KEY, hospitalid);
                        parentActivity.startActivityForResult(intent, AMConstant.AM_INTENT_APPOINTMENT_MAIN);
                    }
                }
                break;
            case R.id.guahao_tv:
                // 点击挂号，进入医生列表
                if (hospitaltxt.equals(sHospitaltv.getHint()) || "".equals(hospitaltxt)) {
                    if (userfgmt) {
                        MsgDialogTip.showShort(parentActivity, R.string.choose_hospital_please);// 提示[请选择就诊医院]
                        AMHospitalListFragment hospitallstfgmt = new AMHospitalListFragment();
                        hospitallstfgmt.setItemCallback(this);
                        FragmentTransaction beginTransaction = fm.beginTransaction();
                        beginTransaction.replace(R.id.content_with_title_layout, hospitallstfgmt).addToBackStack(null).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                                .commit();
                    }else{
                        // performClick reruns this handler with the hospital layout, reusing its
                        // activity-mode branch.
                        hospitalfmlayout.performClick();
                    }
                } else {
                    if (departtmenttxt.equals(sDepartmenttv.getHint()) || "".equals(departtmenttxt)) {
                        if (userfgmt) {
                            departmentfgmt = new AMHospitalDepartmentFragment();
                            departmentfgmt.setDepartmentCallback(this);
                            Bundle bundle = new Bundle();
                            bundle.putString(AMConstant.AM_HOSPITAL_NAME_KEY, hospitaltxt.toString());
                            int hospitalid = PreferenceHelper.readInt(parentActivity, AMConstant.AM_SETTING_FILE, AMConstant.AM_HOSPITAL_ID_KEY);
                            bundle.putInt(AMConstant.AM_HOSPITAL_ID_KEY, hospitalid);
                            departmentfgmt.setArguments(bundle);
                            // replace至专门放置content内容的fragment容器中
                            FragmentTransaction beginTransaction = fm.beginTransaction();
                            beginTransaction.replace(R.id.content_with_title_layout, departmentfgmt).addToBackStack(null).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                                    .commit();
                        }else{
                            // Reruns this handler for the department row, so the hospital-chosen
                            // check and the activity launch there apply again.
                            departmentfmlayout.performClick();
                        }
                    }else {
                        //选择二级科室后显示医生列表
                        int hospitalid = PreferenceHelper.readInt(parentActivity, AMConstant.AM_SETTING_FILE, AMConstant.AM_HOSPITAL_ID_KEY);
                        String departmentid = PreferenceHelper.readString(parentActivity, AMConstant.AM_SETTING_FILE, AMConstant.AM_LV2_DEPARTMENT_ID_KEY);
                        Intent intent = new Intent();
                        intent.putExtra(AMConstant.AM_HOSPITAL_ID_KEY,hospitalid);
                        intent.putExtra(AMConstant.AM_LV2_DEPARTMENT_ID_KEY,departmentid);
                        intent.putExtra(AMConstant.AM_DEPARTMENT_NAME_KEY,departtmenttxt.toString());
                        intent.setClass(parentActivity, AMDoctorListActivity.class);
                        parentActivity.startActivityForResult(intent, AMConstant.AM_INTENT_APPOINTMENT_MAIN);
                    }
                }
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Image display options: placeholder, empty-uri and failure drawables, memory and disk
        // caching, EXIF handling, and corners rounded with radius 20.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_image)
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_stub).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(20)).build();

        // Both labels start out showing their prompt strings.
        hosptialstr = getString(R.string.choose_hospital_please);
        departmentstr = getString(R.string.choose_department_please);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.am_appoint_regist_layout,container,false);
        ViewUtils.inject(this, view);
        // In fragment mode the labels come from the fields, so picks made in the list fragments
        // appear when this view is rebuilt; activity mode fills the labels in onResume instead.
        if (userfgmt) {
            sHospitaltv.setText(hosptialstr);
            sDepartmenttv.setText(departmentstr);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        parentActivity = getActivity();
    }

    @Override
    public void selectlistItem(View v, int id) {
        // Ignores picks that do not come from a TextView; the hospital name is taken from that
        // view's text.
        if (! (v instanceof TextView)) {
            return;
        }
        TextView hospitaltv = (TextView) v;
        if (hospitaltv != null) {
            hosptialstr = hospitaltv.getText().toString();
            // A new hospital makes the earlier department pick stale, so the department goes back
            // to its prompt, and the new hospital's id is saved for the later steps.
            departmentstr = getString(R.string.choose_department_please); //选择了新的医院，科室恢复为未选择
            PreferenceHelper.write(parentActivity, AMConstant.AM_SETTING_FILE, AMConstant.AM_HOSPITAL_ID_KEY, id);
        }
    }

    public boolean isNotChooseDept() {
        // True while the stored department name equals the label's hint; it reads sDepartmenttv,
        // so the view must already exist.
        return departmentstr.equals(sDepartmenttv.getHint().toString());
    }

    @Override
    public void onDepartmentItemSelected(View view, int position, String text) {
        // Stores only the name; the position is not kept, and the label changes when the view is
        // next rebuilt.
        departmentstr = text;
    }

    /**
     * 使主界面的tab隐藏与显示
     * @param show 是否显示
     */
    private void showBottom(boolean show){
        // Finds the running main activity through ExtActivityManager and toggles its bottom tab
        // fragment; a step is skipped when the tab is already in the requested state.
        AMHMainActivity mainActivity = (AMHMainActivity) ExtActivityManager.create().findActivity(AMHMainActivity.class);
        FragmentManager fm = mainActivity.getSupportFragmentManager();
        Fragment tabfmgt = fm.findFragmentById(R.id.bottom_tab_fragment);
        if (tabfmgt != null) {
            if (show) {
                if (tabfmgt.isHidden()) {
                    // commitAllowingStateLoss lets this run from onDetach even after the
                    // activity's state may have been saved.
                    fm.beginTransaction().show(tabfmgt).commitAllowingStateLoss();
                }
            }else{
                if (tabfmgt.isVisible()) {
                    fm.beginTransaction().hide(tabfmgt).commitAllowingStateLoss();
                }
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        //当销毁时，显示主界面tabFragment

        showBottom(true);

        // Clears the saved hospital and department names so the next visit does not show this
        // visit's names; the stored hospital id is left as it is.
        PreferenceHelper.write(parentActivity, AMConstant.AM_SETTING_FILE, AMConstant.AM_HOSPITAL_NAME_KEY, "");
        PreferenceHelper.write(parentActivity, AMConstant.AM_SETTING_FILE, AMConstant.AM_DEPARTMENT_NAME_KEY, "");
    }

    @Override
    public void onResume() {
        super.onResume();


        // Hides the main tab each time this screen comes to the front, including after returning
        // from a picker activity.
        showBottom(false);


        // In activity mode the names are read back from preferences on every resume, with the
        // prompt strings as defaults.
        if (!userfgmt) {
            //医院名称
            hosptialstr = PreferenceHelper.readString(parentActivity, AMConstant.AM_SETTING_FILE,
                    AMConstant.AM_HOSPITAL_NAME_KEY, getString(R.string.choose_hospital_please));
            departmentstr = PreferenceHelper.readString(parentActivity, AMConstant.AM_SETTING_FILE,
                    AMConstant.AM_DEPARTMENT_NAME_KEY, getString(R.string.choose_department_please));
            sHospitaltv.setText(hosptialstr);
            sDepartmenttv.setText(departmentstr);
        }

    }
}
