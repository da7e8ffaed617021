/*
 * Lists the logged-in user's appointments and opens the detail screen for a tapped row. Each
 * onResume hides the bottom tab fragment, shows a progress dialog and fetches the list for the
 * user id from LoginedUtils. A positive result replaces adapterlist and installs a new adapter;
 * otherwise the empty-data layout is shown. Rows carry a ViewHolder with the appointment id and
 * whether its status allows cancelling, and a tap passes both to AMMyAppointDetailFragment as "id"
 * and "iscancel". Because loading happens in onResume, returning from the detail screen after a
 * cancel refreshes the list.
 */
package com.melrario.amapp.ui.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melrario.amapp.R;
import com.melrario.amapp.entity.LoginUserInfo;
import com.melrario.amapp.entity.MyAppointmentInfo;
import com.melrario.amapp.entity.MyAppointmentInfoJson;
import com.melrario.amapp.ui.activity.AMHMainActivity;
import com.melrario.common.AMConstant;
import com.melrario.ui.MsgDialogTip;
import com.melrario.ui.widget.KeyboardLayout;
import com.melrario.utils.LoginedUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * 预约列表界面(我的预约)
 *
 */
public class AMMyAppointListFragment extends Fragment implements
		KeyboardLayout.onKybdsChangeListener ,AMMyAppointDetailFragment.OnCancelAppointment {
	/**
	 * Set in onActivityCreated; onResume null-checks it only when creating the dialog, while the
	 * HTTP callbacks use it directly.
	 */
	private AMHMainActivity parentactivity;
	@ViewInject(R.id.hospital_name_tv)
	private TextView hospitalnametv ;
	@ViewInject(R.id.idcard_txt)
	private TextView idcardTxt ;
	@ViewInject(R.id.mobile_phone_tv)
	private TextView mobilephoneEdt ;
	@ViewInject(R.id.my_appointment_lstv)
	private ListView appointmentlstv ;
	@ViewInject(R.id.none_data_layout)
	private FrameLayout nonedataLayout ;
	/**
	 * Same view id as nonedataLayout, so both fields hold the same layout.
	 */
	@ViewInject(R.id.none_data_layout)
	private FrameLayout nonedatafmlayout ;
	@ViewInject(R.id.appointment_lstv_head_layout)
	private LinearLayout appointmentlstvHeadlayout;
	
	private HttpUtils http = new HttpUtils();
	/**
	 * Assigned only in cancelOrder, from whatever adapter the list view currently has.
	 */
	private MyAppointmentItemAdapter adapter	;
	// 预约列表
	List<MyAppointmentInfo> adapterlist = new ArrayList<MyAppointmentInfo>() ;
	boolean isCreateView = false;
	@OnClick(R.id.my_appointmentlist_back_tv)
	private void buttonOnclick(View view) {
		switch (view.getId()) {
			case R.id.my_appointmentlist_back_tv : {
				FragmentManager fm = getFragmentManager() ;
				fm.popBackStack();
				break;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.am_my_appointment_list, container, false);
		ViewUtils.inject(this, view);
		return view;		
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		parentactivity = (AMHMainActivity) getActivity();
	}


	@Override
	public void onResume() {
		// Hides the bottom tab each time this screen becomes active; onDetach shows it again.
		showBottom(false);
		super.onResume();
		ProgressDialog pd = null;
		if (parentactivity != null) {
			pd = parentactivity.showProgressDialog();
		}
		// Copied into a final local so the anonymous callback can capture it; it stays null when
		// parentactivity was not yet set.
		final ProgressDialog dialog = pd;
		LoginUserInfo userinfo = LoginedUtils.getUserinfo(parentactivity) ;
		// The user id is substituted into the AM_MY_APPOINTMENT_LIST format string, so a logged-in
		// user must be available here.
		String geturl = String.format(AMConstant.AM_MY_APPOINTMENT_LIST,userinfo.id) ;
		// Socket and connect timeouts are both 30 seconds (30 * 1000 ms).
		http.configSoTimeout(30 * 1000).configTimeout(30 * 1000);
		// 设置回话缓存过期时间为3S
		http.configCurrentHttpCacheExpiry(3000L) ;
		http.send(HttpRequest.HttpMethod.GET,  geturl, new RequestCallBack<String>() {
			ObjectMapper objectmapper = new ObjectMapper();

			@Override
			public void onFailure(HttpException exception, String content) {
				// A network failure closes the dialog and shows a toast; the empty view appears
				// only if no earlier load installed an adapter.
				parentactivity.dismissDialog(dialog) ;		
				MsgDialogTip.showShort(parentactivity, R.string.network_unavailable);
				showNoneDataIfNoList();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String jsonstr = responseInfo.result;			
				try {
					MyAppointmentInfoJson appointmentjson = objectmapper.readValue(jsonstr,MyAppointmentInfoJson.class);
					int result = appointmentjson.getResult() ;
					// On every positive load a fresh adapter is installed, the empty view is
					// hidden and the list and its header are shown; a null regnumlst simply gives
					// zero rows.
					if(result > 0){
						adapterlist = appointmentjson.regnumlst ;
						appointmentlstv.setAdapter(new MyAppointmentItemAdapter());
						nonedataLayout.setVisibility(View.GONE);
						appointmentlstvHeadlayout.setVisibility(View.VISIBLE);
						appointmentlstv.setVisibility(View.VISIBLE);
					}else{
						nonedataLayout.setVisibility(View.VISIBLE);
						appointmentlstv.setVisibility(View.GONE);
						appointmentlstvHeadlayout.setVisibility(View.GONE);
					}	
				} catch (JsonParseException e) {
					e.printStackTrace();
					MsgDialogTip.showShort(parentactivity, "未知错误，请稍后再试!");
				} catch (JsonMappingException e) {	
					e.printStackTrace();
					MsgDialogTip.showShort(parentactivity, "未知错误，请稍后再试!");
				} catch (IOException e) {
					e.printStackTrace();
					MsgDialogTip.showShort(parentactivity, "未知错误，请稍后再试!");
				}finally {
					parentactivity.dismissDialog(dialog);
					// After a successful load the list has an adapter, so this is a no-op; after a
					// parse error on the first load it switches to the empty view.
					showNoneDataIfNoList();
				}	
			}

		});	
	}

	// A failed load shows the empty view, unless an earlier load left a list to show
	private void showNoneDataIfNoList() {
		// The adapter is null only until the first positive load, which is how a first-time
		// failure is told apart from a failed refresh.
		if (appointmentlstv.getAdapter() == null) {
			nonedataLayout.setVisibility(View.VISIBLE);
			appointmentlstv.setVisibility(View.GONE);
			appointmentlstvHeadlayout.setVisibility(View.GONE);
		}
	}

	// 显示底部fragment
	private void showBottom(boolean show) {
		// Same lookup-and-toggle as the detail fragment: it commits a transaction only when the
		// bottom tab's visibility actually changes.
		FragmentManager fm = getFragmentManager() ;
		Fragment tabfmgt = fm.findFragmentById(R.id.bottom_tab_fragment);
		if(tabfmgt != null){
			if(show) {
				if(tabfmgt.isHidden()){
					fm.beginTransaction().show(tabfmgt).commitAllowingStateLoss() ;
				}
			}else {
				if(tabfmgt.isVisible()){
					fm.beginTransaction().hide(tabfmgt).commitAllowingStateLoss() ;
				}
			}
		}
	}
	
	@Override
	public void onKeyBoardStateChange(int state) {
		// Only -3 (hide the bottom tab) and -2 (show it) are acted on; other states are ignored.
		switch (state) {
			case -3 : {
				showBottom(false) ;
				break;
			}
			case -2 : {
				showBottom(true) ;
				break;
			}
		}
	}
	
	public int getBottomHeight(){
		FragmentManager fm = getFragmentManager() ;
		Fragment tabfmgt = fm.findFragmentById(R.id.bottom_tab_fragment);
		return tabfmgt.getView().getHeight() ;
	}

	class MyAppointmentItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {		
			// Null-safe because the parsed regnumlst can be null.
			return adapterlist != null ? adapterlist.size() : 0;
		}

		@Override
		public MyAppointmentInfo getItem(int position) {
			// Returns null for an empty or null list; otherwise it indexes directly, so the
			// position must be within range.
			return adapterlist != null && adapterlist.size() > 0 ? adapterlist.get(position):null ;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * These injected fields hold only the views of the most recently inflated row, which is
		 * why getView copies them into a ViewHolder immediately.
		 */
		@ViewInject(R.id.appointment_status_tv)
		private TextView statustv ;
		@ViewInject(R.id.appointment_hospital_tv)
		private TextView hospitalTv ;
		@ViewInject(R.id.appointment_doctor_tv)
		private TextView doctorTv ;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;		
			// New rows are inflated, injected into the fields above and tagged with a holder;
			// recycled rows reuse the holder from their tag.
			if(convertView == null) {
				convertView = parentactivity.getLayoutInflater().inflate(R.layout.am_my_appointment_item, parent, false);
				ViewUtils.inject(this,convertView);
				holder = new ViewHolder() ;
				holder.hospitalTv = hospitalTv ;
				holder.doctorTv = doctorTv ;
				holder.statustv = statustv ;
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag() ;		
			}
			MyAppointmentInfo appointmentInfo = adapterlist.get(position) ;
			// The id and the cancelable flag are rewritten on every bind, because a recycled
			// holder may belong to a different appointment; cancelable is true only for the exact
			// accepted-status string.
			holder.id = appointmentInfo.id ;
			holder.statustv.setText(appointmentInfo.status);
			holder.hospitalTv.setText(appointmentInfo.hospitalname);
			holder.doctorTv.setText(appointmentInfo.doctor);
			// 只有已接受的预约可以取消
			holder.cancelable = "接受预约".equals(appointmentInfo.status) ;
			return convertView;
		}		
	}

	/**
	 * onListItemClick reads id and cancelable from this holder through the clicked row's tag.
	 */
	static class ViewHolder{
		TextView doctorTv ;
		TextView hospitalTv ;
		TextView statustv;
		int id ;
		boolean cancelable = false; 
	}
	@OnItemClick(R.id.my_appointment_lstv)
	public void onListItemClick(AdapterView<?> parent,View view, int position, long id){

		// The tag is the ViewHolder that getView set, so it carries the id and cancel flag from
		// the last bind of this row.
		ViewHolder vh = (ViewHolder) view.getTag() ;

		boolean cancelable = vh.cancelable ;

		FragmentManager fm = getFragmentManager() ;
		Bundle bundle = new Bundle() ;
		AMMyAppointDetailFragment appointdetailfgmt = new AMMyAppointDetailFragment() ;

		bundle.putBoolean("iscancel", cancelable) ;
		bundle.putInt("id", vh.id) ;

		appointdetailfgmt.setArguments(bundle);
		// Replaces content_with_title_layout and adds the transaction to the back stack, so going
		// back returns here and onResume reloads the list.
		fm.beginTransaction()
				.replace(R.id.content_with_title_layout,appointdetailfgmt)
				.addToBackStack(null).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
	}

	@Override
	public void cancelOrder(int orderid, String text) {
		// A list must already be loaded, because this reads and uses the list view's current
		// adapter.
		adapter = (MyAppointmentItemAdapter) appointmentlstv.getAdapter() ;
		int count = adapter.getCount() ;
		for(int i=0;i<count;i++){
			// Each position is bound with a null convertView so getView inflates a row and returns
			// its holder; the first row whose id matches orderid has its cancelable flag cleared,
			// and the adapter is reset to redraw the list.
			ViewHolder vh = (ViewHolder) adapter.getView(i,null,null).getTag() ;
			if(vh != null && orderid == vh.id) {
				vh.cancelable = false ;
				appointmentlstv.setAdapter(adapter);
				break ;
			}
		}	
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Shows the bottom tab again, undoing the hide done in onResume.
		showBottom(true) ;
	}
}
