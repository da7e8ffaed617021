/*
 * Changes the account password. onCreate fills in the phone number from preferences. The update
 * button checks the fields in a fixed order and stops at the first failure with a tip. It then
 * sends a GET request with username, oldpwd and newpwd, showing a progress dialog that both
 * callbacks dismiss. A successful reply stores the account and new password in preferences and
 * closes the screen.
 */
package com.melrario.amapp.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.melrario.amapp.R;
import com.melrario.amapp.entity.BaseResponseJson;
import com.melrario.common.AMConstant;
import com.melrario.common.KJLoger;
import com.melrario.ui.BaseActivity;
import com.melrario.ui.ExtActivityManager;
import com.melrario.ui.MsgDialogTip;
import com.melrario.utils.PreferenceHelper;
import com.melrario.utils.StringUtils;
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

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

@ContentView(R.layout.am_user_changepwd_layout)
public class AMChangePwdActivity extends BaseActivity {

	@ViewInject(R.id.orignal_mobile_edt)
	private EditText mobileEdt;
	@ViewInject(R.id.old_pwd_edt)
	private EditText  oldpwdEdt;
	@ViewInject(R.id.new_pwd_edt)
	private EditText newpwdEdt;
	@ViewInject(R.id.new_re_pwd_edt)
	private EditText repwdEdt;
	@ViewInject(R.id.update_pwd_button)
	private TextView updatebtn;
	/**
	 * This field only holds the stored account for prefilling; the click handler declares its own
	 * local variable with the same name.
	 */
	private String mobile;
	private ObjectMapper objectMapper = new ObjectMapper();
	HttpUtils httputils = new HttpUtils();
	@OnClick({R.id.reg_back_tv,R.id.update_pwd_button})
	public void onButtonClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.reg_back_tv:
			ExtActivityManager.create().finishActivity(aty);
			break;
		case R.id.update_pwd_button:
			String mobile = mobileEdt.getText().toString();
			String oldpwd = oldpwdEdt.getText().toString();
			String newpwd = newpwdEdt.getText().toString();
			String repwd = repwdEdt.getText().toString();
			
			// Each failed check breaks out of the switch, so only the first problem is reported.
			// For example, an empty phone number shows one tip and the password fields are not
			// checked.
			if(TextUtils.isEmpty(mobile)) {
				MsgDialogTip.showShort(aty, "请输入手机号");
				break;
			}
			boolean isMobile = StringUtils.isPhone(mobile);
			if(!isMobile) {
				MsgDialogTip.showShort(aty, "请输入正确的手机号");
				break;
			}
			if(TextUtils.isEmpty(oldpwd)) {
				MsgDialogTip.showShort(aty, "请输入原始密码");
				break;
			}
			
			if(TextUtils.isEmpty(newpwd)) {
				MsgDialogTip.showShort(aty, "新密码不得为空");
				break;
			}
			// The confirmation only has to equal the new password; apart from being non-empty, no
			// other rule is applied to the new password.
			if(!repwd.equals(newpwd)) {
				MsgDialogTip.showShort(aty, "两次密码必须一致");
				break;
			}
			
			RequestParams requestParams = new RequestParams();
			requestParams.addQueryStringParameter("username", mobile);
			requestParams.addQueryStringParameter("oldpwd", oldpwdEdt.getText().toString());
			requestParams.addQueryStringParameter("newpwd", newpwd);
			mProgressDialog = this.showProgressDialog();
			// All three values go in the query string of a GET request.
			httputils.send(HttpRequest.HttpMethod.GET, AMConstant.AM_USER_UPDATEPWD, requestParams, new RequestCallBack<String>(){

				@Override
				public void onFailure(HttpException excep, String message) {
					excep.printStackTrace();
					hideInputMethod();
					dismissDialog(mProgressDialog);
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseinfo) {
					String result = responseinfo.result;
					KJLoger.debug(result);
					try {
						BaseResponseJson json = objectMapper.readValue(result, BaseResponseJson.class);
						// A result greater than zero counts as success. The stored account and
						// password are read from the edit fields again when the reply arrives.
						if(json.getResult() > 0) {
							PreferenceHelper.write(aty , AMConstant.AM_SETTING_FILE, AMConstant.AM_USERINFO_ACCOUNT, mobileEdt.getText().toString());
							PreferenceHelper.write(aty , AMConstant.AM_SETTING_FILE, AMConstant.AM_USERINFO_PASSWORD, newpwdEdt.getText().toString()); 
							ExtActivityManager.create().finishActivity(aty);
						}
						// The server message is shown for both success and refusal.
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
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ViewUtils.inject(this);
		mobile = PreferenceHelper.readString(aty , AMConstant.AM_SETTING_FILE, AMConstant.AM_USERINFO_ACCOUNT);
		mobileEdt.setText(mobile);
	}
	
}
