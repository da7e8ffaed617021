/*
 * Searches the server for hospitals and departments matching a keyword passed in the launching
 * Intent, and shows them as a two-level list. The GET request's callback parses the JSON with
 * Jackson, fills the hospital list and simulates a tap on its first row. onItemClick fills the
 * department list from the tapped hospital's divisions and stores that hospital's id in
 * hospitalid. onItemSelected then opens the doctor list with the keyword, that hospital id and the
 * chosen department. The department list gets an adapter only in onItemClick, so a department can
 * be chosen only after a hospital row has been clicked.
 */
package com.melrario.amapp.ui.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melrario.amapp.R;
import com.melrario.amapp.entity.AMListItem;
import com.melrario.amapp.entity.DepartmentBySearchDetail;
import com.melrario.amapp.entity.HospitalBySearchDetail;
import com.melrario.amapp.entity.SearchDetailsJson;
import com.melrario.amapp.ui.adapter.AMLevel1FilterAdapter2;
import com.melrario.amapp.ui.adapter.AMLevel2FilterAdapter2;
import com.melrario.common.AMConstant;
import com.melrario.ui.BaseActivity;
import com.melrario.ui.ExtActivityManager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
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

/**
 * The layout comes from the annotation and is applied by ViewUtils.inject in onCreate; the
 * activity itself listens for clicks on both list levels.
 */
@ContentView(R.layout.am_hospital_department_aty)
public class AMSearchHospitalDepartmentActivity extends BaseActivity implements
		AMLevel1FilterAdapter2.OnItemClickListener,
		AMLevel2FilterAdapter2.OnItemSelectedListener {
	@ViewInject(R.id.hospital_department_lnlayout)
	private LinearLayout departmentlnlayout;
	@ViewInject(R.id.hospital_department_title)
	private TextView titletv;
	@ViewInject(R.id.lv1_lstv)
	private ListView hospitalListView;
	@ViewInject(R.id.lv2_lstv)
	private ListView lv2departmentListView;
	@ViewInject(R.id.hospital_department_back_tv)
	private TextView backtv; // 返回按钮
	@ViewInject(R.id.none_hospital_department_tv)
	private TextView nonehospTv;
	@ViewInject(R.id.lv_lnlayout)
	private LinearLayout lvlayout;

	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Optional observer told about each department selection; it stays null unless
	 * setDepartmentCallback is called, and onItemSelected then skips it.
	 */
	private DepartmentItemCallback departmentCallback;
	private ObjectMapper objectmapper = new ObjectMapper();
	/**
	 * Hospitals from the last parsed response; onItemClick searches it by id, so it must be
	 * non-null before any hospital row is clicked.
	 */
	public List<HospitalBySearchDetail> hospitalitemlist;
	private List<DepartmentBySearchDetail> lv2itemlist = new ArrayList<DepartmentBySearchDetail>();

	HttpUtils http = new HttpUtils();
	/**
	 * Id of the last clicked hospital, parsed from its string id; it is 0 until the first click
	 * and is passed on with the department choice.
	 */
	int hospitalid;

	@OnClick({ R.id.hospital_department_back_tv })
	public void buttonOnClick(View v) {
		switch (v.getId()) {
		case R.id.hospital_department_back_tv: {
			ExtActivityManager.create().finishActivity(aty); // 销毁医院部门页面
			// Closing the hospital list as well leaves both screens in one step.
			ExtActivityManager.create().finishActivity(
					AMSelectHospitalListActivity.class); // 销毁医院页面
			break;
		}

		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Comes before ViewUtils.inject, which applies the @ContentView layout, because Android
		// requires window features to be requested before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ViewUtils.inject(this);
	}

	@Override
	public void onStart() {
		// onStart runs each time the screen becomes visible, so the search is sent again on every
		// return here.
		super.onStart();
		// 通过传递过来的关键词查询该关键词的部门和医院列表
		Intent intent = getIntent();
		String keyword = intent.getStringExtra(AMConstant.AM_SEARCH_KEYWORD);
		/******************************* 查询医院科室列表 ********************************/
		final String apihospitaldepartmentreqstr = String.format(
				AMConstant.AM_SEARCH_DETAILS,
				keyword);
		// Responses are cached for 10,000 ms (1000 * 10), so the same GET repeated within ten
		// seconds can be answered from the cache; the socket and connection timeouts are both
		// 30,000 ms.
		http.configCurrentHttpCacheExpiry(1000 * 10);
		http.configSoTimeout(30000).configTimeout(30000);
		RequestParams reqp = new RequestParams();
		reqp.addQueryStringParameter("keyword", keyword);
		http.send(HttpRequest.HttpMethod.GET, apihospitaldepartmentreqstr, reqp,
				new RequestCallBack<String>() {
					// mProgressDialog is created in this callback's onStart and closed on success,
					// on an empty body and on failure.
					SearchDetailsJson listjson;
					private ProgressDialog mProgressDialog;

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (!TextUtils.isEmpty(responseInfo.result)) {
							try {
								// A parse or mapping error goes to the catch blocks, which only
								// print the trace, so the views keep their previous visibility.
								listjson = objectmapper.readValue(
										responseInfo.result,
										SearchDetailsJson.class);
								hospitalitemlist = listjson.hospitallist;
								lv2itemlist = listjson.divisionlist;

								List<? extends AMListItem> listitem = hospitalitemlist;

								// A null or empty hospital list shows the "none" text and hides
								// the list area.
								if (listitem != null && listitem.size() > 0) {
									AMLevel1FilterAdapter2 adapter1 = new AMLevel1FilterAdapter2(
											aty, R.layout.am_lv1_list_item,
											(List) listitem);

									hospitalListView.setAdapter(adapter1);
									adapter1.setmItemClickListener(
											hospitalListView, AMSearchHospitalDepartmentActivity.this);

									// 请求数据后，自动点击第一个列表项
									View view = hospitalListView.getAdapter().getView(0, null, null);
									if (view != null) {
										hospitalListView.performItemClick(view, 0, 0);
									}
									nonehospTv
											.setVisibility(View.GONE);
									lvlayout.setVisibility(View.VISIBLE);
								} else {
									nonehospTv
											.setVisibility(View.VISIBLE);
									lvlayout.setVisibility(View.GONE);
								}
							} catch (JsonParseException e) {
								e.printStackTrace();
							} catch (JsonMappingException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							} finally {
								// The finally block runs after both a parse and a parse error, so
								// the dialog closes either way.
								if (mProgressDialog != null && mProgressDialog.isShowing()) {
									mProgressDialog.dismiss();
									}
								}
							}
						else {
							// An empty response body shows the "none" text and hides both lists.
							nonehospTv.setVisibility(View.VISIBLE);
							lvlayout.setVisibility(View.GONE);
							dismissDialog(mProgressDialog);
						}
					}

					@Override
					public void onStart() {
						// The dialog is indeterminate and cancelable; its empty cancel listener
						// does nothing else, so cancelling does not stop the request.
						mProgressDialog = ProgressDialog.show(aty, "加载中...",
								"获取数据中请稍等", true, true,
								new DialogInterface.OnCancelListener() {

									@Override
									public void onCancel(DialogInterface dialog) {
									}

								});
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onFailure(HttpException error,
							String msg) {
						// A failed request only closes the dialog; the lists and the "none" text
						// stay as they were.
						dismissDialog(mProgressDialog);
					}
				});
	}

	@Override
	public void onItemClick(View view, int position, String item_id,
			String item_name) {
		// Integer.parseInt throws NumberFormatException unless item_id is a decimal integer
		// string.
		hospitalid = Integer.parseInt(item_id);
		// 更新二级分类
		List<AMListItem> curr_lv2items = new ArrayList<AMListItem>();
		// Takes the first hospital whose id string equals item_id; for example, with ids "3" and
		// "7" and item_id "7", the second hospital's divisions are copied. With no match, the
		// department list stays empty.
		for (HospitalBySearchDetail hi : hospitalitemlist) {
			if (item_id.equals(hi.getId())) {
				for (DepartmentBySearchDetail hospitalDepartment : hi.divsions) {
					curr_lv2items.add(hospitalDepartment);
				}
				break;
			}
		}

		// 为二级分类区域准备好相应的数据
		AMLevel2FilterAdapter2 adapter2 = new AMLevel2FilterAdapter2(aty,
				R.layout.am_lv2_list_item, curr_lv2items);
		adapter2.setItemSelectedListener(this);
		lv2departmentListView.setAdapter(adapter2);
	}

	@Override
	public void onItemSelected(View view, int position, String item_id,
			String item_name) {
		if (departmentCallback != null) {
			departmentCallback.onDepartmentItemSelected(view, position,
					item_name);
		}
		// The keyword is read again from this activity's own Intent; the hospital id goes as an
		// int and the department id as a string.
		Intent intent = new Intent();
		intent.setClass(aty, AMDoctorListActivity.class);
		String keyword = getIntent().getStringExtra(AMConstant.AM_SEARCH_KEYWORD);
		intent.putExtra(AMConstant.AM_SEARCH_KEYWORD, keyword);
		intent.putExtra(AMConstant.AM_HOSPITAL_ID_KEY, hospitalid);
		intent.putExtra(AMConstant.AM_DEPARTMENT_NAME_KEY, item_name); // 科室名称，
		intent.putExtra(AMConstant.AM_LV2_DEPARTMENT_ID_KEY, item_id); // 所选择科室的id

		startActivity(intent);

	}

	/**
	 * Replaces any earlier callback; passing null stops the notifications.
	 */
	public void setDepartmentCallback(DepartmentItemCallback itemcheckedcallback) {
		this.departmentCallback = itemcheckedcallback;
	}

	public interface DepartmentItemCallback {
		void onDepartmentItemSelected(View view, int position, String name);
	}
}
