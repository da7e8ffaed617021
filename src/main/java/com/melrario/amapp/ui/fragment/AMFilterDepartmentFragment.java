/*
 * Lets the user pick a department with two linked wheels: the first lists level-1 departments from
 * a string resource, the second lists the level-2 names in the matching row of subjectArray.
 * onCreateView injects the views and sets both wheels to three visible, non-cyclic items. onStart
 * sets the starting positions and registers one listener on both wheels, which rebuilds the second
 * wheel whenever the first moves and keeps both labels in step. Confirm hands the level-2 label to
 * the callback set through setItemCallback, then opens either the doctor list or the hospital
 * filter, depending on a flag in the arguments.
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
import android.widget.TextView;

import com.melrario.amapp.R;
import com.melrario.common.AMConstant;
import com.melrario.ui.widget.wheel.ArrayWheelAdapter;
import com.melrario.ui.widget.wheel.OnWheelChangedListener;
import com.melrario.ui.widget.wheel.WheelAdapter;
import com.melrario.ui.widget.wheel.WheelView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class AMFilterDepartmentFragment extends Fragment {

    @ViewInject(R.id.dept_level1_wheelv)
    private WheelView deptlv1wv;
    @ViewInject(R.id.dept_level2_wheelv)
    private WheelView deptlv2wv;
    @ViewInject(R.id.dept_level1_tv)
    private TextView lvtv;
    @ViewInject(R.id.dept_level2_tv)
    private TextView deptlv2Tv;
    @ViewInject(R.id.select_dept_back_tv)
    private TextView backbtn;
    @ViewInject(R.id.cancel_btn)
    private TextView cancelbtn;
    @ViewInject(R.id.confirm_btn)
    private TextView confirmbtn;

    private FragmentActivity parentActivity;
    /**
     * Number of rows visible at once, used for both wheels.
     */
    private int showitem = 3;
    private OnWheelChangedListener wheelListener;
    /**
     * Loaded in onCreateView; its length must not exceed the five rows of subjectArray, since the
     * listener uses a level-1 position as a row index there.
     */
    String[] deptlv1names;
    String[] areas;
    /**
     * Starting level-2 position; the level-1 wheel starts at DEFAULT_INDEX + 1, which is 2.
     */
    private final int DEFAULT_INDEX = 1;
    /**
     * Must be set through setItemCallback before confirm is pressed, because confirm calls it with
     * no null check.
     */
    private SelectedDeptItemCallback itemCallback;

    /**
     * Row i holds the level-2 names for level-1 item i; every row has at least two entries (the
     * shortest has six), so position 1 is valid in each.
     */
    final String[][] subjectArray = {
            {"心内科", "肾内科", "呼吸内科", "神经内科", "消化内科", "内分泌科",
                    "血液科", "普内科", "肺内科"},
            {"泌尿外科", "血管外科", "神经外科", "胸外科", "普外科", "骨科", "肛肠外科",
                    "整形外科", "烧伤外科", "心外科", "腹外科"},
            {"儿内科", "儿外科", "新生儿科", "小儿神经内科", "小儿神经外科", "小儿传染科", "小儿血液科", "小儿内分泌科", "小儿骨科"},
            {"妇科", "产科", "计划生育科", "妇产科", "孕肝科", "青少年妇科", "辅助生殖科", "孕前保健"},
            {"中医内科", "中医外科", "中医妇科", "中医儿科", "中医其他科", "中医伤科"}};

    @OnClick({R.id.select_dept_back_tv, R.id.cancel_btn, R.id.confirm_btn})
    public void btnOnclick(View view) {
        FragmentManager fm = parentActivity.getSupportFragmentManager();
        Bundle args = getArguments();
        AMDoctorsListFragment doctorlistfgmt;
        switch (view.getId()) {
            // Back and cancel both pop the back stack without reporting a choice.
            case R.id.select_dept_back_tv:
            case R.id.cancel_btn:
                fm.popBackStack();
                break;
            case R.id.confirm_btn:
                // Passes the level-2 label view itself, so the callback reads whatever text was
                // last written there.
                itemCallback.selectWheelItem(deptlv2Tv);
                // Without arguments the choice is reported to the callback but no new screen
                // opens.
                if (args != null) {
                    boolean choosedhospital = args.getBoolean(AMConstant.AM_ALREADY_CHOOSE_HOSPITAL_OK, false);
                    // A hospital already chosen leads straight to the doctor list, otherwise the
                    // hospital filter comes next; both go on the back stack so Back returns here.
                    if (choosedhospital) {
                        doctorlistfgmt = new AMDoctorsListFragment();
                        fm.beginTransaction().replace(R.id.content_with_title_layout, doctorlistfgmt).addToBackStack(null)
                                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
                    } else {
                        AMFilterHospitalFragment hospitalfgmt = new AMFilterHospitalFragment();
                        fm.beginTransaction().replace(R.id.content_with_title_layout, hospitalfgmt).addToBackStack(null)
                                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
                    }
                }
                break;
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.parentActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.am_select_department, container, false);
        ViewUtils.inject(this, view);
        deptlv1names = getResources().getStringArray(R.array.hospital_department_lv1);
        deptlv1wv.setVisibleItems(showitem);
        deptlv2wv.setVisibleItems(showitem);
        deptlv1wv.setCyclic(false);
        deptlv2wv.setCyclic(false);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        WheelAdapter adapter = new ArrayWheelAdapter<String>(deptlv1names);
        deptlv1wv.setAdapter(adapter);
        // Example: DEFAULT_INDEX is 1, so the level-1 wheel starts at position 2 and the level-2
        // wheel shows subjectArray[2]; both must use the same index to stay paired.
        deptlv1wv.setCurrentItem(DEFAULT_INDEX + 1);
        WheelAdapter adapter2 = new ArrayWheelAdapter<String>(subjectArray[DEFAULT_INDEX + 1]);
        deptlv2wv.setAdapter(adapter2);

        int color = getResources().getColor(R.color.wheel_view_current_color);
        deptlv1wv.setCurrentColorvalue(color);
        deptlv2wv.setCurrentColorvalue(color);

        // The level-2 wheel then starts at position 1 of that row.
        deptlv2wv.setCurrentItem(DEFAULT_INDEX);

        wheelListener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                String value = "";
                int index;
                int viewid = wheel.getId();
                // Both adapters are read on each event because the level-2 adapter is replaced
                // whenever the level-1 wheel moves.
                WheelAdapter wheeladapter = deptlv1wv.getAdapter();
                WheelAdapter wheeladapter2 = deptlv2wv.getAdapter();
                int cnt;
                String[] lv2subjects;
                switch (viewid) {
                    case R.id.dept_level1_wheelv:
                        cnt = wheeladapter.getItemsCount();
                        // newValue % cnt keeps the index inside the adapter's range; for example a
                        // position of 6 with 5 items gives index 1.
                        index = newValue % cnt;
                        value = wheeladapter.getItem(index);
                        lvtv.setText(value);
                        lv2subjects = subjectArray[index];
                        WheelAdapter adapter = new ArrayWheelAdapter<String>(lv2subjects);
                        deptlv2wv.setAdapter(adapter);
                        // The new row is reset to position 1 and the level-2 label is filled from
                        // it, so both labels change together.
                        deptlv2wv.setCurrentItem(DEFAULT_INDEX);
                        cnt = adapter.getItemsCount();
                        int deptlv2Index = deptlv2wv.getCurrentItem();
                        value = adapter.getItem(deptlv2Index);
                        deptlv2Tv.setText(value);
                        break;
                    case R.id.dept_level2_wheelv:
                        cnt = wheeladapter2.getItemsCount();
                        index = newValue % cnt;
                        value = wheeladapter2.getItem(index);
                        deptlv2Tv.setText(value);
                        break;
                }

            }
        };

        // Registered only after the starting positions are set, so the initial selection never
        // reaches this listener.
        deptlv1wv.addChangingListener(wheelListener);
        deptlv2wv.addChangingListener(wheelListener);

    }

    public static interface SelectedDeptItemCallback {
        public void selectWheelItem(View seletedView);
    }

    public SelectedDeptItemCallback getItemCallback() {
        return itemCallback;
    }

    /**
     * Set by whoever creates this fragment; confirm calls the stored callback.
     */
    public void setItemCallback(SelectedDeptItemCallback itemCallback) {
        this.itemCallback = itemCallback;
    }
}
