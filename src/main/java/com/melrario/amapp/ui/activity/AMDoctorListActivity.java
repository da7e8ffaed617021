/*
 * Shows the doctors of one hospital department, or the results of a keyword search, in a
 * pull-to-refresh list. onStart calls onRefresh while the list is empty. onRefresh builds a GET
 * URL from the intent extras and the stored user id, parses the JSON reply with Jackson, replaces
 * doctorlist and installs a new DoctorItemAdapter. Tapping a row reads the doctor's data back from
 * that row's ViewHolder and opens AMDoctorsInfoActivity. The back button and the back key both
 * close this screen together with the department and hospital-list screens.
 */
package com.melrario.amapp.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrario.amapp.R;
import com.melrario.amapp.entity.DoctorInfo;
import com.melrario.amapp.entity.DoctorListJson;
import com.melrario.common.AMConstant;
import com.melrario.ui.BaseActivity;
import com.melrario.ui.ExtActivityManager;
import com.melrario.ui.widget.XListView;
import com.melrario.ui.widget.anime.DefaultImageViewLoaderListener;
import com.melrario.utils.CommonUtils;
import com.melrario.utils.PreferenceHelper;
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
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * 科室医生列表页面
 */
@ContentView(R.layout.am_doctors_list_aty_layout)
public class AMDoctorListActivity extends BaseActivity implements XListView.IXListViewListener {
	/**
	 * These views are filled by ViewUtils.inject in onCreate and are null before that call.
	 */
	@ViewInject(R.id.doctor_list_back_tv)
	private TextView backtv;
	@ViewInject(R.id.doctors_num_tv)
	private TextView doctornumtv;
	@ViewInject(R.id.doctors_lstv)
	private XListView kjlistview;
	@ViewInject(R.id.department_title_name)
	private TextView titlename;
	@ViewInject(R.id.none_doctorlist_tv)
	private TextView nonetv;

	/**
	 * options is built in onCreate. The HttpUtils and ObjectMapper instances are reused by every
	 * refresh.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	HttpUtils http = new HttpUtils();
	ObjectMapper objectmapper = new ObjectMapper();
	// 列表医生数据
	private List<DoctorInfo> doctorlist = new ArrayList<DoctorInfo>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature is requested before ViewUtils.inject, which sets the @ContentView
		// layout, because Android requires features to be requested before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ViewUtils.inject(this);

		String department = getIntent().getStringExtra(AMConstant.AM_DEPARTMENT_NAME_KEY);
		titlename.setText(department);

		// Only pull-to-refresh is enabled, so onLoadMore never has data to load.
		kjlistview.setPullRefreshEnable(true);
		kjlistview.setPullLoadEnable(false);
		kjlistview.setXListViewListener(this);
		kjlistview.setRefreshTime(CommonUtils.formatDate(
				System.currentTimeMillis(), AMConstant.DATETIME_PATTERN));

		// Photos show default_image while loading and doctor_photo when the URL is empty or the
		// load fails. They are cached in memory and on disk and fade in over 1000 ms.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_image)
				.showImageForEmptyUri(R.drawable.doctor_photo)
				.showImageOnFail(R.drawable.doctor_photo).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(1000)).build();
	}

	@OnClick(R.id.doctor_list_back_tv)
	public void buttonOnClick(View v) {
		switch (v.getId()) {
		case R.id.doctor_list_back_tv:
			// Before finishing, this sets RESULT_CANCELED for the caller, then closes the
			// department and hospital-list screens so the user leaves the whole selection chain.
			setResult(Activity.RESULT_CANCELED);
			ExtActivityManager.create().finishActivity(aty);
			ExtActivityManager.create().finishActivity(
					AMHospitalDepartmentActivity.class);
			ExtActivityManager.create().finishActivity(
					AMSelectHospitalListActivity.class);
			break;
		}
	}

	@OnItemClick(R.id.doctors_lstv)
	public void onListItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tag is the ViewHolder that getView attached, so the doctor's data comes from the
		// tapped row's views rather than from doctorlist.
		ViewHolder vh = (ViewHolder) view.getTag();
		String departmentid = getIntent().getStringExtra(AMConstant.AM_LV2_DEPARTMENT_ID_KEY);
		// If the intent has no hospital id, 0 is used.
		int hospitalid = getIntent().getIntExtra(AMConstant.AM_HOSPITAL_ID_KEY, 0);
		int doctorid = vh.doctorid;

		Bundle bundle = new Bundle();
		bundle.putString(AMConstant.AM_DOCTOR_NAME_KEY, vh.docnameTv.getText().toString());
		bundle.putString(AMConstant.AM_DOCTOR_DEPARTMENT_KEY, vh.departmentstr);
		bundle.putString(AMConstant.AM_DOCTOR_HOSPITAL_KEY, vh.docdepartmentTv.getText()
				.toString());
		bundle.putString(AMConstant.AM_DOCTOR_GOODAT_KEY, vh.goodatTv.getText().toString());
		bundle.putString("departmentid", departmentid);
		bundle.putInt("hospitalid", hospitalid);
		bundle.putInt("doctorid", doctorid);
		bundle.putString("headimgurl", (String) vh.image.getTag());

		Intent intent = new Intent();
		// These string keys and AMConstant keys are the names AMDoctorsInfoActivity must read.
		// headimgurl is the URL that getView stored on the image view's tag.
		intent.putExtra("departmentid", departmentid);
		intent.putExtra("hospitalid", hospitalid);
		intent.putExtra("doctorid", doctorid);
		intent.putExtra("headimgurl", (String) vh.image.getTag());
		intent.putExtra(AMConstant.AM_DOCTOR_NAME_KEY, vh.docnameTv.getText().toString());
		intent.putExtra(AMConstant.AM_DOCTOR_DEPARTMENT_KEY, vh.departmentstr);
		intent.putExtra(AMConstant.AM_DOCTOR_HOSPITAL_KEY, vh.docdepartmentTv.getText()
				.toString());
		intent.putExtra(AMConstant.AM_DOCTOR_GOODAT_KEY, vh.goodatTv.getText().toString());

		intent.setClass(aty, AMDoctorsInfoActivity.class);
		startActivityForResult(intent, AMConstant.AM_INTENT_APPOINTMENT_MAIN);
	}

	@Override
	public void onStart() {
		super.onStart();
		// The list is fetched only while it is empty, so returning from the detail screen keeps
		// the loaded list without a new request.
		if (doctorlist == null || doctorlist.size() < 1) {
			onRefresh();
		}
	}

	// 刷新方法
	public void onRefresh() {
		String departmentid = getIntent().getStringExtra(AMConstant.AM_LV2_DEPARTMENT_ID_KEY);
		int hospitalid = getIntent().getIntExtra(AMConstant.AM_HOSPITAL_ID_KEY, 0);
		String keyword = getIntent().getStringExtra(AMConstant.AM_SEARCH_KEYWORD);
		String url = null;
		// A non-empty keyword selects the search URL with the encoded keyword. Otherwise the plain
		// list URL is used. Both formats take the hospital id and then the department id. The user
		// id is then appended as a query parameter.
		if(!TextUtils.isEmpty(keyword)){
			url = String.format(
					AMConstant.AM_SEARCH_DOCTOR_LIST, hospitalid, departmentid, encodePathSegment(keyword));
		}else {
			url = String.format(
					AMConstant.GET_DOCTOR_LIST_URL2, hospitalid, departmentid);	
		}
		int userid = PreferenceHelper.readInt(aty, AMConstant.AM_SETTING_FILE,
				AMConstant.AM_USERINFO_ID);
		url = url + "?userid=" + userid;

		// The dialog is indeterminate and cancelable. Cancelling it only stops the refresh header
		// and does not abort the request.
		final ProgressDialog mProgressDialog = ProgressDialog.show(aty,
				"加载中...", "获取数据中请稍等", true, true,
				new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialogInterface) {
						kjlistview.stopRefresh();
					}
				});
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				// On failure doctorlist and the adapter are left as they were.
				dismissDialog(mProgressDialog);
				kjlistview.stopRefresh();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String jsonstr = responseInfo.result;
				try {
					DoctorListJson docjson = objectmapper.readValue(jsonstr,
							DoctorListJson.class);
					// The parsed list replaces the old one, and a null list becomes empty so
					// getCount and the count label work. With zero doctors, the list is hidden and
					// the "none" text is shown instead.
					doctorlist = docjson.getDoctorlist();
					if (doctorlist == null) {
						doctorlist = new ArrayList<DoctorInfo>();
					}

					if (doctorlist != null && doctorlist.size() > 0) {
						nonetv.setVisibility(View.GONE);
						kjlistview.setVisibility(View.VISIBLE);
					} else {
						kjlistview.setVisibility(View.GONE);
						nonetv.setVisibility(View.VISIBLE);
					}
					// A new adapter is set on every refresh, because the adapter reads the
					// doctorlist field directly and the field now points to a new list.
					kjlistview.setAdapter(new DoctorItemAdapter());
					doctornumtv.setText(String.valueOf(doctorlist.size()));
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					kjlistview.stopRefresh();
				}
			}
		});
	}

	/**
	 * Load-more is disabled, so this only resets the footer state.
	 */
	public void onLoadMore() {
		kjlistview.stopLoadMore();
	}

	/**
	 * URLEncoder produces form encoding, where a space becomes '+'. Replacing '+' with %20 turns
	 * that into path encoding, so "heart clinic" becomes "heart%20clinic". A literal '+' in the
	 * input is already encoded as %2B, so this replacement does not touch it. UTF-8 is always
	 * supported, so the exception is rethrown as an unchecked error.
	 */
	private static String encodePathSegment(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	class DoctorItemAdapter extends BaseAdapter {

		/**
		 * ViewUtils.inject(this, view) in getView re-points these fields at each newly inflated
		 * row. The holder copies them at once, before the next inflation overwrites them.
		 */
		@ViewInject(R.id.doctor_head_imgv)
		private ImageView doctorheadImgv;
		@ViewInject(R.id.doctor_name_tv)
		private TextView doctorNametv;
		@ViewInject(R.id.appoint_count_tv)
		private TextView appointcountTv;
		@ViewInject(R.id.number_status_tv)
		private TextView numStatusTv;

		@Override
		public int getCount() {
			return doctorlist.size();
		}

		@Override
		public Object getItem(int position) {
			// Positions past the end of the list return null instead of throwing.
			return position < getCount() ? doctorlist.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder holder = null;
			final String imageurl = doctorlist.get(position).getPhoto();

			// A new row is inflated only when there is no recycled view. A recycled row reuses the
			// holder stored in its tag.
			if (convertView == null) {
				view = getLayoutInflater().inflate(R.layout.am_doctor_item,
						parent, false);
				ViewUtils.inject(this, view);

				holder = new ViewHolder();
				holder.docnameTv = doctorNametv;
				holder.docjbtv = (TextView) view
						.findViewById(R.id.doctor_jbtitle_tv);
				holder.docdepartmentTv = (TextView) view
						.findViewById(R.id.doctor_department_tv);
				holder.goodatTv = (TextView) view.findViewById(R.id.goodAttv);
				holder.appointmentcntTv = appointcountTv;
				holder.numStatusTv = numStatusTv;
				holder.image = doctorheadImgv;
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// doctorid and departmentstr have no view of their own. They are stored on the holder
			// so onListItemClick can read them.
			holder.doctorid = doctorlist.get(position).getDoctorid();
			holder.docnameTv.setText(doctorlist.get(position).getName());
			holder.docjbtv.setText(doctorlist.get(position).getPositionname());
			holder.docdepartmentTv.setText(doctorlist.get(position)
					.getHospitalname());
			holder.goodatTv.setText(doctorlist.get(position).getGoodAt());
			holder.appointmentcntTv
					.setText(doctorlist.get(position).appointcnt);
			holder.departmentstr = doctorlist.get(position).divisioname;
			// The photo URL is kept on the image view's tag, where the click handler reads it as
			// headimgurl.
			holder.image.setTag(imageurl);
			if (imageurl == null || imageurl.equals(holder.image.getTag())) {
				imageLoader.displayImage(imageurl, holder.image, options,
						DefaultImageViewLoaderListener.getInstance());
			} else {
				holder.image.setImageResource(R.drawable.default_image);
			}
			// The schedule count picks the status. For example, a count of 3 uses the available
			// color and "有排班", while 0 or less uses the unavailable color and "暂无排班".
			int count = doctorlist.get(position).schedulecnt;
			if (count > 0) {
				holder.appointmentcntTv.setTextColor(getResources().getColor(
						R.color.avaliable_status_color));
				holder.numStatusTv.setText("有排班");
			} else {
				holder.appointmentcntTv.setTextColor(getResources().getColor(
						R.color.unavaliable_status_color));
				holder.numStatusTv.setText("暂无排班");
			}

			return view;
		}
		
		/**
		 * notifyDataSetInvalidated tells the list that the current data is no longer valid.
		 */
		public void refresh(){
			notifyDataSetInvalidated();
		}

	}

	/**
	 * Holds one row's views plus the values the click handler passes on to the detail screen.
	 */
	private static class ViewHolder {
		TextView docnameTv;
		TextView docjbtv;
		TextView docdepartmentTv;
		TextView goodatTv;
		TextView appointmentcntTv;
		TextView numStatusTv;
		ImageView image;
		// 预约字段
		int doctorid;
		String headimgurl;
		String departmentstr;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Only the first key event, with repeat count 0, closes the screens, so holding the
			// key does not repeat the finishing. The department and hospital-list screens are
			// looked up first and finished only if they are found. Unlike the back button, no
			// result is set.
			if (event.getRepeatCount() == 0) {
				ExtActivityManager.create().finishActivity(aty);
				Activity departmentActivity = ExtActivityManager.create()
						.findActivity(AMHospitalDepartmentActivity.class);
				if (departmentActivity != null) {
					ExtActivityManager.create().finishActivity(
							departmentActivity);
				}
				Activity hospitalListActivity = ExtActivityManager.create()
						.findActivity(AMSelectHospitalListActivity.class);
				if (hospitalListActivity != null) {
					ExtActivityManager.create().finishActivity(
							hospitalListActivity);
				}
			}
			// Every back event is consumed, so the default back handling never runs for this
			// screen.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
