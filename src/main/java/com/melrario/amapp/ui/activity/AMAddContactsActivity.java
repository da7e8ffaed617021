/*
 * Collects a new contact's name, ID card number and mobile number, validates them locally and
 * posts them with the stored user id to the add-contact endpoint. On a result of 1 it returns the
 * name to the caller as "patientname" with RESULT_OK and closes; otherwise it shows the server's
 * message. onCreate must run before a submit, because it loads userid from preferences. An inner
 * adapter supplies three fixed contact rows.
 */
package com.melrario.amapp.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melrario.amapp.R;
import com.melrario.amapp.entity.UserInfo;
import com.melrario.amapp.entity.UserPatientInfoJson;
import com.melrario.common.AMConstant;
import com.melrario.ui.BaseActivity;
import com.melrario.ui.ExtActivityManager;
import com.melrario.ui.MsgDialogTip;
import com.melrario.utils.IdCardUtil;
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
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.io.IOException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

@ContentView(R.layout.am_add_contacts_layout)
public class AMAddContactsActivity extends BaseActivity{
	@ViewInject(R.id.finish_add_contact_back_tv)
	private TextView backtv;
	@ViewInject(R.id.finish_add_contact_tv)
	private TextView finishbtn;
	@ViewInject(R.id.patient_name_edt)
	private EditText pnameEdt;
	@ViewInject(R.id.contact_idcard_edt)
	private EditText contactIdcardEdt;
	@ViewInject(R.id.contact_mobile_edt)
	private EditText contactMobileEdt;
	@ViewInject(R.id.contact_sex_edt)
	private EditText contactSexEdt;
	/**
	 * Read from preferences in onCreate and sent as the "userid" body parameter.
	 */
	int userid;
	
	/**
	 * One HttpUtils instance serves all submits from this screen.
	 */
	HttpUtils httputil = new HttpUtils();
	
	@OnItemClick(R.id.contacts_revlist)
	public void onListItemClick(AdapterView<?> parent, final View view, int position, long id) {
		}
	/**
	 * Both actions hide the soft keyboard first, so it does not stay over the previous screen or
	 * the toast.
	 */
	@OnClick({R.id.finish_add_contact_back_tv,R.id.finish_add_contact_tv})
	private void buttonclick(View v){
		int vid = v.getId();
		switch (vid) {
		case R.id.finish_add_contact_back_tv:
			hideInputMethod();
			ExtActivityManager mExtActivityManager = ExtActivityManager.create();
			mExtActivityManager.finishActivity(aty);
			break;
		case R.id.finish_add_contact_tv:
			hideInputMethod();
			String name = pnameEdt.getText().toString();
			String idcard = contactIdcardEdt.getText().toString();
			String mobile = contactMobileEdt.getText().toString();
			// Checks run in a fixed order (name, ID card presence, ID card format, then mobile)
			// and return at the first failure, so only one message shows per tap.
			if(TextUtils.isEmpty(name)){
				MsgDialogTip.showShort(aty, "请输入姓名");
				return;
			}else if(TextUtils.isEmpty(idcard)){
				MsgDialogTip.showShort(aty, "请输入身份证号");
				return;
			}else{
				boolean flag = IdCardUtil.checkIdCardNoBit(idcard);
				if(!flag){
					MsgDialogTip.showShort(aty, "请输入正确的身份证号");
					return;
				}
			}
			// The mobile number is required. An empty value falls to the else branch, and a
			// non-empty one must pass StringUtils.isPhone before the request is built.
			if(!TextUtils.isEmpty(mobile)){
				boolean mobileflag = StringUtils.isPhone(mobile);
				if(!mobileflag){
					MsgDialogTip.showShort(aty, "请输入合法的手机号");
					return;
				}else{
					RequestParams rp = new RequestParams();
					rp.addBodyParameter("name", pnameEdt.getText().toString());
					// Sex is derived from the ID card rather than from the sex field: getGender
					// returning 1 sends 男, and any other value sends 女.
					rp.addBodyParameter("sex", IdCardUtil.getGender(contactIdcardEdt.getText().toString())==1?"男":"女");
					// The ID card is uppercased, so a lowercase check character such as "x" is
					// sent as "X".
					rp.addBodyParameter("idcard", contactIdcardEdt.getText().toString().toUpperCase());
					rp.addBodyParameter("mobile", contactMobileEdt.getText().toString());
					rp.addBodyParameter("userid", String.valueOf(userid));
					// String.format with no arguments returns the constant URL unchanged.
					httputil.send(HttpRequest.HttpMethod.POST, String.format(AMConstant.AM_ADD_CONTACT), rp, new RequestCallBack<String>(){
						private ObjectMapper objectmapper = new ObjectMapper();
						@Override
						public void onFailure(HttpException httpex, String message) {
							MsgDialogTip.showShort(aty, R.string.network_unavailable);
						}

						@Override
						public void onSuccess(ResponseInfo<String> resp) {
							// The result code decides success. A JSON parse failure is only
							// printed, so the user sees no message in that case.
							UserPatientInfoJson docjson = null;
							try {
								docjson = objectmapper.readValue(resp.result, UserPatientInfoJson.class);
								if(docjson.getResult()==1){
									Toast.makeText(aty, "添加联系人成功", Toast.LENGTH_SHORT).show();
									Intent intent = new Intent();
									// The name is read again from the field when the response
									// arrives, so it reflects the field's text at that moment.
									intent.putExtra("patientname", pnameEdt.getText().toString());
									setResult(Activity.RESULT_OK, intent);
									ExtActivityManager.create().finishActivity(aty);
								}else{
									Toast.makeText(aty, docjson.getMessage(), Toast.LENGTH_SHORT).show();
								}
							} catch (JsonParseException e) {
								e.printStackTrace();
							} catch (JsonMappingException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					});
				}
			}else{
				MsgDialogTip.showShort(aty, "请输入手机号");
				return;
			}
			break;
		}
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ViewUtils.inject(this);
		// Loads the logged-in user's id from the settings file for use in the request.
		userid = PreferenceHelper.readInt(aty, AMConstant.AM_SETTING_FILE, AMConstant.AM_USERINFO_ID);
	}
	@Override
	protected void onStart() {
		super.onStart();
		
	}
	
	/**
	 * Reports a fixed count of 3 rows and returns a new empty UserInfo for any position; only
	 * position 0 gets a name.
	 */
	class ItemAdapter extends BaseAdapter{
    	public ItemAdapter(){
    		
    	}
    	
    	public void refresh(){
    		this.notifyDataSetInvalidated();
    	}
		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public Object getItem(int position) {
			return getCount()>0?new UserInfo():null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a new row is inflated only when convertView is null, and its
			// ViewHolder is cached in the view tag so later calls skip findViewById.
			View v = convertView;
			ViewHolder viewHolder = null;
			if(convertView==null){
				v = getLayoutInflater().inflate(R.layout.am_normal_contacts_item, parent, false);
				ViewUtils.inject(this,v);
				viewHolder = new ViewHolder();
				viewHolder.name = (TextView)v.findViewById(R.id.contact_name_tv);
				v.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)v.getTag();
			}
			// Only position 0 sets the name. Recycled rows keep whatever text their earlier
			// binding left.
			if(position<1){
				viewHolder.name.setText("小郭");
			}
			return v;
		} 
	}
    
	/**
	 * Static so holders keep no reference to the activity; only name is assigned in getView.
	 */
	private static class ViewHolder{
    	TextView idcard,sex,mobile,name;
    }
}
