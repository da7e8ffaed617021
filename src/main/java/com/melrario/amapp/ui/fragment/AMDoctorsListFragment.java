/*
 * Shows the doctors of one hospital department in a pull-to-refresh list and opens a doctor's
 * detail screen when a row is tapped. onCreateView inflates and injects the views and sets the
 * title from the arguments. onActivityCreated stores the host activity, which onStart then uses to
 * show a progress dialog and send a GET request built from the hospital id and level-2 department
 * id. The JSON reply is mapped into the shared doctorlist field, and only then is a
 * DoctorItemAdapter attached, since the adapter reads that field for every row. Each row keeps a
 * ViewHolder in its tag, and onListItemClick reads that holder back to build the detail fragment's
 * arguments.
 */
package com.melrario.amapp.ui.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrario.amapp.R;
import com.melrario.amapp.entity.DoctorInfo;
import com.melrario.amapp.entity.DoctorListJson;
import com.melrario.common.AMConstant;
import com.melrario.ui.MsgDialogTip;
import com.melrario.ui.widget.XListView;
import com.melrario.ui.widget.anime.DefaultImageViewLoaderListener;
import com.melrario.utils.CommonUtils;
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
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Acts as its own XListView listener, but pull-to-refresh and load-more only stop their
 * indicators; the list data comes only from the request sent in onStart.
 */
public class AMDoctorsListFragment extends Fragment implements XListView.IXListViewListener {

    @ViewInject(R.id.doctors_lstv)
    private XListView kjlistview;
    @ViewInject(R.id.doctor_list_back_tv)
    private TextView backtv;
    /**
     * Shows the size of the parsed doctor list, set after each successful response.
     */
    @ViewInject(R.id.doctors_num_tv)
    private TextView doctornumtv;
    @ViewInject(R.id.department_title_name)
    private TextView titlename;

    /**
     * Assigned in onActivityCreated and null before it, so onStart and the click handlers rely on
     * that callback having run first.
     */
    private FragmentActivity parentActivity;
    private String[] doctornames;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Built in onCreateView and passed to every displayImage call in getView.
     */
    DisplayImageOptions options;
    HttpUtils http = new HttpUtils();
    ObjectMapper objectmapper = new ObjectMapper();
    /**
     * Null until the first successful response; a reply without a list turns it into an empty
     * list, so it is non-null whenever an adapter exists.
     */
    private List<DoctorInfo> doctorlist;

    /**
     * Per-row cache stored as the row view's tag; besides the views it keeps the doctor id and
     * division name that onListItemClick reads back, and docdepartmentTv actually shows the
     * hospital name.
     */
    private static class ViewHolder {
        public TextView goodatTv;
        public int doctorid;
        public TextView appointmentcntTv;
        public ImageView image;
        public TextView docdepartmentTv;
        public TextView docjbtv;
        public TextView docnameTv;
        public String headimgurl;
        public String departmentstr;
        public TextView numStatusTv;
    }

    /**
     * Removes this fragment first, then pops the back stack so the previous entry is shown again.
     */
    @OnClick(R.id.doctor_list_back_tv)
    public void buttonOnClick(View v) {
        FragmentManager fm = parentActivity.getSupportFragmentManager();
        switch (v.getId()) {
            case R.id.doctor_list_back_tv:
                fm.beginTransaction().remove(this).commit();
                fm.popBackStack();
                break;
        }
    }

    @OnItemClick(R.id.doctors_lstv)
    public void onListItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tag is the ViewHolder that getView attached, holding the values from the row's
        // latest bind.
        ViewHolder vh=(ViewHolder)view.getTag();
        // Requires the fragment arguments to be set; a missing hospital id reads as 0 from the
        // Bundle.
        String departmentid = getArguments().getString(AMConstant.AM_LV2_DEPARTMENT_ID_KEY);
        int hospitalid=getArguments().getInt(AMConstant.AM_HOSPITAL_ID_KEY);
        int doctorid=vh.doctorid;
        FragmentManager fm = parentActivity.getSupportFragmentManager();
        AMDoctorsInfoNewFragment doctoryfgmt = new AMDoctorsInfoNewFragment();
        Bundle bundle = new Bundle();
        // Values come from the row's views and holder rather than from doctorlist, so they match
        // what the tapped row shows.
        bundle.putString(AMConstant.AM_DOCTOR_NAME_KEY, vh.docnameTv.getText().toString());
        bundle.putString(AMConstant.AM_DOCTOR_DEPARTMENT_KEY, vh.departmentstr);
        // docdepartmentTv holds the hospital name (see getView), which is why it fills the
        // hospital key.
        bundle.putString(AMConstant.AM_DOCTOR_HOSPITAL_KEY, vh.docdepartmentTv.getText().toString());
        bundle.putString(AMConstant.AM_DOCTOR_GOODAT_KEY, vh.goodatTv.getText().toString());
        bundle.putString("departmentid", departmentid);
        bundle.putInt("hospitalid",hospitalid);
        bundle.putInt("doctorid",doctorid);
        // The image view's tag holds the photo URL that getView stored there.
        bundle.putString("headimgurl",(String)vh.image.getTag());
        doctoryfgmt.setArguments(bundle);
        // Replace plus addToBackStack lets Back return to this list.
        fm.beginTransaction().replace(R.id.content_with_title_layout, doctoryfgmt).addToBackStack(null)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.am_doctors_list_layout, container, false);
        // Fills the @ViewInject fields, which every line below depends on.
        ViewUtils.inject(this, view);
        Bundle bundle = getArguments();
        // Without arguments the title keeps whatever the layout sets.
        if (bundle!= null) {
            String department = bundle.getString(AMConstant.AM_DEPARTMENT_NAME_KEY);
            titlename.setText(department);
        }
        doctornames = getResources().getStringArray(R.array.doctor_list_test);
        // Both gestures are enabled, but onRefresh and onLoadMore only end their animations.
        kjlistview.setPullRefreshEnable(true);
        kjlistview.setPullLoadEnable(true);
        kjlistview.setXListViewListener(this);
        kjlistview.setRefreshTime(CommonUtils.formatDate(System.currentTimeMillis(), AMConstant.DATETIME_PATTERN));
        // Loading shows default_image, an empty URI or failed load shows doctor_photo; bitmaps are
        // cached in memory and on disk and fade in over 1000 ms.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_image)
                .showImageForEmptyUri(R.drawable.doctor_photo)
                .showImageOnFail(R.drawable.doctor_photo)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(1000))
                .build();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Every call to onStart sends a fresh request and, on success, attaches a new adapter.
        String departmentid = getArguments().getString(AMConstant.AM_LV2_DEPARTMENT_ID_KEY);
        int hospitalid=getArguments().getInt(AMConstant.AM_HOSPITAL_ID_KEY);
        // The hospital id goes first and the department id second, matching the order in which the
        // URL pattern's placeholders consume them.
        String url = String.format(AMConstant.GET_DOCTOR_LIST_URL2, hospitalid,departmentid);

        // Indeterminate and cancelable; the cancel listener is empty, so cancelling only hides the
        // dialog and the request is not stopped here.
        final ProgressDialog mProgressDialog = ProgressDialog.show(parentActivity, "加载中...", "获取数据中请稍等", true, true,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {

                    }
                });

        http.send(HttpRequest.HttpMethod.GET, url,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String jsonstr = responseInfo.result;
                        try {
                            // doctorlist must be assigned before the adapter is set, because the
                            // adapter reads the field on every call. A null list counts as empty.
                            DoctorListJson docjson = objectmapper.readValue(jsonstr, DoctorListJson.class);
                            doctorlist = docjson.getDoctorlist();
                            if (doctorlist == null) {
                                doctorlist = new ArrayList<DoctorInfo>();
                            }
                            // A new adapter is created per response, and the count label is set
                            // from the same list.
                            kjlistview.setAdapter(new DoctorItemAdapter());
                            doctornumtv.setText(String.valueOf(doctorlist.size()));
                        } catch (JsonParseException e) {
                            e.printStackTrace();
                            MsgDialogTip.showShort(parentActivity, "未知错误，请稍后再试!");
                        } catch (JsonMappingException e) {
                            e.printStackTrace();
                            MsgDialogTip.showShort(parentActivity, "未知错误，请稍后再试!");
                        } catch (IOException e) {
                            e.printStackTrace();
                            MsgDialogTip.showShort(parentActivity, "未知错误，请稍后再试!");
                        }

                        // Dismissed after the parse attempt whether it succeeded or not.
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }

                    }

                    @Override
                    public void onFailure(HttpException exception, String content) {
                        // On a network failure the list keeps whatever it showed before.
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        MsgDialogTip.showShort(parentActivity, R.string.network_unavailable);
                    }
                }

        );


    }

    /**
     * Inner class so it can read doctorlist and parentActivity; its injected fields are pointed at
     * each newly inflated row's views by ViewUtils.inject in getView and are only meaningful right
     * after that call.
     */
    class DoctorItemAdapter extends BaseAdapter {
        @ViewInject(R.id.doctor_name_tv)
        private TextView doctorNametv;
        @ViewInject(R.id.appoint_count_tv)
        private TextView appointcountTv;
        @ViewInject(R.id.doctor_head_imgv)
        private ImageView doctorheadImgv;
        @ViewInject(R.id.number_status_tv)
        private TextView numStatusTv;

        @Override
        public Object getItem(int position) {
            // Returns null for positions at or past the end instead of throwing.
            return position < this.getCount() ? doctorlist.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids do not follow a doctor across responses.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            final View view;
            String imageurl = doctorlist.get(position).getPhoto();
            // Only a freshly inflated row is injected; a recycled row reuses the holder in its
            // tag.
            if (convertView == null) {
                view = parentActivity.getLayoutInflater().inflate(R.layout.am_doctor_item, parent, false);
                // Injects into the adapter's own fields, which point at this row's views only
                // until the next inflation; copying them into the holder at once keeps each row
                // tied to its own views.
                ViewUtils.inject(this, view);
                holder = new ViewHolder();
                holder.docnameTv = doctorNametv;
                // These three views are looked up directly rather than through injected fields.
                holder.docjbtv = (TextView) view.findViewById(R.id.doctor_jbtitle_tv);
                holder.docdepartmentTv = (TextView) view.findViewById(R.id.doctor_department_tv);
                holder.goodatTv = (TextView) view.findViewById(R.id.goodAttv);
                holder.appointmentcntTv = appointcountTv;
                holder.image = doctorheadImgv;
                holder.numStatusTv = numStatusTv;
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            // Every bind rewrites the holder's data fields, so a recycled row does not keep the
            // previous doctor's values.
            holder.doctorid  = doctorlist.get(position).getDoctorid();
            holder.docnameTv.setText(doctorlist.get(position).getName());
            holder.docjbtv.setText(doctorlist.get(position).getPositionname());
            holder.docdepartmentTv.setText(doctorlist.get(position).getHospitalname());
            holder.goodatTv.setText(doctorlist.get(position).getGoodAt());
            holder.appointmentcntTv.setText(String.valueOf(doctorlist.get(position).getHisrequm()));
            // Read straight from the divisioname field and later passed on as the department name.
            holder.departmentstr=doctorlist.get(position).divisioname;
            // The tag carries the photo URL that onListItemClick forwards as headimgurl.
            holder.image.setTag(imageurl);
            if (imageurl.equals(holder.image.getTag())) {
                imageLoader.displayImage(imageurl, holder.image, options, DefaultImageViewLoaderListener.getInstance());
            } else {
                holder.image.setImageResource(R.drawable.default_image);
            }

            int count=doctorlist.get(position).getSyreqnum();   // 为零时，预约不可用
            // Example: a remaining count of 3 gives the available colour and background, while 0
            // or less gives the unavailable ones; only colours change, since the number shown
            // comes from getHisrequm.
            if(count>0) {
                holder.appointmentcntTv.setTextColor(parentActivity.getResources().getColor(R.color.avaliable_status_color));
                holder.numStatusTv.setBackgroundResource(R.drawable.avaliable_number_bg);
            }else{
                holder.appointmentcntTv.setTextColor(parentActivity.getResources().getColor(R.color.unavaliable_status_color));
                holder.numStatusTv.setBackgroundResource(R.drawable.unavaliable_number_bg);
            }
            return view;
        }

        public void refresh() {
            this.notifyDataSetInvalidated();
        }

        @Override
        public int getCount() {
            return doctorlist.size();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs before onStart, which needs parentActivity for the progress dialog.
        this.parentActivity = getActivity();
    }

    @Override
    public void onRefresh() {
        // No reload happens; the pull-down animation is ended at once.
        kjlistview.stopRefresh();
    }

    @Override
    public void onLoadMore() {
        // Likewise ends the load-more indicator without fetching more rows.
        kjlistview.stopLoadMore();
    }
}
