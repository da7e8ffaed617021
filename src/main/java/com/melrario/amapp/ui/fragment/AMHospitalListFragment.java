/*
 * Lists the hospitals for the city area saved in preferences and opens a chosen hospital's
 * departments. Each onStart with network available runs GetHospitalTask. The task reads the area
 * id, GETs and parses the list off the main thread, then stores hospitalist, sets a new
 * ItemAdapter, updates the count and switches between the list and the empty view. A row click
 * passes the row's name view and hospital id to itemCallback. It then either replaces the content
 * area with an AMHospitalDepartmentFragment or starts AMHospitalDepartmentActivity, depending on
 * userfragment. The title opens the city chooser with request code 49, and a successful return
 * shows the new name and reruns onStart to reload.
 */
package com.melrario.amapp.ui.fragment;

import android.app.Activity;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrario.amapp.R;
import com.melrario.amapp.entity.HospitalInfo;
import com.melrario.amapp.entity.HospitallistJson;
import com.melrario.amapp.ui.activity.AMChooseCityAreaActivity;
import com.melrario.amapp.ui.activity.AMHospitalDepartmentActivity;
import com.melrario.common.AMConstant;
import com.melrario.ui.MsgDialogTip;
import com.melrario.ui.widget.XListView;
import com.melrario.ui.widget.anime.DefaultImageViewLoaderListener;
import com.melrario.utils.CommonUtils;
import com.melrario.utils.GetDataAsyncTask;
import com.melrario.utils.PreferenceHelper;
import com.melrario.utils.SystemTool;
import com.melrario.web.WebConnection;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.IOException;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class AMHospitalListFragment extends Fragment implements XListView.IXListViewListener{

	/**
	 * Set in onActivityCreated, which runs before onStart, so the load started in onStart can use
	 * it.
	 */
	private FragmentActivity parentActivity;
	
	@ViewInject(R.id.hplist_back_tv) private TextView backtv;
	@ViewInject(R.id.city_area_name_title_tv) private TextView cityareaTv;
	@ViewInject(R.id.none_hospital_tv) private TextView noneHospitalTv;
	@ViewInject(R.id.hospital_count_tv) private TextView hospitalcntv;
	@ViewInject(R.id.hospital_cnt_fmlayout) private FrameLayout hoscntFmlayout;
	
	@ViewInject(R.id.hospital_lstv) private XListView kjlistview;
	private SelectedItemCallback itemCallback;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance(); 
	DisplayImageOptions options;
	/**
	 * Null until the first successful load. ItemAdapter.getCount treats null as zero rows.
	 */
	private List<HospitalInfo> hospitalist;
	private ObjectMapper objectmapper = new ObjectMapper();
	/**
	 * Chooses between showing departments in place (true) and starting a separate activity
	 * (false). It is false here.
	 */
	private boolean userfragment = false;
	private String hospitaljson;
	
	@OnItemClick(R.id.hospital_lstv)
	public void onListItemClick(AdapterView<?> parent,final View view, 
			  final int position, long id){

    	// The holder stored by getView carries the bound hospital's id and name view, so the click
    	// reads them from the row itself.
    	ViewHolder vh = (ViewHolder) view.getTag();
		if (itemCallback != null) {
			itemCallback.selectlistItem(vh.text, vh.hospitalid);
		}
        
		FragmentManager fm = parentActivity.getSupportFragmentManager();
		// Looks up the registration fragment by its simple class name tag. findFragmentByTag
		// returns null when there is none, and that null is then passed as the callback.
		AMAppointRegistFragment dpCallback = (AMAppointRegistFragment) fm.findFragmentByTag(AMAppointRegistFragment.class.getSimpleName());
		// Created and given its callback in both branches, but only the userfragment branch shows
		// it.
		AMHospitalDepartmentFragment departmentfgmt = new AMHospitalDepartmentFragment();
		departmentfgmt.setDepartmentCallback(dpCallback);

		Bundle bundle = new Bundle(); 
		bundle.putString(AMConstant.AM_HOSPITAL_NAME_KEY, vh.text.getText().toString());
		bundle.putInt(AMConstant.AM_HOSPITAL_ID_KEY, vh.hospitalid);
		
		if (userfragment) {
			departmentfgmt.setArguments(bundle);   
			// Replaces whatever is in content_with_title_layout with the department fragment,
			// using the open transition.
			fm.beginTransaction().replace(R.id.content_with_title_layout, departmentfgmt).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
	    	} else {
	    		Intent intent = new Intent(); 
	 	      intent.setClass(parentActivity, AMHospitalDepartmentActivity.class);  
	 	      intent.putExtra(AMConstant.AM_HOSPITAL_NAME_KEY, vh.text.getText().toString());
	 	    intent.putExtra(AMConstant.AM_HOSPITAL_ID_KEY, vh.hospitalid);
	 	    
	    	  // Called on the fragment, so any result comes back to this fragment's
	    	  // onActivityResult, which acts only on request code 49.
	    	  startActivityForResult(intent, AMConstant.AM_INTENT_APPOINTMENT_MAIN);
	    	}

	}
	
	//依赖注入，只需要对id进行注解，然后对病症执行执行点击事件，会将所有标签为id的控件都执行点击事件 
	@OnClick({R.id.hplist_back_tv,R.id.city_area_name_title_tv})
	public void buttonOnClick(View v){ 
		FragmentManager fm = parentActivity.getSupportFragmentManager();
		switch(v.getId()){
			case R.id.hplist_back_tv:
				fm.popBackStack();
			    break;

			case R.id.city_area_name_title_tv:
			    Intent intent = new Intent(parentActivity,AMChooseCityAreaActivity.class);  
		        // Request code 49 is the one onActivityResult checks before reloading with the
		        // chosen city.
		        startActivityForResult(intent, 49);//表示将要打开的页面要求数据返回
			    break;
			    
			default:
			    break;
		}
	}
	
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.am_hospital_list_layout, container, false);
		ViewUtils.inject(this, view);
		
		 // 使用DisplayImageOptions.Builder()创建DisplayImageOptions 
		options = new DisplayImageOptions.Builder() 
			.showImageOnLoading(R.drawable.default_image)             // 设置图片下载期间显示的图片
			.showImageForEmptyUri(R.drawable.default_hospital_pic)     // 设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(R.drawable.default_hospital_pic)         // 设置图片加载/解码过程中错误时候显示的图片
			.cacheInMemory(true)                        // 设置下载的图片是否缓存在内存中
			.cacheOnDisk(true)                          // 设置下载的图片是否缓存在SD卡中
			.considerExifParams(true)                   // 是否考虑JPEG图像EXIF参数（旋转，翻转）
			.displayer(new FadeInBitmapDisplayer(1000))// 是否图片加载好后渐入的动画时间
			.build();                                   // 构建完成

		
		// Pull-to-refresh is enabled and load-more is disabled, so onLoadMore is never triggered
		// from the list. The refresh time label starts at the current time.
		kjlistview.setPullRefreshEnable(true);
		kjlistview.setPullLoadEnable(false);
		kjlistview.setXListViewListener(this);
		kjlistview.setRefreshTime(CommonUtils.formatDate(System.currentTimeMillis(), AMConstant.DATETIME_PATTERN));

		return view;
	}
	
	/**
	 * Runs from the lifecycle and again from onActivityResult, so every return to the screen and
	 * every city change reloads the list.
	 */
	public void onStart() {
		super.onStart();
		
		RequestParams params = new RequestParams();
		// The area id defaults to "0" when nothing is stored.
		String areaid = PreferenceHelper.readString(parentActivity, 
				AMConstant.AM_SETTING_FILE, 
				AMConstant.AM_CITY_AREA_ID_KEY, 
				"0");
		params.addQueryStringParameter("areaid", areaid);
		String url_pre = String.format(AMConstant.GET_HOSPITAL_LIST_URL, areaid);

		HttpUtils http = new HttpUtils(); 
    
		http.configCurrentHttpCacheExpiry(10 * 1000);
		
	    http.configSoTimeout(10000).configTimeout(10000);//超时 
		
		// The load only starts when the network check passes. Otherwise the list keeps its earlier
		// rows, and onActivityCreated has already shown the tip.
		if (SystemTool.checkNetworkAvailable(parentActivity) == true) {
			GetHospitalTask gthTask = new GetHospitalTask();
			gthTask.execute();
		}
	    
	}
	
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		parentActivity = getActivity();
		// Falls back to the literal default city name when none has been saved.
		String cityarea = PreferenceHelper.readString(parentActivity, 
				AMConstant.AM_SETTING_FILE, 
				AMConstant.AM_CITY_AREA_KEY, 
				"上海");
		cityareaTv.setText(cityarea);
		// The then-branch is empty; only the offline case acts, by showing the tip and returning.
		if (SystemTool.checkNetworkAvailable(parentActivity) == true)
			;
		else {
			MsgDialogTip.showShort(parentActivity, R.string.network_unavailable);
			return;
		}

	}
	
	@Override
	public void onRefresh() {
		// Stops the pull indicator at once, without fetching the list again.
		kjlistview.stopRefresh();
	}

	@Override
	public void onLoadMore() {
	}
	
	/**
	 * Cached in each row's tag. hospitalid is rewritten on every bind, so a recycled row reports
	 * the hospital it currently shows.
	 */
	private static class ViewHolder {
		int hospitalid;
		ImageView image;
		TextView text;
		TextView hospitallevel;
	}

    
	/**
	 * Reads the hospitalist field directly, so its rows always reflect whichever list was stored
	 * last.
	 */
	class ItemAdapter extends BaseAdapter {
		
		int count;
		public ItemAdapter(int count) {
			this.count = count;
		}
		
		public ItemAdapter() {
			
		}
		
		@Override
		public int getCount() {
			return hospitalist!=null? hospitalist.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns null when there are no hospitals, instead of indexing an empty list.
			return getCount() > 0 ? hospitalist.get(position):null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view = convertView;
			if (convertView == null) {
				view = parentActivity.getLayoutInflater().inflate(R.layout.am_hospital_list_item, parent, false);
				holder = new ViewHolder();
				holder.text = (TextView) view.findViewById(R.id.hospital_tv);
				holder.hospitallevel = (TextView) view.findViewById(R.id.hospital_level);
				holder.image = (ImageView) view.findViewById(R.id.hospital_imgv);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// position % getCount() leaves normal positions unchanged: with 5 hospitals, position
			// 3 stays 3. A position of 7 would wrap to 2.
			holder.hospitalid = hospitalist.get(position%getCount()).hospitalid;
			holder.text.setText(hospitalist.get(position%getCount()).name);
			holder.hospitallevel.setText(hospitalist.get(position%getCount()).rankname);
			// Loads the hospital image with the options built in onCreateView. An empty URI or a
			// failed load shows default_hospital_pic.
			imageLoader.displayImage(hospitalist.get(position%getCount()).getHospitalImg(), holder.image, 
					options, 
					DefaultImageViewLoaderListener.getInstance());
			return view;
		}
		
		/**
		 * Calls notifyDataSetInvalidated, which tells the list that its current data is no longer
		 * valid.
		 */
		public void refresh() {
			this.notifyDataSetInvalidated();
		}
	}
	
	
	/**
	 * The constructor hands dataTaskHandler to the superclass field. That handler does the fetch
	 * and UI update, and the progress dialog is shown in onPreExecute.
	 */
	class GetHospitalTask extends GetDataAsyncTask<String, HospitallistJson> {
        ProgressDialog mProgressDialog;

		DataTaskHandler<String, HospitallistJson> dataTaskHandler = new DataTaskHandler<String, HospitallistJson>() {
			@Override
			public HospitallistJson getDataInBackground(String ... params) {
				// Reads the area id again inside the task instead of taking it from onStart. Both
				// an empty value and a missing one become "0".
				String areaid = PreferenceHelper.readString(parentActivity, 
						AMConstant.AM_SETTING_FILE, 
						AMConstant.AM_CITY_AREA_ID_KEY, 
						"0");
			    
				if (TextUtils.isEmpty(areaid)) areaid = "0";
				String url = String.format(AMConstant.GET_HOSPITAL_LIST_URL, areaid);
				String jsonstr = WebConnection.doGet(url);
				HospitallistJson listjson = null;
				try {
					// On any parse or IO error the method returns null, which finishGetData
					// reports with the network tip.
					listjson = objectmapper.readValue(jsonstr,HospitallistJson.class);
					return listjson;
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return listjson;
			}
			@Override
			public void finishGetData(HospitallistJson result) {
				if (result != null) {
					// hospitalist is replaced before the new adapter is set, so the adapter sees
					// the fresh list. The count label shows its size.
					hospitalist = result.getHospitalist();
					kjlistview.setAdapter(new ItemAdapter());
					hospitalcntv.setText(String.valueOf(hospitalist.size()));
					
					List<HospitalInfo> infos = result.getHospitalist();
					// An empty list hides the list and the count frame and shows the "no hospital"
					// text. A non-empty list does the reverse.
					if (infos.size() > 0) {
						noneHospitalTv.setVisibility(View.GONE);
						hoscntFmlayout.setVisibility(View.VISIBLE);
						kjlistview.setVisibility(View.VISIBLE);
					} else {
						noneHospitalTv.setVisibility(View.VISIBLE);
						hoscntFmlayout.setVisibility(View.GONE);
						kjlistview.setVisibility(View.GONE);
					}
				}else{
					// A null result shows the network tip. Visibility and the previous rows stay as
					// they were, and the count is theirs.
					hospitalcntv.setText(String.valueOf(hospitalist != null ? hospitalist.size() : 0));
					MsgDialogTip.showShort(parentActivity, R.string.network_unavailable);
				}
		    	// Dismisses the dialog on both the success and the null-result paths.
		    	if (mProgressDialog != null && mProgressDialog.isShowing()) 
		    		mProgressDialog.dismiss();
			}
		};
		
		@Override
		public void onPreExecute() {	
		    // Indeterminate and cancelable. The cancel listener is empty, so cancelling only hides
		    // the dialog while the task keeps running.
		    mProgressDialog = ProgressDialog.show(parentActivity, "加载中...", "获取数据中请稍等", true, true, new DialogInterface.OnCancelListener() {   
                @Override   
                public void onCancel(DialogInterface dialogInterface) {   
                } });
		}
		
		public GetHospitalTask( ) {
			super.dataTaskHandler = dataTaskHandler;
		}

		@Override
		public void doOnException(Throwable result) {
		}

		// The work is done by dataTaskHandler
		@Override
		public HospitallistJson getDataInBackground(String ... params) {
			return null;
		}

		@Override
		public void finishGetData(HospitallistJson result) {
		}
	}
	

	public void setItemCallback(SelectedItemCallback itemCallback) {
		this.itemCallback = itemCallback;
	}

	/**
	 * Receives the clicked row's name TextView, passed as the View argument, together with that
	 * row's hospital id.
	 */
	public interface  SelectedItemCallback {
		public void selectlistItem(View view, int hospitalid);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	  super.onActivityResult(requestCode, resultCode, data);
	  // Acts only on request 49 with RESULT_OK. It shows the returned city name, then calls
	  // onStart so the list reloads using the area id now held in preferences.
	  if (49 == requestCode  
			  && resultCode == Activity.RESULT_OK){  
	      String cityname = data.getStringExtra(AMConstant.AM_CITY_AREA_KEY);  
	      cityareaTv.setText(cityname);
	      
	      onStart();
	  }
	}
	
}
