/*
 * Drives a password-reset screen: the user requests an SMS code, then submits a new password for a
 * phone number. Sending picks a random number on the device and sends it with the number to the
 * SMS endpoint over GET. When the reply has flag 0, the number is saved in preferences and a
 * once-a-second countdown starts that blocks resending. Submitting checks the fields, compares the
 * typed code with the saved one, then sends the number and new password. A positive result stores
 * both as the saved account and closes the screen. The countdown state in oldtimes and
 * clickSendSMS lets onStart resume the timer only while a cooldown is still running.
 */
package com.melrario.amapp.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melrario.amapp.R;
import com.melrario.amapp.entity.BaseResponseJson;
import com.melrario.amapp.entity.SMSResponseJson;
import com.melrario.common.AMConstant;
import com.melrario.common.KJLoger;
import com.melrario.ui.BaseActivity;
import com.melrario.ui.ExtActivityManager;
import com.melrario.ui.MsgDialogTip;
import com.melrario.utils.LightweightTimer;
import com.melrario.utils.PreferenceHelper;
import com.melrario.utils.RandomUtils;
import com.melrario.utils.StringUtils;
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

@ContentView(R.layout.am_user_forget_pwd_layout)
public class AMForgetPasswordActivity extends BaseActivity{

	@ViewInject(R.id.update_pwd_button) private TextView updatebtn;
	@ViewInject(R.id.send_msg_btn) private Button sendMsgBtn;
	@ViewInject(R.id.orignal_mobile_edt) private EditText mobileEdt;
	@ViewInject(R.id.forgetpwd_sms_code_edt) private EditText messagecodeEdt;
	@ViewInject(R.id.new_pwd_edt) private EditText newpwdEdt;
	@ViewInject(R.id.new_re_pwd_edt) private EditText repwdEdt;
	/**
	 * Runs runnable every 1000 ms once it is built in onCreate. It is stopped in onStop and again
	 * when the countdown reaches zero.
	 */
	LightweightTimer timer;
	private ObjectMapper objectMapper = new ObjectMapper();
	HttpUtils httputils = new HttpUtils();
	/**
	 * Time in milliseconds at which the last send was accepted; the countdown is computed from it
	 * on every tick.
	 */
	long oldtimes;
	private String mobile;
	
	/**
	 * Set to false from an accepted send until the countdown ends. While false, send taps do
	 * nothing and onStart restarts the timer.
	 */
	private boolean clickSendSMS = true;
	
	 Runnable runnable = new Runnable() {
	        public void run() {
	        	// Seconds left are the period minus the elapsed whole seconds. For example, with a
	        	// 30-second period and 12.4 s elapsed, -12400 / 1000 truncates to -12, so 30 - 12
	        	// = 18 is shown.
	        	long lastime = (oldtimes - System.currentTimeMillis()) / 1000  + AMConstant.AM_SEND_SMS_PERIOD_SECOND;
	        	if(lastime > 0) {
	        		sendMsgBtn.setText(String.valueOf(lastime) + "秒");
	        	} else {
	        		// Re-enables sending and restores the label before the timer stops, so the
	        		// next tap can send again.
	        		clickSendSMS = true;
	        		sendMsgBtn.setText("获取");
	        		timer.stop();
	        	}
	        }
	    };
	/**实现业务方法*/
	@OnClick({R.id.send_msg_btn,R.id.update_pwd_button,R.id.reg_back_tv})
	public void onButtonClick(View v) {
		switch (v.getId()) {
		case R.id.reg_back_tv:
			ExtActivityManager.create().finishActivity(aty);
			break;
		case R.id.send_msg_btn:
			// The network check runs before the format check, so an offline user with a bad number
			// only sees the network message.
			boolean isMobile = StringUtils.isPhone(mobileEdt.getText().toString());
        	if (!SystemTool.checkNetworkAvailable(aty)) {
        		MsgDialogTip.showShort(aty, R.string.network_unavailable);
        		break;
        	}
			if(!isMobile) {
				MsgDialogTip.showShort(aty, "手机号不合法，请重新输入");
				break;
			}
			// During a cooldown the tap passes both checks but is silently ignored.
			if (clickSendSMS) {
				sendMsgBtn.setText("正在发送...");
				// Only the first value of the returned list is used as the code.
				List<Long> randomlist = RandomUtils.randomNoRepeatLongArray(1, 9999, 1000);
				//get方式处理
                RequestParams requestParams = new RequestParams();
                // Final so the callback can save exactly the value that was sent.
                final Long msgcode = randomlist.get(0);
                requestParams.addQueryStringParameter("num", msgcode.toString());
                requestParams.addQueryStringParameter("moblie", mobileEdt.getText().toString());
                httputils.send(
                        HttpRequest.HttpMethod.GET,
                        AMConstant.AM_SMS_SEND,
                        requestParams, new RequestCallBack<String>() {
                            @Override
                            public void onFailure(com.lidroid.xutils.exception.HttpException excep,
                                    String msg) {
                                // clickSendSMS is untouched on failure, so another tap retries at
                                // once.
                                MsgDialogTip.showShort(aty,
                                        "发送短信失败，请稍后再试!");
                            }
                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                	String result = responseInfo.result;
                                	KJLoger.debug(result);
                                	try {
										SMSResponseJson json = objectMapper.readValue(result,SMSResponseJson.class);
										MsgDialogTip.showShort(aty, json.getMessage());
										// Flag 0 saves the code for the update step. oldtimes is
										// set before timer.start, so the first tick counts from
										// now.
										if (json.getFlag() == 0) {
											PreferenceHelper.write(aty, AMConstant.AM_SETTING_FILE, AMConstant.AM_SMS_CODE_KEY, String.valueOf(msgcode));
		        	        				sendMsgBtn.setText("30秒");
											oldtimes = System.currentTimeMillis();
											clickSendSMS = false;
		        	        				timer.start();
										} else {
											// Any other flag only restores the label; the server
											// message was already shown above.
											sendMsgBtn.setText("获取");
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
                            }
 
                        });
			}
        	
			break;
		case R.id.update_pwd_button:
			String mobile = mobileEdt.getText().toString();
			String msgCode = messagecodeEdt.getText().toString();
			String newpwd = newpwdEdt.getText().toString();
			String repwd = repwdEdt.getText().toString();
			// The checks run in order and stop at the first failure with one message each: empty
			// number, bad format, empty code, wrong code, empty password, then a confirmation that
			// differs.
			if(TextUtils.isEmpty(mobile)){
				MsgDialogTip.showShort(aty, "请输入手机号");
				break;
			}
			isMobile = StringUtils.isPhone(mobile);
			if(!isMobile) {
				MsgDialogTip.showShort(aty, "请输入正确的手机号");
				break;
			}
			if(TextUtils.isEmpty(msgCode)) {
				MsgDialogTip.showShort(aty, "请输入短信验证码");
				break;
			}
			// The typed code is compared with the code saved by the last accepted send in the send
			// branch.
			String lastcode = PreferenceHelper.readString(aty, AMConstant.AM_SETTING_FILE, AMConstant.AM_SMS_CODE_KEY, "");
			if(!msgCode.equals(lastcode)) {
				MsgDialogTip.showShort(aty, "短信验证码不正确!");
				break;
			}
			if(TextUtils.isEmpty(newpwd)) {
				MsgDialogTip.showShort(aty, "请输入密码不得为空");
				break;
			} 
			if(!repwd.equals(newpwd)) {
				MsgDialogTip.showShort(aty, "两次密码必须一致");
				break;
			}
			
			// This dialog is dismissed in both callbacks below.
			mProgressDialog = showProgressDialog();
            RequestParams requestParams = new RequestParams();
            requestParams.addQueryStringParameter("username", mobile);
            requestParams.addQueryStringParameter("newpwd", newpwd);
            // Only the number and the new password are sent; the code was checked above on the
            // device.
            httputils.send(
                    HttpRequest.HttpMethod.GET,
                    AMConstant.AM_USER_FORGET_PWD,
                    requestParams, new RequestCallBack<String>() {
                        @Override
                        public void onFailure(com.lidroid.xutils.exception.HttpException excep,
                                String msg) {
                        	// A failed request shows no message; it only hides the keyboard and
                        	// the dialog.
                        	excep.printStackTrace();
                            hideInputMethod();
                            dismissDialog(mProgressDialog);
                        }
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                        	String result = responseInfo.result;
                        	KJLoger.debug(result);
                        	try {
								BaseResponseJson json = objectMapper.readValue(result,BaseResponseJson.class);
								// A positive result stores the account and password, reading the
								// edit fields again at reply time rather than using the values
								// checked on click, and then finishes. The server message is shown
								// in every case.
								if (json.getResult() > 0) {
									PreferenceHelper.write(aty, AMConstant.AM_SETTING_FILE, AMConstant.AM_USERINFO_ACCOUNT, mobileEdt.getText().toString());
									PreferenceHelper.write(aty, AMConstant.AM_SETTING_FILE, AMConstant.AM_USERINFO_PASSWORD, newpwdEdt.getText().toString());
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
	/**系统方法*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before content is set, which ViewUtils.inject does
        // next from the @ContentView layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标示栏
        ViewUtils.inject(this);
        // The timer must exist before onStart, which may start it.
        timer = new LightweightTimer(runnable,1000);
        // Prefills the number from the saved account, which a successful reset overwrites.
        mobile = PreferenceHelper.readString(aty, AMConstant.AM_SETTING_FILE, AMConstant.AM_USERINFO_ACCOUNT);
        mobileEdt.setText(mobile);
    }

    @Override
    protected void onStart() {
    	super.onStart();
    	// Resumes only a countdown that was running when the screen stopped. The remaining time
    	// comes from oldtimes, so time spent hidden still counts.
    	if (!clickSendSMS) {
    		timer.start();
    	}
    }

    @Override
    protected void onStop() {
    	super.onStop();
		// Stops ticks while hidden so the runnable does not update a view that is not visible.
		timer.stop();
    }
}
