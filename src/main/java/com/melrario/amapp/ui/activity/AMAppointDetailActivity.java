/*
 * Shows the appointment confirmation screen. On start it fetches the user's contact list and, when
 * the intent carries a positive "diagnoseid" extra, the details of that schedule slot; the slot
 * response fills the header views and the ids kept for submitting. Taps open pick dialogs for the
 * patient, the first-or-repeat visit and the card type, and each choice writes both a view and a
 * backing field. Submitting checks the required fields in order. If the user is logged in it runs
 * PostAMAppointmentTask, whose handler builds a GET query from those fields and the slot ids and
 * opens the success screen on a positive result; otherwise it opens the login screen first.
 */
package com.melrario.amapp.ui.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrario.amapp.R;
import com.melrario.amapp.entity.AppointmentResultJson;
import com.melrario.amapp.entity.ContactsInfo;
import com.melrario.amapp.entity.ContactsListJson;
import com.melrario.amapp.entity.DiagnoseDateInfo;
import com.melrario.amapp.entity.DiagnoseDateInfoJson;
import com.melrario.common.AMConstant;
import com.melrario.ui.BaseActivity;
import com.melrario.ui.ExtActivityManager;
import com.melrario.ui.MsgDialogTip;
import com.melrario.ui.widget.CustomMutiItemsDialog;
import com.melrario.ui.widget.KeyboardLayout;
import com.melrario.utils.CommonUtils;
import com.melrario.utils.GetDataAsyncTask;
import com.melrario.utils.PreferenceHelper;
import com.melrario.utils.SystemTool;
import com.melrario.web.WebConnection;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Description:预约挂号确认的页面
 */
@ContentView(R.layout.am_appointment_detail_info_aty)
public class AMAppointDetailActivity extends BaseActivity implements KeyboardLayout.onKybdsChangeListener
{
	
	/**
	 * Backs the patient picker. onStart adds to it on every run, skipping contacts whose id is
	 * already present, so the set only grows while the activity lives.
	 */
	private Set<ContactsInfo> contactlist = new HashSet<ContactsInfo>();
	/**
	 * Compared with the contact count to decide whether the picker gets the add-new-patient button
	 * label; at this value the label is passed for any realistic number of contacts.
	 */
	private final int MAX_CONTACT_COUNT = Integer.MAX_VALUE;
	
	@ViewInject(R.id.appointment_detail_back_tv)
	private TextView backTv;
	
	@ViewInject(R.id.btn_submit_imgv)
	private ImageView submitImgv;//提交
	
	@ViewInject(R.id.patients_name_edt)
	private EditText patientsNameEdt;
	
	@ViewInject(R.id.patient_layout)
	private RelativeLayout patientlayout;
	
	//联系人表中的ID
	private int choosePatientid = -1;
	
	/**
	 * ID card number of the picked contact. It stays null until a contact is picked, and a null
	 * value drops both consumerIdNo and idcard from the submit query.
	 */
	private String idcard;
	@ViewInject(R.id.idcard_edt)
	private EditText idcardEdt;
	
	@ViewInject(R.id.mobile_phone_edt)
	private EditText mobilephoneEdt;
	
	@ViewInject(R.id.regist_department_tv)
	private TextView departmentTv;//显示当前的门诊科室
	
	@ViewInject(R.id.doctor_name_tv)
	private TextView doctorNameTv;// 姓名
	
	@ViewInject(R.id.appointment_date)
	private TextView datetimeTv;// 会诊日期
	
	@ViewInject(R.id.diagnose_type)
	private TextView diagnoseTv;// 选择会诊类型
	
	@ViewInject(R.id.payment_type_layout)
	private RelativeLayout paymentTypeLayout;
	
	@ViewInject(R.id.first_diagnose_layout)
	private RelativeLayout firstDiagnoselayout;
	
	@ViewInject(R.id.first_diagnose_edt)
	private EditText firstdiagnoseEdt;
	/**
	 * Is -1 until a choice is made. The choice dialog sets 1 for the repeat-visit entry and 0 for
	 * any other entry, and the value is sent as isFirstDiagnose.
	 */
	private int firstdiagnose = -1;// 是否复诊
	
	@ViewInject(R.id.appointment_detail_keybroad_layout)
	private KeyboardLayout keyboardlayout;
	
	@ViewInject(R.id.hospital_name_tv)
	private TextView hospitalnametv;//显示当前的门诊医院名称
	
	@ViewInject(R.id.appointment_price)
	private TextView appointmentprice;//显示当前的挂号费用
	
	@ViewInject(R.id.attend_card_type_layout)
	private RelativeLayout cardTypelayout;
	/**
	 * Slot details copied from the diagnose-date response in onStart and sent with the submit;
	 * they stay 0 if that request never succeeded.
	 */
	int docotorId, diagnoseDateId, hospitalId, divisionId, weekDay,daytime;
	/**
	 * date is sent with the submit; place and takenumTime are only passed on to the success
	 * screen.
	 */
	String date, place, takenumTime;
	
	@ViewInject(R.id.attend_card_edt)
	private TextView attendCardtv;// 选择就诊卡类型
	
	@ViewInject(R.id.attend_cardno_layout)
	private RelativeLayout cardnolayout;
	
	@ViewInject(R.id.attend_cardno_edt)
	private EditText medicalNoEdt;//就诊卡号
	
	/**
	 * Parsed from the chosen card-type item's itemid and sent as medicalCardType; it is 0 until a
	 * card type is chosen.
	 */
	private int medicalCardType;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Binds the @ViewInject fields and the @OnClick handler; the layout itself comes from
		// @ContentView.
		ViewUtils.inject(this);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
		
			default:
				break;
		}
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		final int uid = PreferenceHelper.readInt(aty, AMConstant.AM_SETTING_FILE, AMConstant.AM_USERINFO_ID);
		//加载联系人 
		if (SystemTool.checkNetworkAvailable(aty))
		{
			// One dialog is shared by both requests below, and whichever callback finishes first
			// dismisses it.
			final ProgressDialog mProgressDialog = showProgressDialog();
			httputil.send(HttpRequest.HttpMethod.GET,
					String.format(AMConstant.WS_PATH + "/api/patientList/%d", uid),
					new RequestCallBack<String>()
			{
				ObjectMapper objectmapper = new ObjectMapper();
				
				@Override
				public void onFailure(HttpException exception, String content)
				{
					// 失败界面
					dismissDialog(mProgressDialog);
				}
				
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo)
				{
					// 加载数据操作
					String jsonstr = responseInfo.result;
					try
					{
						ContactsListJson docjson = objectmapper.readValue(jsonstr, ContactsListJson.class);
						// A response with no contacts list leaves the set unchanged.
						if (docjson.contacts != null)
						{
							for (ContactsInfo contactsInfo : docjson.contacts)
							{
								// Matching is by id, not by the set's own equality, so a reload on
								// a later onStart adds no second entry for the same contact. For
								// example, with ids 4 and 7 present, a response of 7 and 9 adds
								// only 9.
								boolean hasIt = false;
								for (ContactsInfo cinfo : contactlist)
								{
									if (cinfo.id == contactsInfo.id)
									{
										hasIt = true;
										break;
									}
								}
								if (!hasIt)
								{
									contactlist.add(contactsInfo);
								}
							}
						}
					} catch (JsonParseException e)
					{
						e.printStackTrace();
					} catch (JsonMappingException e)
					{
						e.printStackTrace();
					} catch (IOException e)
					{
						e.printStackTrace();
					} finally
					{
						// Also runs after a parse failure, so bad JSON does not leave the dialog
						// showing.
						dismissDialog(mProgressDialog);
					}
				}
			});
			// Only a positive id triggers the slot request; the -1 default or 0 skips it, leaving
			// the slot views and ids unset.
			int diagnoseid = getIntent().getIntExtra("diagnoseid", -1);
			if (diagnoseid > 0)
			{
				httputil.send(HttpRequest.HttpMethod.GET,
						String.format(AMConstant.AM_DIAGNOSE_DATE_INFO, diagnoseid),
						new RequestCallBack<String>()
						{
							ObjectMapper objectmapper = new ObjectMapper();
							
							@Override
							public void onFailure(HttpException exception, String content)
							{
								// 失败界面
								dismissDialog(mProgressDialog);
							}
							
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo)
							{
								// 加载数据操作
								String jsonstr = responseInfo.result;
								try
								{
									DiagnoseDateInfoJson dateinfojson = objectmapper.readValue(jsonstr,
											DiagnoseDateInfoJson.class);
									DiagnoseDateInfo ddateinfo = dateinfojson.diagnosedate;
									hospitalId = ddateinfo.hospitalId;
									docotorId = ddateinfo.doctorId;
									diagnoseDateId = ddateinfo.diagnosedateId;
									divisionId = ddateinfo.divisionId;
									weekDay = ddateinfo.weekDay;
									date = ddateinfo.diagnoseDate;
									daytime = ddateinfo.dayTime;
									place = ddateinfo.diagnosePlace;
									takenumTime = ddateinfo.takeNumTime;
									doctorNameTv.setText(ddateinfo.doctorIdName);
									datetimeTv.setText(ddateinfo.diagnoseDate + " " + ddateinfo.weekDayName + " "
											+ ddateinfo.dayTimeName);
									diagnoseTv.setText(ddateinfo.diagnoseTypeName);
									paymentTypeLayout.setVisibility(View.GONE);
									hospitalnametv.setText(ddateinfo.hospitalName);
									departmentTv.setText(ddateinfo.divisionName);
									float price = ddateinfo.price;
									// For example, a price of 12.5 shows "￥12.5元", while 0 or less
									// shows the hospital-standard text instead.
									appointmentprice.setText(price > 0 ? "￥" + price + "元" : "按医院标准收费");
								} catch (JsonParseException e)
								{
									e.printStackTrace();
								} catch (JsonMappingException e)
								{
									e.printStackTrace();
								} catch (IOException e)
								{
									e.printStackTrace();
								} finally
								{
									dismissDialog(mProgressDialog);
								}
							}
						});
			}
			// The dialog is shown only after both requests have been queued.
			mProgressDialog.show();
		}
		else
		{
			MsgDialogTip.showShort(aty, R.string.network_unavailable);
		}
		//键盘台的高度
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}
	
	/**
	 * Description:处理页面上的点击事件
	 * 
	 * @param v
	 */
	@OnClick(
	{
			R.id.appointment_detail_back_tv,
			R.id.patient_layout,
			R.id.patients_name_edt,// 选择就诊人
			R.id.first_diagnose_layout,
			R.id.first_diagnose_edt,//是否复诊
			R.id.btn_submit_imgv,
			R.id.attend_card_type_layout, R.id.attend_card_edt })
	private void buttonOnclick(View v)
	{
		// Each layout and its field share one case, so tapping either one opens the same dialog.
		switch (v.getId())
		{
			case R.id.appointment_detail_back_tv:
				ExtActivityManager.create().finishActivity(aty);
				break;
			case R.id.patient_layout:
			case R.id.patients_name_edt:
				// Four parallel arrays are filled in one pass over the set, so index i refers to
				// the same contact in each; the set's iteration order sets the list order.
				int size = contactlist.size();
				final String[] choosePersonitems = new String[size];
				final int[] patientIds = new int[size];
				final String[] idcards = new String[size];
				final String[] mobiles = new String[size];
				int i = 0;
				for (Iterator<ContactsInfo> iter = contactlist.iterator(); iter.hasNext();)
				{
					ContactsInfo info = iter.next();
					choosePersonitems[i] = info.getName();
					patientIds[i] = info.id;
					idcards[i] = info.idcard;
					mobiles[i] = info.mobile;
					i++;
				}
				final String new_patient = getString(R.string.new_patient);
				CustomMutiItemsDialog.showAlert(aty, "", choosePersonitems, choosePersonitems.length < MAX_CONTACT_COUNT ? new_patient
						: "", new CustomMutiItemsDialog.OnAlertSelectId()
				{
					
					@Override
					public void onClick(int whichButton, String itemid, String text)
					{
						switch (whichButton)
						{
							case 0:
								// The code treats itemid as a position in the arrays above, so the
								// picked name, patient id, ID card and phone stay matched.
								int pindex = Integer.parseInt(itemid);
								choosePatientid = patientIds[pindex];
								idcard = idcards[pindex];
								patientsNameEdt.setText(text);
								mobilephoneEdt.setText(mobiles[pindex]);
								break;
							// The new contact reaches the list only through onStart's reload,
							// since onActivityResult handles no request code.
							case 2:// 添加新就诊人
								MsgDialogTip.showShort(aty, new_patient);
								Intent intent = new Intent();
								intent.setClass(aty, AMAddContactsActivity.class);
								startActivityForResult(intent, AMConstant.AM_INTENT_ADD_CONTACT);
								break;
						}
					}
				});
				break;
			case R.id.first_diagnose_layout:
			case R.id.first_diagnose_edt:
				final String[] chooseTypeitems = getResources().getStringArray(R.array.choose_attend_type);
				CustomMutiItemsDialog.showAlert(aty, "", chooseTypeitems, null, new CustomMutiItemsDialog.OnAlertSelectId()
				{
					
					@Override
					public void onClick(int whichButton, String itemid, String text)
					{
						switch (whichButton)
						{
							case 0:
								// An exact match on the repeat-visit label gives 1; every other
								// entry gives 0.
								if ("复诊".equals(text))
								{
									firstdiagnose = 1;
									firstdiagnoseEdt.setText(text);
								}
								else
								{
									firstdiagnose = 0;
									firstdiagnoseEdt.setText(text);
								}
								break;
						}
					}
				});
				break;
			case R.id.attend_card_type_layout:
			case R.id.attend_card_edt:
				final String[] cardTypeitems = getResources().getStringArray(R.array.choose_card_type);
				CustomMutiItemsDialog.showAlert(aty, "", cardTypeitems, null, new CustomMutiItemsDialog.OnAlertSelectId()
				{
					
					@Override
					public void onClick(int whichButton, String itemid, String text)
					{
						switch (whichButton)
						{
							case 0:
							case 1:
								// Changing the card type clears the card number, so a number typed
								// for the previous type has to be entered again.
								medicalCardType = Integer.parseInt(itemid);
								attendCardtv.setText(text);
								medicalNoEdt.setText("");
							break;
						}
					}
				});
				break;
			
			case R.id.btn_submit_imgv:
				if (!CommonUtils.isFastDoubleClick())
				{
					// The checks run in a fixed order and stop at the first empty one: name, visit
					// type, phone, card type, card number.
					if (TextUtils.isEmpty(patientsNameEdt.getText().toString()))
					{
						MsgDialogTip.showShort(aty, R.string.fill_patient_name_please);
						return;
					}
					if (TextUtils.isEmpty(firstdiagnoseEdt.getText().toString()))
					{
						MsgDialogTip.showShort(aty, R.string.isfirst_dignose_please);
						return;
					}
					if (TextUtils.isEmpty(mobilephoneEdt.getText().toString()))
					{
						MsgDialogTip.showShort(aty, "联系人手机号为空, 请联系后台管理人员");
						return;
					}
					if (TextUtils.isEmpty(attendCardtv.getText().toString()))
					{
						MsgDialogTip.showShort(aty, "请填写卡类型!");
						return;
					}
					if (TextUtils.isEmpty(medicalNoEdt.getText().toString()))
					{
						MsgDialogTip.showShort(aty, "请填写卡号!");
						return;
					}
					hideInputMethod(aty);
					// Submits only when the login flag is set. Otherwise it opens login for a
					// result, and since onActivityResult handles no request code, the user must
					// tap submit again afterwards.
					if (PreferenceHelper.readBoolean(aty, AMConstant.AM_SETTING_FILE, AMConstant.AM_ISLOGINED_PREF_KEY))
					{
						PreferenceHelper.readInt(aty, AMConstant.AM_SETTING_FILE, AMConstant.AM_USERINFO_ID);
						PostAMAppointmentTask task = new PostAMAppointmentTask();
						task.execute();
					}
					else
					{
						Intent intent = new Intent(aty, AMLoginActivity.class);
						startActivityForResult(intent, AMConstant.AM_INTENT_APPOINTMENT_LOGINED);
					}
				}
				break;
			default:
				break;
		}
	}
	
	//提交信息给服务器
	class PostAMAppointmentTask extends GetDataAsyncTask<String, AppointmentResultJson>
	{
		
		/**
		 * Shown in onPreExecute and dismissed by doOnException or by the handler's finishGetData.
		 */
		ProgressDialog mProgressDialog;
		
		public PostAMAppointmentTask()
		{
			// Field initializers run before the constructor body, so the dataTaskHandler below is
			// already built when it is handed to the base class.
			super.dataTaskHandler = dataTaskHandler;
		}
		
		@Override
		public void onPreExecute()
		{
			// The dialog is cancelable, but cancelling only closes it; the request keeps running.
			mProgressDialog = ProgressDialog.show(aty, "提交数据中...", "提交数据中请稍等", true, true, new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialogInterface)
				{
					
				}
			});
		}
		
		@Override
		public void doOnException(Throwable result)
		{
			if (mProgressDialog != null && mProgressDialog.isShowing())
			{
				mProgressDialog.dismiss();
			}
		}
		
		@Override
		public AppointmentResultJson getDataInBackground(String... params)
		{
			return null;
		}
		
		@Override
		public void finishGetData(AppointmentResultJson result)
		{
			
		}
		
		/**
		 * Does the actual request and result handling. It reads the activity's fields and views
		 * when it runs, so it sends whatever is on screen at submit time.
		 */
		GetDataAsyncTask.DataTaskHandler<String, AppointmentResultJson> dataTaskHandler = new GetDataAsyncTask.DataTaskHandler<String, AppointmentResultJson>()
		{
			ObjectMapper objectMapper = new ObjectMapper();
			
			@Override
			public AppointmentResultJson getDataInBackground(String... taskParams)
			{
				Map<String, String> params = new HashMap<String, String>();
				int userid = PreferenceHelper.readInt(aty, AMConstant.AM_SETTING_FILE, AMConstant.AM_USERINFO_ID);
				
				params.put("hospitalId",String.valueOf(hospitalId));
				params.put("doctorId", String.valueOf(docotorId));
				params.put("diagnoseDateId", String.valueOf(diagnoseDateId));
				params.put("divisionId", String.valueOf(divisionId));
				params.put("weekDay", String.valueOf(weekDay));
				// createoper is the stored user id, not the picked patient's id.
				params.put("createoper", String.valueOf(userid));
				params.put("date", date);
				params.put("consumerName", patientsNameEdt.getText().toString());
				params.put("consumerIdNo", idcard);
				params.put("consumerPhone", mobilephoneEdt.getText().toString());
				
				params.put("medicalNo", medicalNoEdt.getText().toString());
				params.put("isFirstDiagnose", String.valueOf(firstdiagnose));
				params.put("dayTime", String.valueOf(daytime));
				// detailId and regtime are fixed values. An empty regtime still produces
				// "regtime=", because only null values are skipped.
				params.put("detailId", "0");
				params.put("regtime", "");
				params.put("patientId", String.valueOf(choosePatientid));
				
				params.put("medicalCardType", String.valueOf(medicalCardType));
				params.put("idcard", idcard);
				StringBuilder sb = new StringBuilder(AMConstant.POST_APPOINTMENT_DETAIL);
				sb.append('?');
				for(Map.Entry<String , String> entry : params.entrySet()){
					// Entries with a null value are dropped, for example idcard and consumerIdNo
					// when no contact was picked. Values are percent-encoded with Uri.encode, and
					// HashMap leaves the parameter order unspecified.
					if( null != entry.getValue() && !TextUtils.isEmpty(entry.getKey())){
						sb.append(entry.getKey()).append('=').append(Uri.encode(entry.getValue())).append('&');
					}
				}
				// 去掉末尾多余的分隔符
				int size = sb.length();
				// Every kept entry ends with '&', and the int-based entries are never null. This
				// step therefore always removes a trailing '&'; for example "...&dayTime=1&"
				// becomes "...&dayTime=1".
				sb.setLength( size - 1 );
				String jsonstr = WebConnection.doGet(sb.toString());
				AppointmentResultJson listjson = null;
				try
				{
					// On a parse failure listjson stays null, which finishGetData reports as a
					// generic failure.
					listjson = objectMapper.readValue(jsonstr, AppointmentResultJson.class);
				} catch (JsonParseException e)
				{
					e.printStackTrace();
				} catch (JsonMappingException e)
				{
					e.printStackTrace();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
				return listjson;
			}
			
			@Override
			public void finishGetData(AppointmentResultJson result)
			{
				if (result != null)
				{
					// A result above 0 counts as success; 0 or less shows the server's message.
					if (result.result > 0)
					{
						MsgDialogTip.showShort(aty, "预约成功!");
						// Passes on the display texts from the screen, plus the take-number time
						// and place kept from the slot response.
						Intent intent = new Intent(aty, AMAppointmentSuccessActivity.class);
						intent.putExtra(AMConstant.AM_PATIENT_NAME, patientsNameEdt.getText().toString());
						intent.putExtra(AMConstant.AM_DOCTOR_NAME_KEY, doctorNameTv.getText().toString());
						intent.putExtra(AMConstant.AM_APPOINTMENT_DATE, datetimeTv.getText().toString());
						intent.putExtra(AMConstant.AM_DEPARTMENT_NAME_KEY, departmentTv.getText().toString());
						intent.putExtra(AMConstant.AM_DIGNOSE_TYPE, diagnoseTv.getText().toString());
						intent.putExtra(AMConstant.AM_TAKENUM_TIME, takenumTime);
						intent.putExtra(AMConstant.AM_TAKENUM_PLACE, place);
						startActivityForResult(intent, AMConstant.AM_INTENT_APPOINTMENT_SUCCESS);
					}
					else
					{
						MsgDialogTip.showShort(aty, "预约失败: " + result.message);
					}
				}
				else
				{
					MsgDialogTip.showShort(aty, "预约失败，请稍后在试!");
				}
				// The dialog is dismissed after the outcome message on every path.
				if (mProgressDialog != null && mProgressDialog.isShowing())
				{
					mProgressDialog.dismiss();
				}
			}
		};
	}
	
	/**
	 * The shared client for both onStart requests. It is declared after the inner classes but
	 * initialized with the other fields, before onCreate runs.
	 */
	HttpUtils httputil = new HttpUtils();
	
	class GetDiagnoseDateInfoTask extends GetDataAsyncTask<String, DiagnoseDateInfoJson>
	{
		
		@Override
		public void doOnException(Throwable result)
		{
			
		}
		
		@Override
		public DiagnoseDateInfoJson getDataInBackground(String... params)
		{
			return null;
		}
		
		@Override
		public void finishGetData(DiagnoseDateInfoJson result)
		{
			
		}
		
	}

	@Override
	public void onKeyBoardStateChange(int state)
	{
		
		
	}
}
