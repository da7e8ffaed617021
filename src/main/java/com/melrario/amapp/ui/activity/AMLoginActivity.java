/*
 * Handles the login screen and also links to registration and password recovery. A login click
 * sends the trimmed account name and the password as query parameters in a GET request to
 * AM_USER_LOGIN. The JSON reply is parsed with Jackson, and when result is positive the first
 * user's fields, the account, the password and a logged-in flag are written to preferences.
 * redirect2 then chooses where to go based on the AM_INTENT_LOGINED extra the caller passed in.
 * onStart fills both input fields from the saved account and password on every start.
 */
package com.melrario.amapp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melrario.amapp.R;
import com.melrario.amapp.entity.UserInfo;
import com.melrario.amapp.entity.UserLoginInfoJson;
import com.melrario.amapp.ui.fragment.AMCardLoginFragment;
import com.melrario.amapp.ui.fragment.AMPersonalFragment;
import com.melrario.common.AMConstant;
import com.melrario.common.KJLoger;
import com.melrario.ui.BaseActivity;
import com.melrario.ui.ExtActivityManager;
import com.melrario.ui.MsgDialogTip;
import com.melrario.utils.CommonUtils;
import com.melrario.utils.PreferenceHelper;
import com.melrario.utils.SystemTool;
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
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

@ContentView(R.layout.am_login)
public class AMLoginActivity extends BaseActivity {

	@ViewInject(R.id.clear_name_imgv)
	private ImageView clearNameImgv;
	@ViewInject(R.id.clear_pwd_imgv)
	private ImageView clearPwdImgv;
	@ViewInject(R.id.username_edt)
	private EditText usernameEdt;
	@ViewInject(R.id.pwd_edt)
	private EditText pwdEdt;
	@ViewInject(R.id.login_btn)
	private TextView loginbtn;
	@ViewInject(R.id.login_back_tv)
	private TextView loginbacktv;
	@ViewInject(R.id.bg_ln_layout)
	private ScrollView bglnlayout;
	@ViewInject(R.id.user_head_imgv)
	private ImageView userheadImgv;

	@OnClick({ R.id.quick_regist_imgv, R.id.forget_pwd_imgv, R.id.clear_name_imgv, R.id.clear_pwd_imgv, R.id.login_back_tv, R.id.login_btn })
	public void buttonOnClick(View v) {

		// Clicks that come too fast after the previous one are ignored.
		if (!CommonUtils.isFastDoubleClick()) {
			Intent intent = new Intent();
			// If the caller sent no code, 65535 is used. Unless that matches one of redirect2's
			// cases, a login only closes this screen.
			int intentcode = getIntent().getIntExtra(AMConstant.AM_INTENT_LOGINED, 65535);
			switch (v.getId()) {
			case R.id.quick_regist_imgv:
				intent.setClass(aty, AMRegisterDetailsActivity.class);
				startActivity(intent);
				break;
			case R.id.forget_pwd_imgv:
				intent.setClass(aty, AMForgetPasswordActivity.class);
				startActivity(intent);
				break;
			case R.id.clear_name_imgv:
				usernameEdt.setText("");
				break;
			case R.id.clear_pwd_imgv:
				pwdEdt.setText("");
				break;
			case R.id.login_back_tv:
				// The incoming code is sent back with RESULT_CANCELED so the caller can tell which
				// flow was abandoned.
				intent.putExtra(AMConstant.AM_INTENT_LOGINED, intentcode);
				setResult(RESULT_CANCELED, intent);
				ExtActivityManager.create().finishActivity(aty);
				break;
			case R.id.login_btn:
				if (!CommonUtils.isFastDoubleClick()) {
					RequestParams requestParams = new RequestParams();
					requestParams.addQueryStringParameter("loginname", usernameEdt.getText().toString().trim());
					requestParams.addQueryStringParameter("password", pwdEdt.getText().toString());
					if (SystemTool.isCheckNet(aty)) {
						// The dialog is dismissed in both callbacks, and in onSuccess it happens
						// in a finally block so that a parse error also removes it.
						mProgressDialog = showProgressDialog();
						httputil.send(HttpRequest.HttpMethod.GET, AMConstant.AM_USER_LOGIN, requestParams, new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException excep, String msg) {
								dismissDialog(mProgressDialog);
								MsgDialogTip.showShort(aty, "未知错误，请稍后再试!");
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseinfo) {
								String result = responseinfo.result;
								KJLoger.debug(result);
								try {
									UserLoginInfoJson json = objectMapper.readValue(result, UserLoginInfoJson.class);
									// A positive result means success. Otherwise the server's
									// message text is shown and the screen stays open.
									if (json.result > 0) {
										List<UserInfo> userlst = json.getSyscitylist();
										// Preferences are written only when the user list is
										// non-empty, but redirect2 runs in either case.
										if (userlst != null && userlst.size() > 0) {
											UserInfo userinfo = userlst.get(0);
											PreferenceHelper.write(aty, AMConstant.AM_SETTING_FILE, AMConstant.AM_USERINFO_FULLNAME, userinfo.name);
											PreferenceHelper.write(aty, AMConstant.AM_SETTING_FILE, AMConstant.AM_USERINFO_ID, userinfo.id);
											PreferenceHelper.write(aty, AMConstant.AM_SETTING_FILE, AMConstant.AM_USERINFO_TYPE, userinfo.type);
											PreferenceHelper.write(aty, AMConstant.AM_SETTING_FILE, AMConstant.AM_USERINFO_HEAD_URL, userinfo.image);
											PreferenceHelper.write(aty, AMConstant.AM_SETTING_FILE, AMConstant.AM_USERINFO_ACCOUNT, usernameEdt.getText().toString().trim());
											PreferenceHelper.write(aty, AMConstant.AM_SETTING_FILE, AMConstant.AM_ISLOGINED_PREF_KEY, true);
											PreferenceHelper.write(aty, AMConstant.AM_SETTING_FILE, AMConstant.AM_USERINFO_PASSWORD, pwdEdt.getText().toString());
										}
										// Runs only after the preferences above are written,
										// because redirect2 reads the full name back from them.
										redirect2(intentcode);
										hideInputMethod();
									} else {
										MsgDialogTip.showShort(aty, json.message);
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
								} finally {
									dismissDialog(mProgressDialog);
								}
							}
						});
					} else {
						MsgDialogTip.showShort(aty, R.string.network_unavailable);
					}
				}
				break;
			default:
				break;
			}
		}
	}

	private HttpUtils httputil = new HttpUtils();
	private ObjectMapper objectMapper = new ObjectMapper();
	/**
	 * Assigned in onCreate. redirect2 uses it to find the running AMHMainActivity.
	 */
	private ExtActivityManager activityManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ViewUtils.inject(this);
		activityManager = ExtActivityManager.create();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so after a successful login the saved values fill the fields the
		// next time the screen is shown.
		String account = PreferenceHelper.readString(aty, AMConstant.AM_SETTING_FILE, AMConstant.AM_USERINFO_ACCOUNT);
		String pwd = PreferenceHelper.readString(aty, AMConstant.AM_SETTING_FILE, AMConstant.AM_USERINFO_PASSWORD);
		usernameEdt.setText(account);
		pwdEdt.setText(pwd);
	}

	void redirect2(int intentcode) {
		// The result is used only in the accompany-services case, where it supplies the fragment
		// manager.
		AMHMainActivity amainActivity = (AMHMainActivity) activityManager.findActivity(AMHMainActivity.class);
		switch (intentcode) {
		case AMConstant.AM_INTENT_PERSONAL:

			// The arguments of the shared fragment instance are created if missing and then filled
			// with the account and full name, so that instance can read them later.
			AMPersonalFragment fgmt = AMPersonalFragment.getInstance();
			setResult(RESULT_OK);
			Bundle args = fgmt.getArguments();
			if (args == null) {
				args = new Bundle();
				fgmt.setArguments(args);
			}
			String fullname = PreferenceHelper.readString(this, AMConstant.AM_SETTING_FILE, AMConstant.AM_USERINFO_FULLNAME);
			args.putString(AMConstant.AM_USERINFO_ACCOUNT, usernameEdt.getText().toString().trim());
			args.putString(AMConstant.AM_USERINFO_FULLNAME, fullname);
			setResult(RESULT_OK);
			ExtActivityManager.create().finishActivity(aty);
			break;
		case AMConstant.AM_INTENT_BEFORE_ADVISORY_LOGIN:

			setResult(RESULT_OK);
			ExtActivityManager.create().finishActivity(aty);
			break;
		case AMConstant.AM_INTENT_ACCOMPANY_SERVICES:

			// A new card-login fragment replaces the main activity's content container.
			// commitAllowingStateLoss lets the transaction go through even if the main activity
			// has already saved its state.
			AMCardLoginFragment cardfgmt = new AMCardLoginFragment();
			FragmentManager fm = amainActivity.getSupportFragmentManager();
			fm.beginTransaction().replace(R.id.content_with_title_layout, cardfgmt).commitAllowingStateLoss();
			ExtActivityManager.create().finishActivity(aty);
			break;
		default:
			ExtActivityManager.create().finishActivity(aty);
			break;
		}
	}
}
