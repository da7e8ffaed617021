/*
 * Shows one hospital's departments in two linked lists. A single GET returns both levels: the
 * level-1 entries fill the left list, and the level-2 entries are kept in lv2itemlist. Clicking a
 * level-1 entry filters lv2itemlist by parent code into the right list. Choosing a level-2 entry
 * notifies departmentCallback, saves the department id and name to preferences, and opens the
 * doctor list. The arguments must carry the hospital name and id, and parentActivity is set in
 * onActivityCreated before the request is sent.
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melrario.amapp.R;
import com.melrario.amapp.entity.AMListItem;
import com.melrario.amapp.entity.Lv2DepartmentInfo;
import com.melrario.amapp.entity.lv1lv2DepartmentJson;
import com.melrario.amapp.ui.activity.AMDoctorListActivity;
import com.melrario.amapp.ui.adapter.AMLevel1FilterAdapter2;
import com.melrario.amapp.ui.adapter.AMLevel2FilterAdapter2;
import com.melrario.common.AMConstant;
import com.melrario.ui.MsgDialogTip;
import com.melrario.utils.PreferenceHelper;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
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

public class AMHospitalDepartmentFragment extends Fragment implements AMLevel1FilterAdapter2.OnItemClickListener,AMLevel2FilterAdapter2.OnItemSelectedListener {
	/**
	 * Assigned in onActivityCreated; the click handlers and the request callbacks all read it, so
	 * they rely on running after that step.
	 */
	private FragmentActivity parentActivity;

	@ViewInject(R.id.hospital_department_back_tv) private TextView backtv;
	@ViewInject(R.id.hospital_department_title) private TextView titletv;
	@ViewInject(R.id.lv1_lstv) private ListView lv1departmentListView;
	@ViewInject(R.id.lv2_lstv) private ListView lv2departmentListView;
	@ViewInject(R.id.none_hospital_department_tv) private TextView nonedataTv;
	
	/**
	 * Set through setDepartmentCallback; onItemSelected calls it directly, so it must be set
	 * before a level-2 entry is chosen.
	 */
	private DepartmentItemCallback departmentCallback;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance(); 
	DisplayImageOptions options;
	private ObjectMapper objectmapper = new ObjectMapper();
	/**
	 * Starts empty, so a level-1 click before data arrives gives an empty right list. Each
	 * successful parse replaces it with the response's level-2 entries.
	 */
	private List<Lv2DepartmentInfo> lv2itemlist = new ArrayList<Lv2DepartmentInfo>();

	//依赖注入，只需要对id进行注解，然后对病症执行执行点击事件，会将所有标签为id的控件都执行点击事件 
	@OnClick({R.id.hospital_department_back_tv})
	public void buttonOnClick(View v){ 
		FragmentManager fm = parentActivity.getSupportFragmentManager();
		switch(v.getId()){
			case R.id.hospital_department_back_tv:
				// Removes this fragment and then pops the back stack, so both the fragment and the
				// last back-stack entry go away.
				fm.beginTransaction().remove(this).commit();
				fm.popBackStack();
			    break;
			    
			default:
			    break;
		}
	}

	HttpUtils http = new HttpUtils(); 
    
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.am_hospital_department, container, false);
		ViewUtils.inject(this, view);
		
		// getArguments() must be non-null and hold the hospital name. The title shows it before
		// any data loads.
		String hospital = getArguments().getString(AMConstant.AM_HOSPITAL_NAME_KEY);
		titletv.setText(hospital);
		return view;
	}
	
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		parentActivity = getActivity();
		int hospitalid = getArguments().getInt(AMConstant.AM_HOSPITAL_ID_KEY);

		String url = String.format(AMConstant.GET_DIVISION_BY_HOSPITALID, hospitalid);
		
		// GET results are cached for 10 seconds (the value is in milliseconds), so reopening
		// within that time can reuse the previous response.
		http.configCurrentHttpCacheExpiry(10 * 1000);
		// Socket and connect timeouts are both 30 seconds; when either is hit, onFailure runs.
		http.configSoTimeout(30000).configTimeout(30000);//超时 
		
	    http.send(HttpRequest.HttpMethod.GET, 
	    		url, 
	    		new RequestCallBack<String>() { 
	        
                // Callback state: the progress dialog is shown in onStart and dismissed in
                // onSuccess or onFailure. itemlist and listjson hold the last parsed response.
                private ProgressDialog mProgressDialog;
                private List<? extends AMListItem> itemlist;
                lv1lv2DepartmentJson listjson;

	    		@Override
	            public void onLoading(long total, long current, boolean isUploading) {
	            }
		
		        @Override
		        public void onSuccess(ResponseInfo<String> responseInfo) {
		        	// An empty body skips building the lists, but the dialog below is still
		        	// dismissed.
		        	if (!TextUtils.isEmpty(responseInfo.result)) {
		        		try {
							listjson = objectmapper.readValue(responseInfo.result,lv1lv2DepartmentJson.class);
							itemlist = listjson.getLv1departmentlst();
							lv2itemlist = listjson.getLv2departmentlst();
						} catch (JsonParseException e) {
							e.printStackTrace();
						} catch (JsonMappingException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}

		        		// The raw List cast is needed because itemlist is typed with a wildcard.
		        		AMLevel1FilterAdapter2 adapter1 = new AMLevel1FilterAdapter2(parentActivity, R.layout.am_lv1_list_item, (List) itemlist);
		        		lv1departmentListView.setAdapter(adapter1);
		        		adapter1.setmItemClickListener(AMHospitalDepartmentFragment.this);
		        		// Builds the row for position 0 and clicks it, so the first level-1
		        		// department is chosen as soon as data arrives. An empty or unparsed list
		        		// has no row to choose.
		        		if (adapter1.getCount() > 0)
		        			lv1departmentListView.getAdapter().getView(0, null, null).performClick();
		        	} 

			    	// Runs for both empty and non-empty bodies, so the dialog never outlives a
			    	// response.
			    	if (mProgressDialog != null && mProgressDialog.isShowing()) 
			    		mProgressDialog.dismiss();
			    }
                
                @Override
                public void onStart() {				
    			    // Indeterminate and cancelable. The cancel listener is empty, so cancelling
    			    // only hides the dialog; the request and its callbacks still run.
    			    mProgressDialog = ProgressDialog.show(parentActivity,  "加载中...", "获取数据中请稍等", true, true, new DialogInterface.OnCancelListener() {   
                        @Override   
                        public void onCancel(DialogInterface dialogInterface) {   
                        } });
                }
                @Override
                public void onFailure(HttpException error, String msg) {
			    	if (mProgressDialog != null && mProgressDialog.isShowing()) 
			    		mProgressDialog.dismiss();
			    	// Every failure, including a timeout, shows the same network tip.
			    	MsgDialogTip.showShort(parentActivity, R.string.network_unavailable);
                }	        	
		    });

	}
	
	
	@Override
	public void onItemClick(View view, int position, String id, String text) {
		int hospitalid = getArguments().getInt(AMConstant.AM_HOSPITAL_ID_KEY);
		String url = String.format(AMConstant.GET_LV2_DEPTMENT_LIST_URL, hospitalid, id);
		
		List<AMListItem> menulist = new ArrayList<AMListItem>();
		// Compares the clicked id as a string with each parent code, so id "12" matches parentcode
		// 12. Matches keep the order of lv2itemlist, and with no match the right list is empty.
		for (int i = 0; i < lv2itemlist.size(); i++) {
			Lv2DepartmentInfo dpinfo = lv2itemlist.get(i);
			if (id.equals(String.valueOf(dpinfo.getParentcode()))) {
				menulist.add(dpinfo);
			}
		}

		// A new adapter is built on each level-1 click, which replaces the previous right list.
		AMLevel2FilterAdapter2 adapter2 = new AMLevel2FilterAdapter2(parentActivity, R.layout.am_lv2_list_item, menulist); 
		adapter2.setItemSelectedListener(AMHospitalDepartmentFragment.this);
		lv2departmentListView.setAdapter(adapter2);
	}
	
	
	@Override    
	public void onItemSelected(View view, int position, String id, String text) {
		int hospitalid = getArguments().getInt(AMConstant.AM_HOSPITAL_ID_KEY);
		// The callback runs first, then the id and name are persisted, and only then is the doctor
		// list started.
		departmentCallback.onDepartmentItemSelected(view, position, text);
		FragmentManager fm = getFragmentManager();
		
		Bundle bundle = new Bundle(); 
		bundle.putString(AMConstant.AM_DEPARTMENT_NAME_KEY, text); 
		bundle.putString(AMConstant.AM_LV2_DEPARTMENT_ID_KEY, id); 
		bundle.putInt(AMConstant.AM_HOSPITAL_ID_KEY, hospitalid);
		
		// Stores the chosen level-2 id and name in the settings file, where later reads find the
		// most recent choice.
		PreferenceHelper.write(parentActivity, AMConstant.AM_SETTING_FILE, AMConstant.AM_LV2_DEPARTMENT_ID_KEY, id); 
	   	PreferenceHelper.write(parentActivity, AMConstant.AM_SETTING_FILE, AMConstant.AM_DEPARTMENT_NAME_KEY, text); 
	   	
		Intent intent = new Intent(); 
		intent.putExtra(AMConstant.AM_HOSPITAL_ID_KEY, hospitalid);
		intent.putExtra(AMConstant.AM_LV2_DEPARTMENT_ID_KEY, id);
		intent.putExtra(AMConstant.AM_DEPARTMENT_NAME_KEY, text);
	      
		intent.setClass(parentActivity, AMDoctorListActivity.class);         
		// Started from the parent activity, so the result is delivered to that activity's
		// onActivityResult and not to this fragment.
		parentActivity.startActivityForResult(intent, AMConstant.AM_INTENT_APPOINTMENT_MAIN);
	}
	
	public void setDepartmentCallback(DepartmentItemCallback departmentCallback) {
		this.departmentCallback = departmentCallback;
	}

	/**
	 * Implemented by the screen that hosts this fragment; it receives the chosen level-2 row view,
	 * its position and its name.
	 */
	public interface DepartmentItemCallback {
		public void onDepartmentItemSelected(View view, int position, String text);
	}
	
}
