/*
 * Lets the user pick a department in two levels. onStart fetches one JSON response holding all
 * level-1 and level-2 departments. Level-1 items fill the left list, and a tap there filters the
 * stored level-2 list by parent code into the right list. Choosing a level-2 item opens the doctor
 * advisory list with that department's id. The activity is both adapters' listener, and
 * lv2itemlist is the state shared between the fetch callback and the level-1 tap handler.
 */
package com.melrario.amapp.ui.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.melrario.amapp.R;
import com.melrario.amapp.entity.AMListItem;
import com.melrario.amapp.entity.Lv2DepartmentInfo;
import com.melrario.amapp.entity.lv1lv2DepartmentJson;
import com.melrario.amapp.ui.adapter.AMLevel1FilterAdapter2;
import com.melrario.amapp.ui.adapter.AMLevel2FilterAdapter2;
import com.melrario.common.AMConstant;
import com.melrario.ui.BaseActivity;
import com.melrario.ui.ExtActivityManager;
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

@ContentView(R.layout.am_remote_advisory_departments_disease)
public class AMAdvisory4DepartmentDiseaseActivity extends BaseActivity 
implements AMLevel1FilterAdapter2.OnItemClickListener,AMLevel2FilterAdapter2.OnItemSelectedListener{
    
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	
	
  	@ViewInject(R.id.search_type_gdg)
  	private RadioGroup searchTypeGdp;
  	@ViewInject(R.id.lv1_lstv)
  	private ListView lv1departmentListView;
  	@ViewInject(R.id.lv2_lstv)
  	private ListView lv2departmentListView;
  	
    private ObjectMapper objectmapper = new ObjectMapper();
    /**
     * Starts empty and is replaced wholesale by each successful fetch; onItemClick filters it on
     * every level-1 tap.
     */
    private List<Lv2DepartmentInfo> lv2itemlist = new ArrayList<Lv2DepartmentInfo>();
    HttpUtils http = new HttpUtils();
    
	@OnClick({R.id.btn_back_remote_advisory_filter})
	public void buttonClick(View v){
    	ExtActivityManager.create().finishActivity(aty);
	}
	
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ViewUtils.inject(this);
		// Selects the first search-type option when the group has at least one child.
		RadioButton rb1 = (RadioButton) searchTypeGdp.getChildAt(0);
		if(rb1!=null){
			rb1.setChecked(true);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Cached GET responses are reused for 10 seconds (1000 × 10 ms), so returning to this
		// screen quickly may not reach the server.
		http.configCurrentHttpCacheExpiry(1000 * 10);
		// Socket and connection timeouts are both 30000 ms (30 s).
		http.configSoTimeout(30000).configTimeout(30000);
		// Runs in onStart, so the list is fetched again each time the activity becomes visible.
		http.send(HttpRequest.HttpMethod.GET, AMConstant.GET_DIVISION_4_ADVISORY,
				new RequestCallBack<String>() {
					private ProgressDialog mProgressDialog;
					private List<? extends AMListItem> itemlist;
					lv1lv2DepartmentJson listjson;
					
					@Override
                	public void onStart() {
                		// The dialog is indeterminate and cancelable, and cancelling does nothing,
                		// so the request keeps running.
                		mProgressDialog = ProgressDialog.show(aty, "加载中...", "获取数据中请稍等", true, true, new DialogInterface.OnCancelListener(){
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
                	public void onSuccess(ResponseInfo<String> responseInfo) {
						
                		// An empty body skips list building entirely, and only the dialog is
                		// dismissed.
                		if(!TextUtils.isEmpty(responseInfo.result)){
                			try {
                				// On a parse exception, itemlist and lv2itemlist keep their
                				// earlier values, and the adapter below is still built.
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
                            // The raw List cast lets the list of Lv1DepartmentInfo elements be
                            // passed as the adapter's item list.
                            AMLevel1FilterAdapter2 adapter1 = new AMLevel1FilterAdapter2(aty,R.layout.am_lv1_list_item, (List) itemlist);
                            lv1departmentListView.setAdapter(adapter1);
                            adapter1.setmItemClickListener(AMAdvisory4DepartmentDiseaseActivity.this);
                            // select the first level-1 department so its level-2 list is shown
                            lv1departmentListView.getAdapter().getView(0, null, null).performClick();
                        }
                		// Dismissal is guarded because the user may already have cancelled the
                		// dialog.
                		if(mProgressDialog!=null&&mProgressDialog.isShowing()){
                			mProgressDialog.dismiss();
                		}
                	}
					@Override
					public void onFailure(HttpException error, String msg) {
						if(mProgressDialog!=null&&mProgressDialog.isShowing()){
							mProgressDialog.dismiss();
						}
					}
		});
	}
    @Override
    public void onItemClick(View view, int position,final String id,final String text) {
    	List<AMListItem> lv2itemlist0 = new ArrayList<AMListItem>();
    	for(int i=0;i<lv2itemlist.size();i++){
    		Lv2DepartmentInfo item = lv2itemlist.get(i);
    		if(id.equals(String.valueOf(item.getParentcode()))){
    			lv2itemlist0.add(item);
    		}
    	}
    	// A new adapter replaces the previous one, so earlier selections are not kept.
    	AMLevel2FilterAdapter2 adapter2 = new AMLevel2FilterAdapter2(aty, R.layout.am_lv2_list_item, lv2itemlist0);
    	adapter2.setItemSelectedListener(this);
		lv2departmentListView.setAdapter(adapter2);
    }


	@Override
	public void onItemSelected(View view, int position, String id, String text) {
		Intent intent = new Intent();
    	intent.putExtra(AMConstant.AM_LV2_DEPARTMENT_ID_KEY, id);
    	intent.setClass(aty, AMDoctorAdvisoryListActivity.class);
    	startActivity(intent);
		
	}
	
	public interface DepartmentItemCallback{
		void onDepartmentItemSelected(View v,int Position,String text);
	}
	
}
