/*
 * Loads the consulting doctors of one department from a web service and lists each with photo,
 * title, department, specialty and price. onStart reads the department id from the launching
 * intent and sends a GET request. On success, Jackson maps the JSON into doctorlist, which the
 * adapter reads directly. A progress dialog covers the request until success or failure. Tapping a
 * row opens the payment screen, while pull-to-refresh and load-more only stop their indicators.
 */
package com.melrario.amapp.ui.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrario.amapp.R;
import com.melrario.amapp.entity.DoctorAdvisoryListJson;
import com.melrario.amapp.entity.DoctorInfo;
import com.melrario.common.AMConstant;
import com.melrario.ui.BaseActivity;
import com.melrario.ui.ExtActivityManager;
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
import com.lidroid.xutils.view.annotation.ContentView;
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

@ContentView(R.layout.am_advisory_doctors_list_layout)
public class AMDoctorAdvisoryListActivity extends BaseActivity
		implements XListView.IXListViewListener {
	@ViewInject(R.id.department_title_name)
	private TextView titlename;

	@ViewInject(R.id.doctor_list_back_tv)
	private TextView backtv;

	@ViewInject(R.id.doctors_lstv)
	private XListView kjlistview;
	
	@ViewInject(R.id.doctors_num_tv)
	private TextView doctornumtv;
	
	/**
	 * This stays null until the first successful response, and the adapter is attached only after
	 * it is set.
	 */
	private List<DoctorInfo> doctorlist;
	
	/** 图片加载类 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Built once in onCreate and reused for every row image. It shows a placeholder while loading,
	 * doctor_photo for an empty URI or a failure, caches in memory and on disk, and fades in over
	 * one second.
	 */
	DisplayImageOptions options;
	
	/**
	 * One HttpUtils and one ObjectMapper serve every request from this screen.
	 */
	HttpUtils http = new HttpUtils();
	ObjectMapper objectmapper = new  ObjectMapper();
	

	@OnClick(R.id.doctor_list_back_tv)
	public void buttonOnClick(View v) {
		ExtActivityManager.create().finishActivity(aty);
	}
	
	@OnItemClick(R.id.doctors_lstv)
	public void onListItemClick(AdapterView<?> parent, View view, int position,
			long id){
		// The row's holder comes from the tag set in getView. The doctor id is read from it, but
		// the payment intent carries no extras.
		ViewHolder vh = (ViewHolder)view.getTag();
		int doctorid = vh.doctorid;
		
		Intent intent = new  Intent();
		intent.setClass(aty, AMPaymentActivity.class);
		startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate and before ViewUtils.inject sets the @ContentView layout,
		// because window features must be requested before any content view exists.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		ViewUtils.inject(this, this);

		kjlistview.setPullRefreshEnable(true);
		kjlistview.setPullLoadEnable(true);
		kjlistview.setXListViewListener(this);
		// The refresh label starts at the current time, formatted with
		// AMConstant.DATETIME_PATTERN.
		kjlistview.setRefreshTime(
				CommonUtils.formatDate(System.currentTimeMillis(),AMConstant.DATETIME_PATTERN));
		
		
		// 使用DisplayImageOptions.Builder()创建DisplayImageOptions
		options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_image) // 加载图片时的图片
			.showImageForEmptyUri(R.drawable.doctor_photo)// URI空则显示此图
			.showImageOnFail(R.drawable.doctor_photo) // 加载失败显示的图片
			.cacheInMemory(true) // 是否把图片缓存到内存中
			.cacheOnDisk(true) // 是否把图片缓存到SD卡中
			.considerExifParams(true)// 是否启用EXIF
			.displayer(new FadeInBitmapDisplayer(1000)) // 设置图片动画显示方式
			.build();							
	}
		

	@Override
	public void onStart() {
		super.onStart();
		
		Intent intent = getIntent();
		String departmentid=intent.getStringExtra(AMConstant.AM_LV2_DEPARTMENT_ID_KEY);
		
		// For department id "12" the URL is WS_PATH + "/api/consultdoctor/12". A missing extra
		// makes String.format write "null" in its place.
		String url = String.format(AMConstant.WS_PATH + "/api/consultdoctor/%s",
				departmentid);
		
		// The dialog is indeterminate and cancelable. Its cancel listener does nothing, so
		// cancelling hides the dialog while the request keeps running.
		final ProgressDialog mProgressDialog = ProgressDialog.show(aty, "加载中...", "获取数据中请稍等", true,
                true, new DialogInterface.OnCancelListener(){
            public void onCancel(DialogInterface dialogInterface) {
             }
            });
		
		
		// This runs on every onStart, so coming back to this screen fetches the list again and
		// replaces the adapter.
		http.send(HttpRequest.HttpMethod.GET,url,
				  new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String jsonstr=responseInfo.result;
					try {
						DoctorAdvisoryListJson docjson = objectmapper.readValue(jsonstr, DoctorAdvisoryListJson.class);
						
						// doctorlist must be set before the adapter is created, since getCount and
						// getView read it directly. A null list is treated as empty.
						doctorlist=docjson.getDoctorlist();
						if (doctorlist == null) {
							doctorlist = new ArrayList<DoctorInfo>();
						}
						
						// A new adapter is attached instead of refreshing the old one, so the list
						// reads doctorlist again from the start.
						kjlistview.setAdapter(new AdvisoryItemAdapter());
						
						// The count label shows the number of doctors, which is 0 for an empty or
						// null list.
						doctornumtv.setText(String.valueOf(doctorlist.size()));
						
					} catch (JsonParseException e) {
						e.printStackTrace();
					} catch (JsonMappingException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Parse errors are caught above, so the dialog closes even when the body could
					// not be read.
					if( mProgressDialog != null && mProgressDialog.isShowing() ){
					       mProgressDialog.dismiss();
					}

				}

				@Override
				public void onFailure(HttpException error, String msg) {
					// On a network failure the dialog closes and a short message says the network
					// is unavailable.
					dismissDialog(mProgressDialog);
					MsgDialogTip.showShort(aty, R.string.network_unavailable);
				}
		});
		
	}

	@Override
	public void onRefresh() {
		// Pulling down does not reload the data; it only ends the refresh animation.
		kjlistview.stopRefresh();
	}

	@Override
	public void onLoadMore() {
		kjlistview.stopLoadMore();
	}

	
	class AdvisoryItemAdapter extends BaseAdapter {
		public AdvisoryItemAdapter() {

		}

		@Override
		public int getCount() {
			return doctorlist.size();
		}

		@Override
		public Object getItem(int position) {
			
			// A position past the end gives null instead of throwing.
			return position < getCount() ? doctorlist.get(position): null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * ViewUtils.inject(this, view) in getView fills these fields from each newly inflated row.
		 * They hold only the latest row's views, so getView copies them into the holder right
		 * away.
		 */
		@ViewInject(R.id.doctor_head_imgv)
		private ImageView doctorheadImgv;
		@ViewInject(R.id.doctor_name_tv)
		private TextView doctorNametv;
		@ViewInject(R.id.immediate_advisory)
		private TextView numStatusTv;
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			View view = convertView;

			ViewHolder holder;
			
			// The photo URL is read first because it feeds the image tag below.
			String imageurl = doctorlist.get(position).getPhoto();
			
			if (convertView == null) {
				view = getLayoutInflater()
						.inflate(R.layout.am_advisory_doctor_item, parent, false);

				// Binds the three annotated adapter fields to views inside this row.
				ViewUtils.inject(this, view);

				holder = new ViewHolder();
				holder.docnameTv = doctorNametv;
				
				holder.docjbtv = (TextView) view.findViewById(R.id.doctor_jbtitle_tv);
				
				holder.docdepartmentTv = (TextView)view.findViewById(R.id.doctor_department_tv);
				holder.goodatTv=(TextView) view.findViewById(R.id.goodAttv);
				holder.priceTv=(TextView) view.findViewById(R.id.advisory_price_tv);
				holder.image = doctorheadImgv;
				
				view.setTag(holder);
				
			} else {
				holder = (ViewHolder) view.getTag();
			}	
			
			// Every field is rewritten on each call, because a recycled row still shows the
			// previous doctor.
			holder.doctorid = doctorlist.get(position).getDoctorid();
			holder.docnameTv.setText(doctorlist.get(position).getName());
			holder.docjbtv.setText(doctorlist.get(position).postionname);
			holder.docdepartmentTv.setText(doctorlist.get(position).getDivisioname());
			holder.goodatTv.setText(doctorlist.get(position).getGoodAt());
			holder.priceTv.setText(String.valueOf(doctorlist.get(position).price));
			
			
			holder.departmentstr = doctorlist.get(position).divisioname;
			
			// The URL is stored as the image view's tag, which marks the view with the photo it
			// should show.
			holder.image.setTag(imageurl);
			if (imageurl.equals(holder.image.getTag())) {
				imageLoader.displayImage(imageurl,
						holder.image, options, DefaultImageViewLoaderListener.getInstance());
			} else {
				holder.image.setImageResource(R.drawable.default_image);
			}
			
			
			return view;
		}
		

		public void refresh() {
			this.notifyDataSetInvalidated();
		}
	}

	/**
	 * One holder exists per inflated row and is kept in the row's tag. A row click reads doctorid
	 * back from it.
	 */
	private static class ViewHolder {
		ImageView image;
		TextView docnameTv;
		TextView docjbtv;
		TextView docdepartmentTv;
		TextView goodatTv;
		TextView priceTv;
		
		String departmentstr;
		int doctorid;
	}

}
