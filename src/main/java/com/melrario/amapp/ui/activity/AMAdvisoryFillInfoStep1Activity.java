/*
 * First step of an advisory form. It collects a main complaint, optional illness details and a
 * help request, checks each field's presence and length, and passes them forward in an Intent to
 * the step-3 screen. A yes/no radio group controls whether the details field is shown and
 * required. The before_consult flag received from the caller changes the title and is forwarded
 * unchanged.
 */
package com.melrario.amapp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melrario.amapp.R;
import com.melrario.common.AMConstant;
import com.melrario.ui.BaseActivity;
import com.melrario.ui.ExtActivityManager;
import com.melrario.ui.MsgDialogTip;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnRadioGroupCheckedChange;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

@ContentView(R.layout.am_fill_advisory_step1)
public class AMAdvisoryFillInfoStep1Activity extends BaseActivity {
	
	@ViewInject(R.id.advisory_fill_title_name)
	TextView title;
	@ViewInject(R.id.first_diagnose_rgp)
	RadioGroup firstDignose;
	@ViewInject(R.id.reply_type_gdg)
	RadioGroup replytypeGdp;
	@ViewInject(R.id.detailedIllness_edt)
	EditText detailedIllnessEdt;
	@ViewInject(R.id.main_suit_edt)
	EditText mainSuitEdt;
	@ViewInject(R.id.help_edt)
	EditText helpEdt;
	DisplayImageOptions options;
	
	/**
	 * On back, the keyboard is hidden before finishing so it does not linger.
	 */
	@OnClick({R.id.am_fill_advisory_back_tv,R.id.advisory_next_btn})
	public void buttonclick(View v){
		int viewid = v.getId();
		Intent mIntent;
		switch(viewid)
		{
		case R.id.am_fill_advisory_back_tv:
			hideInputMethod(aty);
			ExtActivityManager mExtActivityManager = ExtActivityManager.create();
			mExtActivityManager.finishActivity(aty);
			break;
		case R.id.advisory_next_btn:
			String complaint = mainSuitEdt.getText().toString();
			// The complaint must be non-empty and no longer than AMConstant.MAX_CONTENT_COUNT
			// characters, measured by String.length.
			if(TextUtils.isEmpty(complaint)){
				MsgDialogTip.showShort(aty, "请填写主诉");
				return;
			}else if(complaint.length()>AMConstant.MAX_CONTENT_COUNT){
				MsgDialogTip.showShort(aty, "内容长度不得超过300");
				return;
			}
			
			String details = detailedIllnessEdt.getText().toString();
			// Empty details are an error only when "yes" is checked. With "no", the details field
			// is cleared and hidden, so this check passes.
			if(TextUtils.isEmpty(details)){
				if(firstDignose.getCheckedRadioButtonId()==R.id.rb_yes){
					MsgDialogTip.showShort(aty, "请填写详情");
					return;
				}
			}else if(details.length()>AMConstant.MAX_CONTENT_COUNT){
				MsgDialogTip.showShort(aty, "内容长度不得超过300");
				return;
			}
			
			// The help text follows the same rule as the complaint: required, and limited to
			// MAX_CONTENT_COUNT.
			String help = helpEdt.getText().toString();
			if(TextUtils.isEmpty(help)){
				MsgDialogTip.showShort(aty, "请填写帮助");
				return;
			}else if(help.length()>AMConstant.MAX_CONTENT_COUNT){
				MsgDialogTip.showShort(aty, "内容长度不得超过300");
				return;
			}
			
			mIntent = new Intent();
			mIntent.setClass(aty, AMAdvisoryFillInfoStep3Activity.class);
			
			mIntent.putExtra("complaint", mainSuitEdt.getText().toString());
			// Details are sent only when "yes" is checked; otherwise an empty string is sent.
			mIntent.putExtra("details", firstDignose.getCheckedRadioButtonId()==R.id.rb_yes?detailedIllnessEdt.getText().toString():"");
			mIntent.putExtra("help", helpEdt.getText().toString());
			// The second child of the reply-type group is taken to be the picture-text option; its
			// checked state goes forward as "pic_text".
			RadioButton rbpictext = (RadioButton) replytypeGdp.getChildAt(1);
			mIntent.putExtra("pic_text", rbpictext.isChecked());
			mIntent.putExtra("before_consult", getIntent().getBooleanExtra("before_consult", false));
			startActivity(mIntent);
			break;
		}
	}
	
	@OnRadioGroupCheckedChange({R.id.first_diagnose_rgp})
    public void onChkChanged(RadioGroup gp,int checkItemId){
    	int groupid = gp.getId();
    	if(R.id.first_diagnose_rgp==groupid){
    		switch(checkItemId){
	    		case R.id.rb_yes:
	    			detailedIllnessEdt.setVisibility(View.VISIBLE);
	    			break;
	    		case R.id.rb_no:
	    			detailedIllnessEdt.setText("");
	    			detailedIllnessEdt.setVisibility(View.GONE);
	    			break;
    		}
    	}
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature is requested before super.onCreate and before inject sets the layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this,this);
		
		// Images fade in over 1000 ms and are cached in memory and on disk. Loading, empty-URI and
		// failure cases each show a placeholder drawable.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_image)
		.showImageForEmptyUri(R.drawable.doctor_photo)
		.showImageOnFail(R.drawable.doctor_photo)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.displayer(new FadeInBitmapDisplayer(1000))
		.build();
		
		// The reply-type group is hidden in both branches; the flag only chooses between setting
		// the picture-text title and making the title visible.
		boolean flag = getIntent().getBooleanExtra("before_consult", false);
		if(flag){
			replytypeGdp.setVisibility(View.GONE);
			title.setText("图文咨询");
		}else{
			replytypeGdp.setVisibility(View.GONE);
			title.setVisibility(View.VISIBLE);
		}
	}
}
