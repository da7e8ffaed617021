/*
 * Runs a two-step phone registration screen. Step one sends an SMS by HTTP GET carrying a code
 * made on the device, saves that code in preferences and starts a once-per-second countdown that
 * blocks resending. Step two is shown only when the typed code matches the saved one, and it posts
 * the account fields to the registration URL. The click handler, the countdown runnable and the
 * lifecycle methods share clickSendSMS, oldtimes and timer, and onStart must have built the timer
 * before a successful send starts it.
 */
package com.melrario.amapp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melrario.amapp.R;
import com.melrario.amapp.entity.BaseResponseJson;
import com.melrario.amapp.entity.SMSResponseJson;
import com.melrario.amapp.ui.fragment.AMCardLoginFragment;
import com.melrario.amapp.ui.fragment.AMPersonalFragment;
import com.melrario.common.AMConstant;
import com.melrario.common.KJLoger;
import com.melrario.ui.BaseActivity;
import com.melrario.ui.ExtActivityManager;
import com.melrario.ui.MsgDialogTip;
import com.melrario.utils.CommonUtils;
import com.melrario.utils.GetDataAsyncTask;
import com.melrario.utils.LightweightTimer;
import com.melrario.utils.PreferenceHelper;
import com.melrario.utils.RandomUtils;
import com.melrario.utils.StringUtils;
import com.melrario.utils.SystemTool;
import com.melrario.web.WebConnection;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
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
 * 用户注册界面
 */
@ContentView(R.layout.am_user_regist_layout)
public class AMRegisterDetailsActivity extends BaseActivity {
	/**
	 * Set in onCreate; redirect2 uses it to look up the running AMHMainActivity.
	 */
	private ExtActivityManager activityManager;
	@ViewInject(R.id.regist_mobile_edt)
	private EditText mobileEdt;
	@ViewInject(R.id.pwd_edt)
	private EditText pwdEdt;
	@ViewInject(R.id.re_pwd_edt)
	private EditText repwdEdt;
	@ViewInject(R.id.regist_username_edt)
	private EditText regUsernameEdt;
	@ViewInject(R.id.regist_mail_edt)
	private EditText registMailEdt;
	@ViewInject(R.id.id_card_edt)
	private EditText idcardEdt;
	@ViewInject(R.id.regist_sms_code_edt)
	private EditText regSmscodeEdt;
	@ViewInject(R.id.bg_ln_layout)
	private ScrollView bglnlayout;
	@ViewInject(R.id.reg_back_tv)
	private TextView loginbacktv;
	@ViewInject(R.id.get_sms_code_button)
	private TextView smscodeBtn;
	@ViewInject(R.id.send_msg_btn)
	private Button sendMsgBtn;

	@ViewInject(R.id.last_sec_tv)
	private TextView lastTv;

	@ViewInject(R.id.next_step_button)
	private TextView nextStepbtn;

	@ViewInject(R.id.prev_step_btn)
	private Button prevbutton;

	@ViewInject(R.id.am_regist_btn)
	private Button registbtn;

	@ViewInject(R.id.user_regist_layout2)
	private ScrollView registlayout2;

	@ViewInject(R.id.regist_first_layout)
	private LinearLayout registfirstlayout;

	/**
	 * One HttpUtils instance serves both the SMS request and the registration request.
	 */
	private HttpUtils httputil = new HttpUtils();
	private ObjectMapper objectMapper = new ObjectMapper();
	/**
	 * True while a new SMS may be requested. It is cleared only after a send the server accepts,
	 * and only the countdown runnable sets it back.
	 */
	private boolean clickSendSMS = true;

	/**
	 * 单击事件
	 */
	@OnClick({ R.id.get_sms_code_button, R.id.next_step_button, R.id.prev_step_btn, R.id.reg_back_tv, R.id.send_msg_btn,
			R.id.am_regist_btn })
	public void buttonOnClick(View v) {
		// Drops a click that comes too soon after the previous one, before any branch runs.
		if (CommonUtils.isFastDoubleClick()) {
			return;
		}
		Intent intent = new Intent();
		// Read on every click but put into a result intent only by the login_back_tv branch; the
		// extra's absence yields the default.
		int intentcode = getIntent().getIntExtra(
				AMConstant.AM_INTENT_LOGINED, 65535);
		switch (v.getId()) {
		// Both send buttons take the same SMS path.
		case R.id.send_msg_btn:
		case R.id.get_sms_code_button:
			if (SystemTool.isCheckNet(aty)) {
				// While the countdown runs the flag is false, so the click does nothing and shows
				// no message.
				if (clickSendSMS) {
					if (!StringUtils.isPhone(mobileEdt.getText().toString())) {
						MsgDialogTip.showShort(aty, "手机号不合法，请重新输入");
						return;
					}
					List<Long> randomlist = RandomUtils
							.randomNoRepeatLongArray(1, 9999, 1000L);
					RequestParams requestParams = new RequestParams();
					// The code is the first element of the list from RandomUtils. It goes to the
					// SMS endpoint as "num" together with the entered number.
					Long msgcode = randomlist.get(0);
					requestParams.addQueryStringParameter("num",
							msgcode.toString());
					requestParams.addQueryStringParameter("moblie", mobileEdt
							.getText().toString());

					httputil.send(HttpRequest.HttpMethod.GET,
							AMConstant.AM_SMS_SEND,
							requestParams, new RequestCallBack<String>() {

								@Override
								public void onSuccess(ResponseInfo<String> responseinfo) {
									String result = responseinfo.result;
									KJLoger.debug(result);
									try {
										SMSResponseJson json = objectMapper
												.readValue(result,
														SMSResponseJson.class);
										MsgDialogTip.showShort(aty, json.getMessage());
										// Only a flag of 0 stores the code and starts the
										// countdown, so a rejected send leaves the previously
										// stored code in place and resending still allowed.
										if (json.getFlag() == 0) {
											PreferenceHelper
													.write(aty,
															AMConstant.AM_SETTING_FILE,
															AMConstant.AM_SMS_CODE_KEY,
															String.valueOf(msgcode));
											sendMsgBtn.setText("30秒");
											// The send time is recorded before the timer starts,
											// so every tick measures remaining time from this
											// moment.
											oldtimes = System.currentTimeMillis();
											clickSendSMS = false;
											timer.start();
										}
									} catch (JsonParseException e) {
										e.printStackTrace();
										MsgDialogTip.showShort(aty, "未知错误，请稍后再试!");
									} catch (JsonMappingException e) {
										e.printStackTrace();
										MsgDialogTip.showShort(aty, "未知错误，请稍后再试!");
									} catch (IOException e) {
										e.printStackTrace();
										MsgDialogTip.showShort(aty, "未知错误，请稍后再试!");
									}
								};

								@Override
								public void onFailure(HttpException excep, String msg) {
									MsgDialogTip.showShort(aty,
											"发送短信失败，请稍后再试!");
								}
							});
				}
			} else {
				MsgDialogTip.showShort(aty, R.string.network_unavailable);
			}
			break;
		case R.id.login_back_tv:
			intent.putExtra(AMConstant.AM_INTENT_LOGINED, intentcode);
			setResult(RESULT_CANCELED, intent);
			ExtActivityManager.create().finishActivity(aty);
			break;
		case R.id.quick_regist_imgv:
		case R.id.forget_pwd_imgv:
			MsgDialogTip.showShort(aty, R.string.the_function_will_publish);
			break;
		// Finishes without setting a result.
		case R.id.reg_back_tv:
			ExtActivityManager.create().finishActivity(aty);
			break;

		case R.id.next_step_button: {
			// Reads the code saved by the last accepted send.
			String sms_code = PreferenceHelper.readString(aty,
					AMConstant.AM_SETTING_FILE,
					AMConstant.AM_SMS_CODE_KEY, "");
			String smsCode = regSmscodeEdt.getText().toString().trim();
			if (smsCode.length() <= 0) {
				MsgDialogTip.showShort(aty, "验证码不得为空");
				return;
			}
			// A match swaps to the second layout. The stored code is not removed, so going back
			// and forward again still accepts it.
			if (smsCode.equals(sms_code)) {
				registfirstlayout.setVisibility(View.GONE);
				registlayout2.setVisibility(View.VISIBLE);
			} else {

				MsgDialogTip.showShort(aty, "验证码不正确");
			}
			break;
		}

		// Only visibility changes, so fields in both layouts keep what was typed.
		case R.id.prev_step_btn:
			registfirstlayout.setVisibility(View.VISIBLE);
			registlayout2.setVisibility(View.GONE);
			break;
		case R.id.am_regist_btn:
			if (CommonUtils.isFastDoubleClick()) {
				return;
			}

			String mobile = mobileEdt.getText().toString().trim();
			String username = regUsernameEdt.getText().toString().trim();
			String mail = registMailEdt.getText().toString().trim();
			// Upper-casing turns any letters in the ID number to capitals before it is sent.
			String idcard = idcardEdt.getText().toString().toUpperCase()
					.trim();
			String pwd = pwdEdt.getText().toString().trim();
			String repwd = repwdEdt.getText().toString().trim();

			// Checks run in order and stop at the first failure; the e-mail is never checked and
			// may be sent empty.
			if (TextUtils.isEmpty(mobile)) {
				MsgDialogTip.showShort(aty, "请输入手机号");
				return;
			}

			if (TextUtils.isEmpty(username)) {
				MsgDialogTip.showShort(aty, "请输入真实姓名");
				return;
			}

			if (TextUtils.isEmpty(idcard)) {
				MsgDialogTip.showShort(aty, "请输入身份证号");
				return;
			}

			if (TextUtils.isEmpty(pwd)) {
				MsgDialogTip.showShort(aty, "请输入密码");
				return;
			}

			// Both passwords are compared after trimming, so surrounding spaces do not cause a
			// mismatch.
			if (!repwd.equals(pwd)) {
				MsgDialogTip.showShort(aty, "两次密码必须一致");
				return;
			}
			RequestParams requestParams = new RequestParams();
			requestParams.addBodyParameter("mobile", mobile);
			requestParams.addBodyParameter("name", username);
			requestParams.addBodyParameter("email", mail);
			requestParams.addBodyParameter("idcard", idcard);
			requestParams.addBodyParameter("pwd", pwd);

			// Kept in mProgressDialog so either callback can dismiss it.
			mProgressDialog = showProgressDialog();
			httputil.send(HttpRequest.HttpMethod.POST, AMConstant.AM_USER_REGIST,requestParams, new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException excep, String msg) {
							excep.printStackTrace();
							hideInputMethod();
							dismissDialog(mProgressDialog);
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseinfo) {
							String result = responseinfo.result;
							KJLoger.debug(result);
							try {
								BaseResponseJson json = objectMapper.readValue(result,
										BaseResponseJson.class);

								// Any positive result counts as success. The untrimmed field texts
								// are saved as account and password and the screen finishes; the
								// server message shows in both cases.
								if (json.getResult() > 0) {
									PreferenceHelper.write(aty, AMConstant.AM_SETTING_FILE, AMConstant.AM_USERINFO_ACCOUNT,mobileEdt.getText().toString());
									PreferenceHelper.write(aty, AMConstant.AM_SETTING_FILE, AMConstant.AM_USERINFO_PASSWORD, pwdEdt.getText().toString());
									ExtActivityManager.create().finishActivity(aty);
								}
								MsgDialogTip.showShort(aty, json.getMessage());
							} catch (JsonParseException e) {
								e.printStackTrace();
								MsgDialogTip.showShort(aty, "未知错误，请稍后再试!");
							} catch (JsonMappingException e) {
								e.printStackTrace();
								MsgDialogTip.showShort(aty, "未知错误，请稍后再试!");
							} catch (IOException e) {
								e.printStackTrace();
								MsgDialogTip.showShort(aty, "未知错误，请稍后再试!");
							} finally {
								hideInputMethod();
								dismissDialog(mProgressDialog);
							}
						}
					});
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before ViewUtils.inject, which sets the content view from @ContentView;
		// Android rejects window features requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ViewUtils.inject(this);
		activityManager = ExtActivityManager.create();
	}

	
	/**
	 * Created in onStart and ticks once per second until the runnable stops it.
	 */
	LightweightTimer timer ;
	long oldtimes;
	Runnable runnable =new  Runnable() {
		
		@Override
		public void run() {
			// Remaining seconds are the period minus the whole seconds elapsed. For example, 12.4
			// s after sending, (-12400)/1000 truncates to -12, so the button shows the period
			// minus 12.
			long lastime = (oldtimes - System.currentTimeMillis()) /1000 + AMConstant.AM_SEND_SMS_PERIOD_SECOND;
			if (lastime > 0) {
				sendMsgBtn.setText(String.valueOf(lastime) +"秒");
			}else {
				clickSendSMS = true;
				sendMsgBtn.setText("获取");
				timer.stop();
			}
			
		}
	};
	
	@Override
	protected void onStart() {
		super.onStart();
		// Built once and reused on later restarts of the activity.
		if (timer == null) {
			timer = new LightweightTimer(runnable,1000L);
		}
		// Restarts a countdown left running; because time is measured from oldtimes, seconds spent
		// away are already counted.
		if (!clickSendSMS) {
			timer.start();
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		// The timer is not null here, because onStart always runs before onStop.
		timer.stop();
	}

	/**
	 * 根据返回码判断跳转页面
	 */
	void redirect2(int intentcode) {
		AMHMainActivity amainActivity = (AMHMainActivity) activityManager
				.findActivity(AMHMainActivity.class);
		// AM_INTENT_PERSONAL opens the personal tab in the main activity,
		// AM_INTENT_ACCOMPANY_SERVICES puts a card-login fragment in its content area, and every
		// code finishes this screen.
		switch (intentcode) {
		case AMConstant.AM_INTENT_PERSONAL:
			AMPersonalFragment fgmt = AMPersonalFragment.getInstance();
			setResult(RESULT_OK);
			Bundle args = fgmt.getArguments();
			// Creates and attaches a bundle when the fragment has none, so the full name can be
			// put into it.
			if (args == null) {
				args = new Bundle();
				fgmt.setArguments(args);
			}
			String fullname = PreferenceHelper.readString(this,
					AMConstant.AM_SETTING_FILE,
					AMConstant.AM_USERINFO_FULLNAME);
			args.putString(AMConstant.AM_USERINFO_FULLNAME, fullname);

			// Switches the main activity to tab index 2, showing the fragment with the full name
			// from preferences.
			amainActivity.tabFragmentChange(fgmt,
					2);
			ExtActivityManager.create().finishActivity(aty);
			break;
		case AMConstant.AM_INTENT_ACCOMPANY_SERVICES:
			AMCardLoginFragment cardfgmt = new AMCardLoginFragment();
			FragmentManager fm = amainActivity.getSupportFragmentManager();
			// Replaces whatever the main activity shows in content_with_title_layout with a new
			// AMCardLoginFragment.
			fm.beginTransaction()
					.replace(R.id.content_with_title_layout, cardfgmt).commit();
			ExtActivityManager.create().finishActivity(aty);
			break;
		default:
			ExtActivityManager.create().finishActivity(aty);
			break;
		}
	}

	/**
	 * Another registration path: posts the same five fields through WebConnection in the
	 * background and handles the parsed response in finishGetData.
	 */
	public class UserRegisterTask extends
			GetDataAsyncTask<String, BaseResponseJson> {
		ObjectMapper objectmapper = new ObjectMapper();

		@Override
		public BaseResponseJson getDataInBackground(String... params) {
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("mobile", mobileEdt.getText()
					.toString().trim()));
			list.add(new BasicNameValuePair("name", regUsernameEdt.getText()
					.toString().trim()));
			list.add(new BasicNameValuePair("email", registMailEdt.getText()
					.toString().trim()));
			list.add(new BasicNameValuePair("idcard", idcardEdt.getText()
					.toString().trim()));
			list.add(new BasicNameValuePair("pwd", pwdEdt.getText().toString()
					.trim()));
			String jsonStr = WebConnection
					.doPost(AMConstant.AM_USER_REGIST, list);
			// Starts with an empty response so that, if parsing fails, finishGetData still
			// receives a non-null object.
			BaseResponseJson docjson = new BaseResponseJson();
			try {
				docjson = objectmapper.readValue(jsonStr,
						BaseResponseJson.class);
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return docjson;
		}

		@Override
		public void doOnException(Throwable result) {
		}

		@Override
		public void finishGetData(BaseResponseJson result) {
			// Only a result of exactly 1 counts as success here. It saves the name field as the
			// account and opens AMLoginActivity; the dialog is dismissed and the message shown
			// either way.
			if (result.getResult() == 1) {
				PreferenceHelper.write(aty, AMConstant.AM_SETTING_FILE,
						AMConstant.AM_USERINFO_ACCOUNT, regUsernameEdt
								.getText().toString());
				PreferenceHelper.write(aty, AMConstant.AM_SETTING_FILE,
						AMConstant.AM_USERINFO_PASSWORD, pwdEdt.getText()
								.toString());
				Intent intent = new Intent();
				intent.setClass(aty, AMLoginActivity.class);
				startActivity(intent);
				ExtActivityManager.create().finishActivity(aty);
				hideInputMethod();
			}
			dismissDialog(mProgressDialog);
			MsgDialogTip.showShort(aty, result.getMessage());
		}
	}

}
