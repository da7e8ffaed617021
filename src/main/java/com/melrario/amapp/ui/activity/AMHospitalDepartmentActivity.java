/*
 * Shows a hospital's departments as two linked lists and opens the doctor list for the chosen
 * sub-department. onStart fetches one JSON payload holding both levels, but only when the level-1
 * list is still empty; the level-1 items go to the left adapter and the level-2 items are kept in
 * lv2itemlist. Each level-1 click, via onItemClick, filters that cached list by parent code into
 * the right-hand list. A level-2 selection, via onItemSelected, notifies the optional callback,
 * stores the choice in preferences and starts AMDoctorListActivity with the hospital id,
 * department id and name.
 */
package com.melrario.amapp.ui.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melrario.amapp.R;
import com.melrario.amapp.entity.AMListItem;
import com.melrario.amapp.entity.Lv2DepartmentInfo;
import com.melrario.amapp.entity.lv1lv2DepartmentJson;
import com.melrario.amapp.ui.adapter.AMLevel1FilterAdapter2;
import com.melrario.amapp.ui.adapter.AMLevel2FilterAdapter2;
import com.melrario.common.AMConstant;
import com.melrario.ui.BaseActivity;
import com.melrario.ui.ExtActivityManager;
import com.melrario.ui.MsgDialogTip;
import com.melrario.utils.PreferenceHelper;
import com.melrario.utils.SystemTool;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

@ContentView(R.layout.am_hospital_department)
public class AMHospitalDepartmentActivity extends BaseActivity implements AMLevel1FilterAdapter2.OnItemClickListener, AMLevel2FilterAdapter2.OnItemSelectedListener {
    /**
     * Optional listener set through setDepartmentCallback; when null, onItemSelected skips
     * notification and still navigates.
     */
    private DepartmentItemCallback departmentCallback;

    @ViewInject(R.id.none_hospital_department_tv)
    private TextView nonedataTv;

    @ViewInject(R.id.lv1_lstv)
    private ListView lv1departmentListView;

    /**
     * 二级科室列表
     */
    @ViewInject(R.id.lv2_lstv)
    private ListView lv2departmentListView;

    /**
     * 二级科室列表项集合
     */
    private List<Lv2DepartmentInfo> lv2itemlist = new ArrayList<Lv2DepartmentInfo>();

    private ObjectMapper objectmapper = new ObjectMapper();

    @ViewInject(R.id.hospital_department_back_tv)
    private TextView backtv;

    @ViewInject(R.id.hospital_department_title)
    private TextView titletv;

    @OnClick({R.id.hospital_department_back_tv})
    public void buttonOnClick(View v) {
        switch (v.getId()) {
            case R.id.hospital_department_back_tv:
                ExtActivityManager.create().finishActivity(aty);
                ExtActivityManager.create().finishActivity(AMSelectHospitalListActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injects the @ViewInject fields, so titletv and the list views are null until this call.
        ViewUtils.inject(this);
        String hospital = getIntent().getStringExtra(AMConstant.AM_HOSPITAL_NAME_KEY);
        titletv.setText(hospital);
    }

    /**
     * One client shared by every load of this activity; the cache and timeout settings in onStart
     * change this instance.
     */
    HttpUtils http = new HttpUtils();

    @Override
    protected void onStart() {
        super.onStart();
        // A missing id extra becomes 0 and is still formatted into the request URL.
        int hospitalid = getIntent().getIntExtra(AMConstant.AM_HOSPITAL_ID_KEY, 0);
        if (SystemTool.checkNetworkAvailable(aty)) {
        	// onStart also runs when returning from the doctor list, so the fetch happens only
        	// while the level-1 list has no rows.
        	if(lv1departmentListView.getCount() <1){
                String url = String.format(AMConstant.GET_DIVISION_BY_HOSPITALID, hospitalid);
                // Identical GET requests within 10 seconds are answered from the client's cache;
                // connect and read timeouts are 30 seconds each.
                http.configCurrentHttpCacheExpiry(10 * 1000);
                http.configSoTimeout(30 * 1000).configTimeout(30 * 1000);
                http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
                    private ProgressDialog mProgressDialog;
                    private List<? extends AMListItem> itemlist;

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        dismissDialog(mProgressDialog);
                        MsgDialogTip.showShort(aty, R.string.network_unavailable);
                    }

                    @Override
                    public void onStart() {
                        mProgressDialog = ProgressDialog.show(aty, "加载中...", "获取数据中请稍等", true, true, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                            }
                        });
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                    }

                    lv1lv2DepartmentJson listjson;

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // An empty body leaves both lists as they were, but the dialog is still
                        // dismissed below.
                        if (!TextUtils.isEmpty(responseInfo.result)) {
                            try {
                                // One response fills both levels. The assignment to lv2itemlist
                                // writes the activity field, not a local copy.
                                listjson = objectmapper.readValue(responseInfo.result, lv1lv2DepartmentJson.class);
                                itemlist = listjson.getLv1departmentlst();
                                lv2itemlist = listjson.getLv2departmentlst();
                            } catch (JsonParseException e) {
                                e.printStackTrace();
                            } catch (JsonMappingException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
							AMLevel1FilterAdapter2 adapter1 = new AMLevel1FilterAdapter2(aty,
									R.layout.am_lv1_list_item, (List) itemlist);
							lv1departmentListView.setAdapter(adapter1);
							// The listener has to be set before the click below, so any callback
							// fired from that row reaches onItemClick.
							adapter1.setmItemClickListener(AMHospitalDepartmentActivity.this);//有回调
                            //选中第一项,并处理点击事件
							if (adapter1.getCount() > 0) {
								// Clicks a fresh view built for row 0, so the first group's
								// departments can appear without a user tap.
								lv1departmentListView.getAdapter().getView(0, null, null).performClick();
							}
                        }
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                    }
                });
        	}
        } else {
            MsgDialogTip.showShort(aty, R.string.network_unavailable);
        }
    }

    @Override
    public void onItemClick(View view, int position, String id, String text) {
        int hospitalid = getIntent().getIntExtra(AMConstant.AM_HOSPITAL_ID_KEY, 0);
        String level2url = String.format(AMConstant.GET_LV2_DEPTMENT_LIST_URL, hospitalid, id);

        //使用缓存集合
        List<AMListItem> lv2itemlist0 = new ArrayList<AMListItem>();
		for (int i = 0; i < lv2itemlist.size(); i++) {
			Lv2DepartmentInfo item = lv2itemlist.get(i);
			if (id.equals(String.valueOf(item.getParentcode()))) {
				lv2itemlist0.add(item);
			}
		}
		AMLevel2FilterAdapter2 adapter2 = new AMLevel2FilterAdapter2(aty,
				R.layout.am_lv2_list_item, lv2itemlist0);
		adapter2.setItemSelectedListener(AMHospitalDepartmentActivity.this);
		lv2departmentListView.setAdapter(adapter2);
    }

    @Override
    public void onItemSelected(View view, int position, String id, String text) {
        int hospitalid = getIntent().getIntExtra(AMConstant.AM_HOSPITAL_ID_KEY, 0);
        if (departmentCallback != null) {
            departmentCallback.onDepartmentItemSelected(view, position, text);
        }
        Bundle bundle = new Bundle();
        bundle.putString(AMConstant.AM_DEPARTMENT_NAME_KEY, text);
        bundle.putString(AMConstant.AM_LV2_DEPARTMENT_ID_KEY, id);
        bundle.putInt(AMConstant.AM_HOSPITAL_ID_KEY, hospitalid);
        PreferenceHelper.write(aty, AMConstant.AM_SETTING_FILE, AMConstant.AM_LV2_DEPARTMENT_ID_KEY, id);
        PreferenceHelper.write(aty, AMConstant.AM_SETTING_FILE, AMConstant.AM_DEPARTMENT_NAME_KEY, text);
        Intent intent = new Intent();
        intent.putExtra(AMConstant.AM_HOSPITAL_ID_KEY, hospitalid);
        intent.putExtra(AMConstant.AM_LV2_DEPARTMENT_ID_KEY, id);
        intent.putExtra(AMConstant.AM_DEPARTMENT_NAME_KEY, text);
        intent.setClass(aty, AMDoctorListActivity.class);
        startActivityForResult(intent, AMConstant.AM_INTENT_APPOINTMENT_MAIN);
    }

    public void setDepartmentCallback(DepartmentItemCallback departmentCallback) {
        this.departmentCallback = departmentCallback;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Only the first event of a press triggers the back action. Repeats from a held
                // key are still consumed, because ret is true.
                if (event.getRepeatCount() == 0) {
                    backtv.performClick();
                }
                ret = true;
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;

    /**
     * Lets another component learn which level-2 department was picked. It receives the row view,
     * its position and its displayed text.
     */
    public interface DepartmentItemCallback {
        void onDepartmentItemSelected(View view, int position, String text);
    }
}
