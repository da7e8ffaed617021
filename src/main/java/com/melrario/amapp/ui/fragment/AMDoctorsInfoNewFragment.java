/*
 * Shows one doctor's profile page: onCreateView fills the name, hospital-department line and
 * specialty from the fragment arguments. Each onStart loads the head image, fetches the doctor's
 * schedule over HTTP and parses the JSON into DiagnoseInfo rows for the list. A radio group
 * switches between the detail, schedule list and comment panels and underlines the chosen tab.
 * Each row's appointment button opens an AMAppointDetailFragment filled from that row, or starts
 * the login activity when the stored login flag is false. onStart uses parentActivity, which is
 * set in onActivityCreated, and the image options, which are built in onCreateView, so it depends
 * on both having run first.
 */
package com.melrario.amapp.ui.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melrario.amapp.R;
import com.melrario.amapp.entity.DiagnoseInfo;
import com.melrario.amapp.entity.DiagnoseListJson;
import com.melrario.amapp.ui.activity.AMLoginActivity;
import com.melrario.common.AMConstant;
import com.melrario.ui.MsgDialogTip;
import com.melrario.ui.widget.CircleImageView;
import com.melrario.ui.widget.XListView;
import com.melrario.ui.widget.anime.DefaultImageViewLoaderListener;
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
import com.lidroid.xutils.view.annotation.event.OnRadioGroupCheckedChange;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class AMDoctorsInfoNewFragment extends Fragment implements XListView.IXListViewListener {
	@ViewInject(R.id.am_doctor_rdgroup)
	private RadioGroup  detailRdgroup;
	@ViewInject(R.id.doctor_detail_infotab_layout)
	private LinearLayout detailTablayout;
	@ViewInject(R.id.comment_infotab_layout)
	private LinearLayout commentinfotabLayout;
	@ViewInject(R.id.appointmented_number_tv)
	private TextView appointmentedNOtv;
	@ViewInject(R.id.doctor_name_tv_title)
	private TextView doctorNameTtile;
	@ViewInject(R.id.doctor_name_tv)
	private TextView doctorNametv;
	@ViewInject(R.id.hospital_department_tv)
	private TextView doctordeptTv;
	@ViewInject(R.id.good_at_tv)
	private TextView goodatTv;
	@ViewInject(R.id.doctor_goodat_tv)
	private TextView innergoodAt;
	@ViewInject(R.id.favorite_doct_btn)
	private TextView favdoctbtn;
	@ViewInject(R.id.visits_expand_imgv)
	private ImageView visitsExpandImgv;
	@ViewInject(R.id.visits_expand_tv) 
	private TextView visitsExpandtv;
	@ViewInject(R.id.doctor_list_back_tv) 
	private TextView backtv;
	@ViewInject(R.id.doctor_head_imgv)
	private CircleImageView doctorheadImg ;
	@ViewInject(R.id.visit_lstv)
	private ListView kjlistview;
	@ViewInject(R.id.doctor_visit_info_lnlayout)
	private LinearLayout dvisitlnlayout;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Stays null until onActivityCreated, so the adapter and click handlers can only run after
	 * that point.
	 */
	private FragmentActivity parentActivity;
	private String[] doctornames;
	/**
	 * True while the full schedule is shown; the expand handler reads it to pick the next state
	 * and then flips it.
	 */
	private boolean flag=true;
	private HttpUtils http=new HttpUtils();
	ObjectMapper objectMapper = new ObjectMapper();
	/**
	 * Set by the schedule request's success callback and kept here so the expand toggle can
	 * restore the full list after collapsing it.
	 */
	List<DiagnoseInfo> diagnoselist;
	/**
	 * Built in onCreateView and used by onStart for the head image.
	 */
	DisplayImageOptions options; 
	class VisitItemAdapter extends BaseAdapter{
		@ViewInject(R.id.visit_date_tv)
		private TextView visitordateTv;
		@ViewInject(R.id.week_of_day_tv)
		private TextView weekdayTv;
		@ViewInject(R.id.am_pm_tv)
		private TextView ampmTv;
		@ViewInject(R.id.appointment_count_status_tv)
		private TextView appointmentStatusTv;
		@ViewInject(R.id.appointment_doctor_imgv)
		private ImageView appointmentImgv;
		@ViewInject(R.id.appointment_doctor_btn)
		private TextView appointmentdoctorBtn;
		
		List<DiagnoseInfo> diagnoselist;
		public VisitItemAdapter(){
			super();
		}
		
		/**
		 * Adapters built with the array or with no arguments leave diagnoselist null, so getCount
		 * reports zero rows.
		 */
		String[] array;
		public VisitItemAdapter(String[] array){
			super();
			this.array=array;
		}
		
		public VisitItemAdapter(List<DiagnoseInfo> diagnoselist){
			this.diagnoselist=diagnoselist;
		}
		@Override
		public int getCount() {
			// A null list gives 0 rows rather than an exception.
			return diagnoselist!=null?diagnoselist.size():0;
		}

		@Override
		public DiagnoseInfo getItem(int position) {
			// Returns null for a null or empty list; any other position goes straight to List.get,
			// which throws when the position is out of range.
			return	diagnoselist!=null&&diagnoselist.size()>0?diagnoselist.get(position):null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a row only when no recycled view is offered; a recycled view brings its
		 * ViewHolder in its tag. In both cases the row is filled from the DiagnoseInfo at this
		 * position.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view=convertView;
			ViewHolder holder;
			if (convertView == null) {
				view = parentActivity.getLayoutInflater().inflate(
						R.layout.am_doctor_visits_item, parent, false);
				// injects the item views into this adapter's fields, then copies them into the holder
				ViewUtils.inject(this,view);
				holder = new ViewHolder();
				holder.visitordateTv=visitordateTv;
				holder.weekdayTv=weekdayTv;
				holder.ampmTv=ampmTv;
				holder.appointmentStatusTv=appointmentStatusTv;
				holder.appointmentdoctorBtn=appointmentdoctorBtn;
				holder.appointmentImgv=appointmentImgv;
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			DiagnoseInfo dinfo=getItem(position);
			// A registerQty of 1 or more shows the appointment image; 0 or less shows the
			// unavailable image.
			holder.appointmentImgv.setImageResource(dinfo.registerQty>0?R.drawable.appointment_button:R.drawable.unavaliable_number_button);
			holder.ampmTv.setText(dinfo.dayTimeName);
			holder.weekdayTv.setText(dinfo.weekDayName);
			holder.visitordateTv.setText(dinfo.diagnoseDate); 
			// A dayTime of 0 or 1 gets am_color, and 2 or more gets pm_color.
			holder.ampmTv.setTextColor(dinfo.dayTime<2?parentActivity.getResources().getColor(R.color.am_color):parentActivity.getResources().getColor(R.color.pm_color));
			// Stores the row's entry on the button so that onbuttonclick can read it back from the
			// clicked view.
			holder.appointmentdoctorBtn.setTag(dinfo);
			return view;
		}
		
		public void refresh(){
			notifyDataSetInvalidated();
		}
		
		/**
		 * Bound to each row's appointment button by the ViewUtils.inject(this, view) call in
		 * getView. It forwards the tagged row's ids, date, time and price, plus this fragment's
		 * hospital and department names, to the detail page.
		 */
		@OnClick(R.id.appointment_doctor_btn)
		public void onbuttonclick(View view){
			   FragmentManager fm=parentActivity.getSupportFragmentManager();
			   
				// Login state comes from a stored preference, not from any field of this fragment.
				boolean islogin=PreferenceHelper.readBoolean(parentActivity, AMConstant.AM_SETTING_FILE,AMConstant.AM_ISLOGINED_PREF_KEY);
				if(islogin){
					DiagnoseInfo dginfo=(DiagnoseInfo) view.getTag();
					AMAppointDetailFragment detailfgmt=new AMAppointDetailFragment();
					Bundle bundle=new Bundle();
					bundle.putInt("hospitalId", dginfo.hospitalId);
					bundle.putInt("doctorid", dginfo.doctorId);
					bundle.putInt("diagnoseid", dginfo.id);
					bundle.putInt("divisionId", dginfo.divisionId);
					bundle.putInt("weekDay", dginfo.weekDay);
					bundle.putString("date", dginfo.diagnoseDate);
					bundle.putString("weekDayName", dginfo.weekDayName);
					bundle.putInt("dayTime", dginfo.dayTime);
					bundle.putInt("regtime", dginfo.isRegtime);
					bundle.putString("doctorIdName", dginfo.doctorIdName);
					bundle.putString("dayTimeName", dginfo.dayTimeName);
					// A null or empty type name is passed on as an empty string.
					bundle.putString("diagnoseTypeName", TextUtils.isEmpty(dginfo.diagnoseTypeName)?"":dginfo.diagnoseTypeName);
					// The price key is added only when price is non-null, so the detail page may
					// find it missing.
					if(dginfo.price!=null){
						bundle.putFloat("price", dginfo.price.floatValue());
					}
					
					String hospitalname=getArguments().getString(AMConstant.AM_DOCTOR_HOSPITAL_KEY);
					String departmentname=getArguments().getString(AMConstant.AM_DOCTOR_DEPARTMENT_KEY);
					bundle.putString(AMConstant.AM_DOCTOR_HOSPITAL_KEY, hospitalname);
					bundle.putString(AMConstant.AM_DOCTOR_DEPARTMENT_KEY,departmentname);
					detailfgmt.setArguments(bundle);
					// Adding to the back stack lets Back return to this doctor page.
					fm.beginTransaction().replace(R.id.content_with_title_layout,
				    		detailfgmt).addToBackStack(null).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
				}else{
					  // When not logged in, this opens the login screen under request code
					  // AM_INTENT_APPOINTMENT_LOGINED, and no detail page is opened for this tap.
					  Intent  intent=new Intent(parentActivity,AMLoginActivity.class);
					  startActivityForResult(intent, AMConstant.AM_INTENT_APPOINTMENT_LOGINED);
				}
		}
	}

	
	/**
	 * Registered for the favorite button and the expand text. The favorite button only shows a
	 * short "click" tip.
	 */
	@OnClick({R.id.favorite_doct_btn,R.id.visits_expand_tv})
	public void buttonOnClick(View v) {
		    FragmentManager fm=parentActivity.getSupportFragmentManager();
			switch(v.getId()){
			 case R.id.doctor_info_back_tv:
				 fm.popBackStack();
				 break;
			case R.id.visits_expand_tv:
				 HeaderViewListAdapter adapter=(HeaderViewListAdapter) kjlistview.getAdapter();
				 // toggles between a collapsed (empty) list and the full visit list
				 if(flag){
					 // Collapses by swapping in an adapter over an empty list, so the footer stays
					 // visible while the schedule rows disappear.
					 kjlistview.setAdapter(new VisitItemAdapter(new ArrayList<DiagnoseInfo>()));
					 ViewHelper.setRotation(visitsExpandImgv, 180);
				 }else{
					 // If the request has not succeeded yet, diagnoselist is still null and the
					 // restored adapter shows 0 rows. The first tap collapses the list (flag true
					 // to false) and the second restores it (false to true).
					 kjlistview.setAdapter(new VisitItemAdapter(diagnoselist));
					 ViewHelper.setRotation(visitsExpandImgv, 0);
				 }
				 flag=!flag;
				 break;
			case R.id.favorite_doct_btn:
				MsgDialogTip.showShort(parentActivity, "click");
				break;
			default:
				break;
			}
		}
	
	/**
	 * Clears the drawable from every child and then puts tab_bottom under the chosen one. This
	 * expects RadioButton children at indexes 0, 1 and 2 for detail, schedule and comment. For an
	 * unmatched id, childview keeps the last child from the loop, so the last tab gets the
	 * underline.
	 */
	@OnRadioGroupCheckedChange(R.id.am_doctor_rdgroup)
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		Drawable drawable=getResources().getDrawable(R.drawable.tab_bottom);
		RadioButton childview = null;
		for (int i = 0; i < group.getChildCount(); i++) {
			childview = (RadioButton) group.getChildAt(i);
			childview.setCompoundDrawables(null, null, null, null);
		}
		switch (checkedId) {
		case R.id.doctor_detail_rb:
			childview = (RadioButton) group.getChildAt(0);
			kjlistview.setVisibility(View.GONE);
			detailTablayout.setVisibility(View.VISIBLE);
			commentinfotabLayout.setVisibility(View.GONE);
			break;
		case R.id.appointment_rb:
			childview = (RadioButton) group.getChildAt(1);
			kjlistview.setVisibility(View.VISIBLE);
			commentinfotabLayout.setVisibility(View.GONE);
			detailTablayout.setVisibility(View.GONE);
			break;
		case R.id.comment_rb:
			childview = (RadioButton) group.getChildAt(2);
			kjlistview.setVisibility(View.GONE);
			detailTablayout.setVisibility(View.GONE);
			commentinfotabLayout.setVisibility(View.VISIBLE);
			
			break;

		default:
			break;
		}
		// underline the selected tab
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		childview.setCompoundDrawables(null, null, null, drawable);
	}


	/**
	 * Opens an AMAppointDetailFragment with no arguments bundle, unlike the row button, which
	 * fills one from the row.
	 */
	@OnItemClick(R.id.visit_lstv)
	public void onListItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		ViewHolder tag = (ViewHolder) view.getTag();
		FragmentManager fm=getFragmentManager();
		AMAppointDetailFragment detailfgmt=new AMAppointDetailFragment();
        fm.beginTransaction().replace(R.id.content_with_title_layout,
        		detailfgmt).addToBackStack(null).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
	}
	
	
	/**
	 * ViewUtils.inject binds the annotated fields and handlers of this fragment to the inflated
	 * layout.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.am_doctor_detail_new, container,
				false);
		ViewUtils.inject(this, view);
		doctornames=getResources().getStringArray(R.array.doctor_list_test);
		// Needs the fragment to be created with arguments; every later getArguments() call in this
		// class depends on that too.
		String doctorname=getArguments().getString(AMConstant.AM_DOCTOR_NAME_KEY);
		doctorNametv.setText(doctorname);
		doctorNameTtile.setText(doctorname);
		String hospitalname=getArguments().getString(AMConstant.AM_DOCTOR_HOSPITAL_KEY);
		String departmentname=getArguments().getString(AMConstant.AM_DOCTOR_DEPARTMENT_KEY);
		String goodat=getArguments().getString(AMConstant.AM_DOCTOR_GOODAT_KEY);
		// A missing hospital name shows as "null". For example, "A" and "B" give
		// "A-B", while a missing hospital gives "null-B".
		doctordeptTv.setText(hospitalname + "-" + departmentname);
		goodatTv.setText(goodat);
		innergoodAt.setText(goodat);
		
		// Uses the same placeholder for loading, empty URI and failure, caches in memory and on
		// disk, and fades the image in over 1000 ms.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.icon_doctor_photo) 
		.showImageForEmptyUri(R.drawable.icon_doctor_photo) 
		.showImageOnFail(R.drawable.icon_doctor_photo) 
		.cacheInMemory(true) 
		.cacheOnDisk(true) 
		.considerExifParams(true) 
		.displayer(new FadeInBitmapDisplayer(1000)) 
		.build(); 
		
		return view;
	}
	
	/**
	 * Runs on every start, so coming back to the page sends the schedule request again and
	 * replaces the adapter.
	 */
	@Override
	public void onStart() {
			super.onStart();
			// XListView has a load-more footer of its own; a view kept through a stop and a start
			// has the visit footer already.
			if (kjlistview.getFooterViewsCount() < 2) {
				View footview=parentActivity.getLayoutInflater().inflate(R.layout.am_doctor_visit_info_foot, null);
				// Injecting the footer binds its views, and the click handlers that target them,
				// to this fragment.
				ViewUtils.inject(this,footview);
				kjlistview.addFooterView(footview);
			}
	         
	        // Reads literal keys, unlike the AMConstant keys used in onCreateView; a missing int
	        // key yields 0 and a missing string yields null.
	        int hospitalid=getArguments().getInt("hospitalid");
	        String departmentid=getArguments().getString("departmentid");
	        int doctorid=getArguments().getInt("doctorid");
	        String headimgurl=getArguments().getString("headimgurl");
	        imageLoader.displayImage(headimgurl,doctorheadImg, options,
					DefaultImageViewLoaderListener.getInstance());
	        
	        // The arguments fill the format pattern in the order hospital, department, doctor.
	        String url=String.format(AMConstant.GET_DOCTOR_SCHEDULING, hospitalid,departmentid,doctorid);
	        // The dialog is indeterminate and cancelable, and its cancel listener does nothing, so
	        // cancelling only closes the dialog and the request keeps running.
	        final ProgressDialog mProgressDialog = ProgressDialog.show(parentActivity, "加载中...", "获取数据中请稍等", true, true,new DialogInterface.OnCancelListener(){
				@Override
				public void onCancel(DialogInterface dialogInterface) {
				}
			});
				http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String jsonstr = responseInfo.result;
						DiagnoseListJson docjson;
						try {
							// JsonParseException and JsonMappingException extend IOException, so
							// their catches must come before the IOException one. Any parse
							// failure only prints a stack trace, and the list is left as it was.
							docjson = objectMapper.readValue(jsonstr,
									DiagnoseListJson.class);
							if (docjson != null){
								diagnoselist=docjson.getDiagnosedate();
								if(diagnoselist!=null){
								  // A null date list also leaves the previous adapter in place.
								  kjlistview.setAdapter(new VisitItemAdapter(diagnoselist));	
								}
							}
						} catch (JsonParseException e) {
							e.printStackTrace();
						} catch (JsonMappingException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}

						// isShowing is checked because the user may already have cancelled the
						// dialog.
						if (mProgressDialog != null && mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}

					}

					@Override
					public void onFailure(HttpException exception, String content) {
						// On failure the list keeps whatever adapter it had before.
						if (mProgressDialog != null && mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
					}
				});
	}

	/**
	 * Checks the second tab (index 1). If that changes the checked id, onCheckedChanged runs and
	 * shows the schedule list panel.
	 */
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		parentActivity = getActivity();
		RadioButton rb = (RadioButton) detailRdgroup.getChildAt(1);
		int checkedid = rb.getId();
		detailRdgroup.check(checkedid);
		visitsExpandImgv.setVisibility(View.GONE);
	}

	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		
	}
	
	/**
	 * Holds the views of one row so that recycled rows skip inflation and injection. It is static
	 * and keeps no reference to the fragment.
	 */
	private static class ViewHolder{
		TextView visitordateTv,weekdayTv,ampmTv,appointmentStatusTv,appointmentdoctorBtn;
		ImageView appointmentImgv;
	}
}
