/*
 * Shows the hospitals of the chosen city area in a pull-to-refresh list and opens the department
 * screen for the hospital the user taps. Each onStart, a return from the city chooser, or a pull
 * on the list calls onRefresh, which runs a GetHospitalTask when the network is up. The task reads
 * the area id from preferences, fetches and parses the JSON in the background, then swaps in a
 * fresh ItemAdapter over the shared hospitalist field. A tap writes the hospital to preferences
 * and clears any saved department before starting the next screen.
 */
package com.melrario.amapp.ui.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.melrario.common.AMConstant;
import com.melrario.ui.BaseActivity;
import com.melrario.ui.ExtActivityManager;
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
import com.lidroid.xutils.view.annotation.ContentView;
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

/**
 * 医院选择列表界面
 */
@ContentView(R.layout.am_hospital_list_layout)
public class AMSelectHospitalListActivity extends BaseActivity implements com.melrario.ui.widget.XListView.IXListViewListener{

	/**
	 * Pull-to-refresh list; this activity is its listener, so a pull calls onRefresh.
	 */
	@ViewInject(R.id.hospital_lstv)
	private XListView kjlistview;

	@ViewInject(R.id.hplist_back_tv)
	private TextView backtv;
	
	@ViewInject(R.id.city_area_name_title_tv)
	private TextView cityareaTv;
	
	@ViewInject(R.id.hospital_count_tv)
	private TextView hospitalcntv;

	@ViewInject(R.id.hospital_cnt_fmlayout)
	private FrameLayout hoscntFmlayout;
	
	@ViewInject(R.id.none_hospital_tv)
	private TextView noneHospitalTv;
	
	/**
	 *点击医院时调用回调函数
	 */
	private SelectedItemCallback itemCallback;

	/**
	 * Hospitals of the last successful fetch, replaced whole on each result; ItemAdapter reads it
	 * directly, so it must be set before the adapter is attached.
	 */
	private List<HospitalInfo> hospitalist;

	
	
	private  String hospitaljson;

	
	/**
	 * Built in onCreate and used by getView for every hospital picture.
	 */
	DisplayImageOptions options;
	protected  ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Shared by every GetHospitalTask to turn the response text into a HospitallistJson.
	 */
	private ObjectMapper objectmapper = new ObjectMapper();

	@OnClick({ R.id.hplist_back_tv,R.id.city_area_name_title_tv })
	public  void  buttonOnClick(View view){
		
		switch (view.getId()) {
		case R.id.hplist_back_tv:
			ExtActivityManager.create().finishActivity();
			break;
		case R.id.city_area_name_title_tv:
			Intent intent = new Intent(aty,AMChooseCityAreaActivity.class);
			// Request code 49 is matched in onActivityResult to learn the newly picked city area.
			startActivityForResult(intent, 49);
			break;
		default:
			break;
		}
	}
	
	@OnItemClick(R.id.hospital_lstv)
	public void onListItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tag is the ViewHolder set in getView, which holds the id and name of the hospital
		// bound to this row.
		ViewHolder vh = (ViewHolder) view.getTag();
		if (itemCallback != null) {
			itemCallback.selectlistItem(vh.text,vh.hospitalid);
		}
		Intent intent = new Intent();
		intent.setClass(aty, AMHospitalDepartmentActivity.class);
		intent.putExtra(AMConstant.AM_HOSPITAL_NAME_KEY, vh.text.getText().toString());
		intent.putExtra(AMConstant.AM_HOSPITAL_ID_KEY, vh.hospitalid);
		// Saving the id and name lets later screens read the current hospital without the intent.
		PreferenceHelper.write(aty, AMConstant.AM_SETTING_FILE, AMConstant.AM_HOSPITAL_ID_KEY,vh.hospitalid );
		PreferenceHelper.write(aty, AMConstant.AM_SETTING_FILE, AMConstant.AM_HOSPITAL_NAME_KEY,vh.text.getText().toString() );
		// 选择了新的医院，科室恢复为未选择
		PreferenceHelper.write(aty, AMConstant.AM_SETTING_FILE, AMConstant.AM_LV2_DEPARTMENT_ID_KEY, "");
		// Cleared along with the level-2 department id, so no department of the previous hospital
		// stays selected.
		PreferenceHelper.write(aty, AMConstant.AM_SETTING_FILE, AMConstant.AM_DEPARTMENT_NAME_KEY, "");
		startActivityForResult(intent,AMConstant.AM_INTENT_APPOINTMENT_MAIN);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// Shows a placeholder while loading and a hospital picture for an empty URI or a failed
		// load, caches in memory and on disk, and fades images in over 1000 ms.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_image)
		.showImageForEmptyUri(R.drawable.default_hospital_pic) 
		.showImageOnFail(R.drawable.default_hospital_pic) 
		.cacheInMemory(true) 
		.cacheOnDisk(true) 
		.considerExifParams(true) 
		.displayer(new FadeInBitmapDisplayer(1000)) 
		.build(); // 创建配置过的DisplayImageOptions对象

		// The title shows the saved city name, or a fixed default name when none is saved.
		String cityarea = PreferenceHelper.readString(aty,AMConstant.AM_SETTING_FILE , AMConstant.AM_CITY_AREA_KEY, "上海");
		cityareaTv.setText(cityarea);
		kjlistview.setPullRefreshEnable(true);
		// Loading more is off and onLoadMore is empty, because one request returns the whole list.
		kjlistview.setPullLoadEnable(false);
		kjlistview.setXListViewListener(this);
		kjlistview.setRefreshTime(CommonUtils.formatDate(System.currentTimeMillis(), AMConstant.DATETIME_PATTERN));
	}


	@Override
	public void onStart() {
		super.onStart();
		RequestParams params = new RequestParams();
		String areaid = PreferenceHelper.readString(aty,AMConstant.AM_SETTING_FILE , AMConstant.AM_CITY_AREA_ID_KEY, "0");
		params.addQueryStringParameter("areaid", areaid);
		final String  url = String.format(AMConstant.GET_HOSPITAL_LIST_URL, areaid);
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(10000);
		http.configSoTimeout(10000).configTimeout(10000);
		// Running the fetch here reloads the list every time the screen becomes visible again,
		// including after coming back from the department screen.
		onRefresh();
	}

	@Override
	public void onRefresh() {
		// Without network a tip is shown and a pull's header closes; no task runs.
		if(SystemTool.checkNetworkAvailable(aty)){
			GetHospitalTask task = new GetHospitalTask();
			task.execute();
		}else{
			MsgDialogTip.showShort(aty, R.string.network_unavailable);
			kjlistview.stopRefresh();
		}
	}

	@Override
	public void onLoadMore() {
			
	}

	// 内部类
	private static class ViewHolder {
		TextView text;
		ImageView image;
		TextView hospitallevel;
		int hospitalid;
	}

	class ItemAdapter extends BaseAdapter {
		int count;

		public ItemAdapter(int count) {
			this.count = count;
		}
		public ItemAdapter() {
			
		}

		@Override
		public int getCount() {
			// A null list counts as empty, so the adapter can be attached before any data has
			// arrived.
			return hospitalist != null ? hospitalist.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return getCount() > 0 ? hospitalist.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.am_hospital_list_item, parent, false);
				holder = new ViewHolder();
				holder.text = (TextView) convertView
						.findViewById(R.id.hospital_tv);
				holder.hospitallevel= (TextView)convertView.findViewById(R.id.hospital_level);
				holder.image = (ImageView) convertView
						.findViewById(R.id.hospital_imgv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The position is always below the count, so the modulo keeps the same index; with 5
			// hospitals, row 3 maps to 3 % 5 = 3. The id is rebound on every call, so a recycled
			// row never keeps the id of the hospital it showed before.
			holder.hospitalid = hospitalist.get(position % getCount()).hospitalid;
			holder.text.setText(hospitalist.get(position % getCount()).name);
			holder.hospitallevel.setText(hospitalist.get(position % getCount()).rankname);
			imageLoader.displayImage(hospitalist.get(position % getCount()).getHospitalImg(), holder.image, options,
					DefaultImageViewLoaderListener.getInstance());
			return convertView;
		}

		public void refresh() {
			notifyDataSetInvalidated();
		}
	}

	/**
	 * When set, the callback receives the tapped row's name view and hospital id before the
	 * department screen opens.
	 */
	public void setItemCallback(SelectedItemCallback itemCallback) {
		this.itemCallback = itemCallback;
	}
	
	/**
	 * 选中医院回调函数
	 */
	public interface SelectedItemCallback {

		public void selectlistItem(View view,int hospitalId);
	}

	/**
	 * 异步加载医院数据
	 * 
	 */
	class GetHospitalTask extends GetDataAsyncTask<String, HospitallistJson> {
		
		/**
		 * Created in onPreExecute and dismissed once the data has been handled.
		 */
		ProgressDialog mProgressDialog;
		
		public GetHospitalTask(){
			// The fetch and display logic sits in this handler; the class's own
			// getDataInBackground and finishGetData overrides below are empty.
			this.dataTaskHandler = new GetDataAsyncTask.DataTaskHandler<String, HospitallistJson>() {
				
				@Override
				public HospitallistJson getDataInBackground(String... params) {
					String areaid = PreferenceHelper.readString(aty,AMConstant.AM_SETTING_FILE , AMConstant.AM_CITY_AREA_ID_KEY, "0");
					// A missing or empty area id falls back to "0", the same default used when
					// reading it.
					if(TextUtils.isEmpty(areaid)){
						areaid = "0";
					}
					final String  url = String.format(AMConstant.GET_HOSPITAL_LIST_URL, areaid);
					String jsonstr = WebConnection.doGet(url);
					HospitallistJson listjson = null;
					// Any parse or I/O failure is only printed, so listjson stays null and
					// finishGetData takes its empty branch.
					try {
						listjson = objectmapper.readValue(jsonstr,HospitallistJson.class);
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
				public void finishGetData(HospitallistJson listjson) {
					// A null result sets the count to 0 but leaves the list, the count frame and
					// the empty-list tip as they were.
					if(listjson != null){
						hospitalist = listjson.getHospitalist();
						kjlistview.setAdapter(new ItemAdapter());
						hospitalcntv.setText(String.valueOf(hospitalist.size()));
						List<HospitalInfo> infos = listjson.getHospitalist();
						// For a non-empty list, the count and the list are shown and the empty tip
						// is hidden; for an empty list, only the tip is shown.
						if(infos.size() > 0){
							noneHospitalTv.setVisibility(View.GONE);
							hoscntFmlayout.setVisibility(View.VISIBLE);
							kjlistview.setVisibility(View.VISIBLE);
						}else{
							noneHospitalTv.setVisibility(View.VISIBLE);
							hoscntFmlayout.setVisibility(View.GONE);
							kjlistview.setVisibility(View.GONE);
						}
					}else{
						hospitalcntv.setText("0");
					}
					if(mProgressDialog != null && mProgressDialog.isShowing()){
						mProgressDialog.dismiss();
					}
					// Closes the pull header whether or not the fetch succeeded.
					kjlistview.stopRefresh();
				}
			};
		}
		
		@Override
		public void onPreExecute() {
			// Shows an indeterminate, cancelable dialog; because the cancel listener is empty,
			// cancelling only hides the dialog and does not stop the task.
			mProgressDialog = ProgressDialog.show(aty, "加载中...", "获取数据中请稍等", true, true,
					new DialogInterface.OnCancelListener() {
						
						@Override
						public void onCancel(DialogInterface dialog) {
							
						}
					});
		}
		
		@Override
		public void doOnException(Throwable throwable) {
		}

		@Override
		public HospitallistJson getDataInBackground(String... params) {
			return null;
		}

		@Override
		public void finishGetData(HospitallistJson result) {
		}
	}

	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Only code 49 with RESULT_OK is handled; the task rereads the area id from preferences
		// rather than from this intent.
		if(49 == requestCode &&  resultCode ==RESULT_OK){
			String cityname = data.getStringExtra(AMConstant.AM_CITY_AREA_KEY);
			cityareaTv.setText(cityname);
			onRefresh();
		}
	}
	
}
