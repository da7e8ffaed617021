/*
 * Shows one appointment's details and lets the user cancel it. When the activity is created, the
 * fragment reads the appointment id from its arguments and fetches the detail JSON with xUtils
 * HttpUtils. It parses the reply with Jackson and fills the injected text views from the first
 * record. The cancel button is shown only when the "iscancel" argument is true; it asks for
 * confirmation, then runs CancelAppointmentTask with the id and the displayed date, and pops back
 * to the list on success. The field pd carries the cancel progress dialog from the click handler
 * to the task callbacks that dismiss it.
 */
package com.melrario.amapp.ui.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrario.amapp.R;
import com.melrario.amapp.entity.ApointmentInfoDetail;
import com.melrario.amapp.entity.ApointmentInfoDetailJson;
import com.melrario.amapp.entity.BaseResponseJson;
import com.melrario.amapp.ui.activity.AMHMainActivity;
import com.melrario.common.AMConstant;
import com.melrario.ui.MsgDialogTip;
import com.melrario.ui.widget.KeyboardLayout;
import com.melrario.utils.GetDataAsyncTask;
import com.melrario.web.WebConnection;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * 预约详情界面
 *
 */
public class AMMyAppointDetailFragment extends Fragment implements
		KeyboardLayout.onKybdsChangeListener {
	/**
	 * Set in onActivityCreated; the click handlers and task callbacks dereference it, so they must
	 * not run before that point.
	 */
	private AMHMainActivity parentActivity;
	@ViewInject(R.id.patients_name_txt)
	private TextView patientNameEdt ;
	@ViewInject(R.id.idcard_txt)
	private TextView idcardTxt ;
	@ViewInject(R.id.mobile_phone_tv)
	private TextView mobilephoneEdt ;
	@ViewInject(R.id.hospital_name_tv)
	private TextView hospitalnametv ;
	@ViewInject(R.id.regist_department_tv)
	private TextView departmentTv ;
	@ViewInject(R.id.doctor_name_tv)
	private TextView doctorNameTv ;
	@ViewInject(R.id.diseases_tv)
	private TextView diseasetv ;
	@ViewInject(R.id.appointment_date)
	private TextView datetimeTv ;
	@ViewInject(R.id.diagnose_type)
	private TextView diagnoseTypeTv ;
	@ViewInject(R.id.medical_card_no)
	private TextView medicalcardTv ;
	@ViewInject(R.id.my_appointment_detail_back_tv)
	private TextView detailbackTv ;
	@ViewInject(R.id.cancel_appointment_tv)
	private TextView cancelTv ;
	/**
	 * Progress dialog for the cancel request only; the detail load keeps its own local dialog, so
	 * the two never overwrite each other.
	 */
	private ProgressDialog pd;
	HttpUtils http = new HttpUtils();

	/**
	 * Implemented by AMMyAppointListFragment, whose cancelOrder takes the order id and a time
	 * string.
	 */
	public interface OnCancelAppointment {
		void cancelOrder(int orderid ,String time) ;
	}

	/**
	 * Back pops the back stack and returns to the list; cancel opens a confirmation dialog before
	 * any request is sent.
	 */
	@OnClick({R.id.my_appointment_detail_back_tv,R.id.cancel_appointment_tv })
	private void buttonOnclick(View view) {
		FragmentManager fm = getFragmentManager();
		switch (view.getId()) {
			case R.id.my_appointment_detail_back_tv : {
				fm.popBackStack();
				break;
			}
			case R.id.cancel_appointment_tv : {
				// 取消预约
				AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
				builder.setMessage("确定 要取消预约么？");
				// With this false, the back key and outside touches cannot close the dialog, so
				// the user must press one of the two buttons.
				builder.setCancelable(false);
				builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// This is the same "id" argument the detail load used, and the date is
						// whatever datetimeTv currently shows, which is the loaded regdate once
						// the detail request has succeeded.
						int did = getArguments().getInt("id") ;
						// Kept in the field rather than a local because finishGetData and
						// doOnException dismiss it later.
						pd = parentActivity.showProgressDialog();
						CancelAppointmentTask task = new CancelAppointmentTask();
						task.execute(String.valueOf(did),datetimeTv.getText().toString()) ;
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override		
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create();
				// show() builds and displays its own dialog from the builder.
				builder.show();
				break;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.am_my_appointment_detail_info, container, false);
		ViewUtils.inject(this, view);
		
		// getBoolean yields false when "iscancel" is absent, so the cancel button stays hidden
		// unless the caller explicitly allows it.
		boolean iscancel = getArguments().getBoolean("iscancel") ;
		cancelTv.setVisibility(iscancel?View.VISIBLE:View.GONE);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		parentActivity = (AMHMainActivity) getActivity();
		int did = getArguments().getInt("id") ;
		// 请求预约的详情信息
		String geturl = String.format(AMConstant.WS_PATH + "/api/reddetail/%d",did) ;
		
		// Local and final so the anonymous callback can capture it, separate from the pd field
		// used by cancelling.
		final ProgressDialog pd = parentActivity.showProgressDialog() ;
		// 设置回话缓存过期时间为3S
		http.configCurrentHttpCacheExpiry(3000L) ;
		http.send(HttpRequest.HttpMethod.GET,  geturl, new RequestCallBack<String>() {
			ObjectMapper objectmapper = new ObjectMapper();

			@Override
			public void onFailure(HttpException exception, String content) {
				// On failure only the dialog is closed; the views keep their layout text and no
				// message is shown.
				parentActivity.dismissDialog(pd) ;
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String jsonstr = responseInfo.result;		
				try {
					ApointmentInfoDetailJson appointmentjson = objectmapper.readValue(jsonstr,ApointmentInfoDetailJson.class);
					List<ApointmentInfoDetail> details = appointmentjson.reddetail ;
					ApointmentInfoDetail detail = null ;
					// Only the first record is used; a missing or empty list falls back to a new
					// ApointmentInfoDetail, so the setText calls below get its default fields
					// instead of throwing.
					if(details != null && details.size() > 0){
						detail = details.get(0) ;
					}else{
						detail = new ApointmentInfoDetail() ;
					}
					patientNameEdt.setText(detail.name);
					idcardTxt.setText(detail.idcard);
					mobilephoneEdt.setText(detail.mobile);
					hospitalnametv.setText(detail.hospital);
					departmentTv.setText(detail.division);
					doctorNameTv.setText(detail.doctor);
					diseasetv.setText(detail.disease);
					datetimeTv.setText(detail.regdate);
					// The status field fills the diagnose-type view.
					diagnoseTypeTv.setText(detail.status);	
					medicalcardTv.setText(detail.cardno);	
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {	
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}finally {
					// Runs on both successful parsing and parse errors, so the dialog is always
					// closed after a reply.
					parentActivity.dismissDialog(pd);
				}	
			}

		});	
	}
	
	@Override
	public void onKeyBoardStateChange(int state) {
		// Only states -3 and -2 are handled: -3 hides the bottom tab fragment and -2 shows it; any
		// other value is ignored.
		switch (state) {
			case -3 : {
				showBottom(false);
				break;
			}
			case -2 : {
				showBottom(true);
				break;
			}
		}
	}
	
	// 显示底部fragment
	private void showBottom(boolean show) {
		// Does nothing if bottom_tab_fragment is absent, and commits only when visibility actually
		// changes; commitAllowingStateLoss lets this run after the activity state is saved without
		// an IllegalStateException.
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

	/**
	 * Returns the bottom tab view's height in pixels, which is 0 before layout; it needs the
	 * bottom fragment present and with a view.
	 */
	public int getBottomHeight(){
		FragmentManager fm = getFragmentManager() ;
		Fragment tabfmgt = fm.findFragmentById(R.id.bottom_tab_fragment);
		return tabfmgt.getView().getHeight() ;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
		
		}
	}

	/**
	 * Takes the id as params[0] and the date as params[1]; getDataInBackground returns a
	 * BaseResponseJson that is then handed to finishGetData.
	 */
	class CancelAppointmentTask extends GetDataAsyncTask<String , BaseResponseJson>{
		ObjectMapper objectmapper = new ObjectMapper();

		@Override
		public void doOnException(Throwable result) {
			parentActivity.dismissDialog(pd) ;
		}

		@Override
		public BaseResponseJson getDataInBackground(String... params) {
			List<NameValuePair> data = new ArrayList<NameValuePair>() ;
			data.add(new BasicNameValuePair("id", params[0])) ;
			data.add(new BasicNameValuePair("date", params[1])) ;
			// Only the date is URI-encoded because the id is a plain integer string; a space in
			// the date becomes %20.
			String geturl = AMConstant.AM_CANCEL_ORDER + "?id="+params[0]+"&date="+Uri.encode(params[1]) ;
			String jsonstr = WebConnection.doGet(geturl) ;
			// Starts as an empty response so a parse failure still returns a non-null object
			// carrying an error message; readValue replaces it only on success.
			BaseResponseJson jsonobj = new BaseResponseJson();

			try {
				jsonobj = objectmapper.readValue(jsonstr,BaseResponseJson.class);
			} catch (JsonParseException e) {
				jsonobj.setMessage("数据格式错误");
				e.printStackTrace();
			} catch (JsonMappingException e) {	
				// A mapping error leaves the message unset.
				e.printStackTrace();
			} catch (IOException e) {
				jsonobj.setMessage("IO错误");
				e.printStackTrace();
			}		
			return jsonobj;
		}

		@Override
		public void finishGetData(BaseResponseJson result) {
			// A result above zero counts as success: the server message is shown and the back
			// stack is popped, and the list fragment refetches in its onResume.
			if(result.getResult() > 0) {
				MsgDialogTip.showShort(parentActivity, result.getMessage());
				// 弹回预约列表的fragment
				FragmentManager fm = getFragmentManager() ;
				fm.popBackStack();
			}else {
				String message = result.getMessage() ;
				// A failed result shows a toast only when the server sent a non-empty message.
				if(message.length() > 0){
					MsgDialogTip.showShort(parentActivity, result.getMessage());
				}
			}	
			// Dismissed after both branches, so the dialog closes whether or not the cancel
			// succeeded.
			parentActivity.dismissDialog(pd) ;
		}	
	}
}
