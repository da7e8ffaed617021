/*
 * Shows one doctor's visit schedule and lets the user book a visit from it. The doctor name comes
 * from the fragment arguments, and the schedule is fetched with an HTTP GET in onStart and parsed
 * with Jackson into a DiagnoseInfo list that VisitItemAdapter draws as rows. The expand control
 * collapses or restores the list by swapping in an empty or a full adapter, with the flag field
 * and the arrow rotation tracking which one is shown. Each row's appointment button checks a
 * stored login flag, then either opens AMAppointDetailFragment with that row's fields or starts
 * the login screen. parentActivity must be set in onActivityCreated before onStart and the click
 * handlers use it.
 */
package com.melrario.amapp.ui.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melrario.amapp.R;
import com.melrario.amapp.entity.DiagnoseInfo;
import com.melrario.amapp.entity.DiagnoseListJson;
import com.melrario.amapp.ui.activity.AMLoginActivity;
import com.melrario.common.AMConstant;
import com.melrario.ui.MsgDialogTip;
import com.melrario.ui.widget.XListView;
import com.melrario.utils.PreferenceHelper;
import com.melrario.utils.ViewHelper;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Class :
 * 医生相关信息的fragment
 */
public class AMDoctorsInfoFragment extends Fragment implements XListView.IXListViewListener {

    @ViewInject(R.id.doctor_list_back_tv)
    private TextView backtv;
    @ViewInject(R.id.doctor_name_tv_title)
    private TextView doctorNameTtile;

    @ViewInject(R.id.visits_expand_tv)
    private TextView visitsExpandtv;

    @ViewInject(R.id.visits_expand_imgv)
    private ImageView visitsExpandImgv;

    @ViewInject(R.id.doctor_visit_info_lnlayout)
    private LinearLayout dvisitlnlayout;

    //此处的ListView填充出诊日期
    @ViewInject(R.id.visit_lstv)
    private ListView kjlistview;

    @ViewInject(R.id.doctor_name_tv)
    private TextView doctorNametv;

    @ViewInject(R.id.appointmented_number_tv)
    private TextView appointmentedNOtv;

    /**
     * Filled from a string array resource in onCreateView.
     */
    private String[] doctornames;

    /**
     * Null until onActivityCreated runs; onStart, the adapter and every click handler read it, so
     * they depend on that callback having run first.
     */
    private FragmentActivity parentActivity;

    //ImageLoader
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;

    /**
     * True while the schedule rows are shown; each press of the expand control inverts it.
     */
    private boolean flag = true;

    /**
     * One client is reused for every request this fragment sends, including the one repeated on
     * each onStart.
     */
    private HttpUtils http = new HttpUtils();

    //Jackson解析网络传回来的JSON数据
    ObjectMapper objectMapper = new ObjectMapper();
    /**
     * Last parsed schedule, kept so that expanding the list again can rebuild the adapter from it
     * without a new request.
     */
    List<DiagnoseInfo> diagnoselist;

    /**
     * Both ids must be in the views passed to ViewUtils.inject, the main layout or the footer, for
     * the click to reach this method.
     */
    @OnClick({R.id.doctor_info_back_tv, R.id.visits_expand_tv})
    public void buttonOnClick(View v) {
        FragmentManager fm = parentActivity.getSupportFragmentManager();
        switch (v.getId()) {
            case R.id.doctor_info_back_tv:
                fm.popBackStack();
                break;
            case R.id.visits_expand_tv:
                // After addFooterView, ListView wraps whatever adapter it is given in a
                // HeaderViewListAdapter, so getAdapter returns that wrapper type or null.
                HeaderViewListAdapter adapter = (HeaderViewListAdapter)kjlistview.getAdapter();
                // Collapsing keeps the footer but shows zero rows and turns the arrow 180 degrees;
                // expanding rebuilds from diagnoselist, and a null list simply gives zero rows
                // because getCount checks for null.
                if (flag) {
                    kjlistview.setAdapter(new VisitItemAdapter(new ArrayList<DiagnoseInfo>()));
                    ViewHelper.setRotation(visitsExpandImgv, 180);
                } else {
                    kjlistview.setAdapter(new VisitItemAdapter(diagnoselist));
                    ViewHelper.setRotation(visitsExpandImgv, 0);
                }
                flag = !flag;
                break;
        }
    }

    //选择预约号
    @OnItemClick(R.id.visit_lstv)
    public void onListItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Unlike the row's appointment button, this path checks no login and gives the detail
        // fragment no arguments.
        ViewHolder tag = (ViewHolder)view.getTag();
        FragmentManager fm = getFragmentManager();
        AMAppointDetailFragment detailfgmt = new AMAppointDetailFragment();
        // addToBackStack(null) lets the back control's popBackStack return to this schedule.
        fm.beginTransaction().replace(R.id.content_with_title_layout, detailfgmt).addToBackStack(null).
                setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.am_doctor_detail_info, container, false);
        // Binds the @ViewInject fields and the @OnClick and @OnItemClick methods to views found in
        // this layout.
        ViewUtils.inject(this, view);
        doctornames = getResources().getStringArray(R.array.doctor_list_test);
        // The caller must set arguments carrying the doctor name, or getArguments() is null here;
        // the same name fills both the body and the title.
        String doctorname = getArguments().getString(AMConstant.AM_DOCTOR_NAME_KEY);
        doctorNametv.setText(doctorname);
        doctorNameTtile.setText(doctorname);
        return view;
    }

    @Override
    public void onStart() {
        // onStart runs on every return to the foreground, so the footer setup below is guarded and
        // the schedule request is sent again each time.
        super.onStart();
        // A view kept through a stop and a start has its footer already.
        if (kjlistview.getFooterViewsCount() == 0) {
            // Injecting the footer binds its annotated views and click handlers to this fragment
            // as well.
            final View footview = parentActivity.getLayoutInflater().inflate(R.layout.am_doctor_visit_info_foot, null);
            ViewUtils.inject(this, footview);
            kjlistview.addFooterView(footview);
        }
        //读传过来的医院ID
        int hospitalid = getArguments().getInt("hospitalid");
        // The department id is read as a String while the hospital and doctor ids are ints.
        String departmentid = getArguments().getString("departmentid");
        int doctorid = getArguments().getInt("doctorid");
        // The values fill the placeholders of GET_DOCTOR_SCHEDULING in order hospital, department,
        // doctor; each placeholder must accept its argument's type, or String.format throws.
        String url = String.format(AMConstant.GET_DOCTOR_SCHEDULING, hospitalid, departmentid, doctorid);
        // Indeterminate and cancelable; cancelling only closes the dialog, the request keeps
        // running and its callbacks still fire.
        final ProgressDialog mProgressDialog = ProgressDialog.show(parentActivity, "加载中...", "获取数据中请稍等", true, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {

            }
        });
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String jsonstr = responseInfo.result;
                try {
                    DiagnoseListJson docjson = objectMapper.readValue(jsonstr, DiagnoseListJson.class);
                    // A null result or a null schedule leaves the current adapter and diagnoselist
                    // untouched.
                    if(docjson != null) {
                        diagnoselist = docjson.getDiagnosedate();
                        if(diagnoselist != null) {
                            kjlistview.setAdapter(new VisitItemAdapter(diagnoselist));
                        }
                    }
                } catch (JsonParseException e) {
                    // Parse failures are only printed; the code still falls through to close the
                    // dialog below.
                    e.printStackTrace();
                } catch (JsonMappingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                //关闭ProgressDialog
                if(mProgressDialog != null && mProgressDialog.isShowing())
                    mProgressDialog.dismiss();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // The isShowing check skips a dialog the user has already cancelled.
                if(mProgressDialog != null && mProgressDialog.isShowing())
                    mProgressDialog.dismiss();
                MsgDialogTip.showShort(parentActivity, R.string.network_unavailable);
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        parentActivity = getActivity();
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    /**
     * Keeps one row's views together so a recycled row can be refilled without another injection.
     */
    private static class ViewHolder {
        TextView visitordateTv;
        TextView weekdayTv;
        TextView ampmTv;
        TextView appointmentdoctorBtn;
        TextView appointmentStatusTv;

        ImageView appointmentImgv;
    }

    //ListView的Adapter，出诊时间的项类
    class VisitItemAdapter extends BaseAdapter{

        String[] array;
        /**
         * Overwritten by every inflate in getView, so these only hold the newest row's views until
         * they are copied into a ViewHolder.
         */
        @ViewInject(R.id.visit_date_tv)
        private TextView visitordateTv;

        @ViewInject(R.id.week_of_day_tv)
        private TextView weekdayTv;

        @ViewInject(R.id.am_pm_tv)
        private TextView ampmTv;

        @ViewInject(R.id.appointment_doctor_btn)
        private TextView appointmentdoctorBtn;

        @ViewInject(R.id.appointment_count_status_tv)
        private TextView appointmentStatusTv;

        @ViewInject(R.id.appointment_doctor_imgv)
        private ImageView appointmentImgv;

        List<DiagnoseInfo> diagnoselist;

        public VisitItemAdapter() {}

        public VisitItemAdapter(String[] array) {
            this.array = array;
        }

        public VisitItemAdapter(List<DiagnoseInfo> diagnoselist) {
            this.diagnoselist = diagnoselist;
        }

        @Override
        public int getCount() {
            // Counts only diagnoselist; an adapter built from a string array reports zero rows.
            return diagnoselist != null ? diagnoselist.size() : 0;
        }

        @Override
        public DiagnoseInfo getItem(int position) {
            // getView calls this only for positions below getCount, so it is never reached with an
            // empty list there.
            return (diagnoselist != null && diagnoselist.size() > 0) ? diagnoselist.get(position):null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder;
            if(convertView == null) {
                view = parentActivity.getLayoutInflater().inflate(R.layout.am_doctor_visits_item, parent,false);
                // Also binds onbuttonclick to this row's appointment button.
                ViewUtils.inject(this, view);
                holder = new ViewHolder();
                holder.visitordateTv = visitordateTv;
                holder.weekdayTv = weekdayTv;
                holder.ampmTv = ampmTv;
                holder.appointmentStatusTv = appointmentStatusTv;
                holder.appointmentdoctorBtn = appointmentdoctorBtn;
                holder.appointmentImgv = appointmentImgv;
                view.setTag(holder);
            } else {
                holder = (ViewHolder)view.getTag();
            }
            DiagnoseInfo dinfo = getItem(position);
            // A row with registerQty above 0 gets the bookable image; 0 or less gets the
            // unavailable one.
            holder.appointmentImgv.setImageResource((dinfo.registerQty > 0) ? R.drawable.appointment_button : R.drawable.unavaliable_number_button);
            holder.ampmTv.setText(dinfo.dayTimeName);
            holder.weekdayTv.setText(dinfo.weekDayName);
            holder.visitordateTv.setText(dinfo.diagnoseDate);
            // dayTime 0 or 1 takes am_color, 2 and above take pm_color.
            holder.ampmTv.setTextColor((dinfo.dayTime < 2)? parentActivity.getResources().getColor(R.color.am_color):parentActivity.getResources().getColor(R.color.pm_color));
            //为了区分button的状态值
            holder.appointmentdoctorBtn.setTag(dinfo);
            return view;
        }

        public void refresh(){
            // Tells the list to drop its current data; getCount and getView are then read again.
            notifyDataSetInvalidated();
        }

        @OnClick(R.id.appointment_doctor_btn)
        public void onbuttonclick(View view) {
            // The login state is only the boolean stored under AM_ISLOGINED_PREF_KEY in the
            // AM_SETTING_FILE preferences.
            boolean islogin = PreferenceHelper.readBoolean(parentActivity,AMConstant.AM_SETTING_FILE, AMConstant.AM_ISLOGINED_PREF_KEY);
            if (islogin) {
                FragmentManager fm = parentActivity.getSupportFragmentManager();
                DiagnoseInfo dginfo = (DiagnoseInfo)view.getTag();
                AMAppointDetailFragment detailfgmt = new AMAppointDetailFragment();
                Bundle bundle = new Bundle();
                // These keys must match the names AMAppointDetailFragment reads; note "hospitalId"
                // here against "hospitalid" in this fragment's own arguments.
                bundle.putInt("hospitalId", dginfo.hospitalId);
                bundle.putInt("doctorid", dginfo.doctorId);
                bundle.putInt("diagnoseid", dginfo.id);
                bundle.putInt("divisionId", dginfo.divisionId);
                bundle.putInt("weekDay", dginfo.weekDay);
                bundle.putString("date", dginfo.diagnoseDate);
                bundle.putString("weekDayName", dginfo.weekDayName);
                bundle.putInt("dayTime", dginfo.dayTime);
                bundle.putInt("regtime", dginfo.isRegtime);
                bundle.putString("doctorIdName", dginfo.doctorIdName);       //医生名字
                bundle.putString("dayTimeName", dginfo.dayTimeName);
                // A null or empty type name is stored as an empty string.
                bundle.putString("diagnoseTypeName", TextUtils.isEmpty(dginfo.diagnoseTypeName) ? "" : dginfo.diagnoseTypeName);
                bundle.putFloat("price", dginfo.price.floatValue());
                detailfgmt.setArguments(bundle);
                fm.beginTransaction().replace(R.id.content_with_title_layout, detailfgmt).addToBackStack(null).
                        setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
            } else {
                Intent intent = new Intent(parentActivity, AMLoginActivity.class);
                // Started from the fragment, so the login result with this request code is
                // delivered to this fragment's onActivityResult rather than only to the activity.
                startActivityForResult(intent, AMConstant.AM_INTENT_APPOINTMENT_LOGINED);
            }
        }

    }
}
