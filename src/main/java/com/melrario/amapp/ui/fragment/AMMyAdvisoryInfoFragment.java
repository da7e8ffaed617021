/*
 * Shows the details of one consultation whose id arrives in the fragment arguments under "id".
 * Views are bound by xUtils injection in onCreateView, and the host activity is cached in
 * onActivityCreated. Every onResume then fetches the detail JSON with an HTTP GET, maps it with
 * Jackson and fills the text views from the first record. The back label pops the fragment back
 * stack. Keyboard state codes show or hide the bottom tab fragment held by the same
 * FragmentManager.
 */
package com.melrario.amapp.ui.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrario.amapp.R;
import com.melrario.amapp.entity.Advisory;
import com.melrario.amapp.entity.AdvisoryInfoJson;
import com.melrario.amapp.ui.activity.AMHMainActivity;
import com.melrario.common.AMConstant;
import com.melrario.ui.MsgDialogTip;
import com.melrario.ui.widget.KeyboardLayout;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.IOException;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Implements onKybdsChangeListener so that onKeyBoardStateChange can toggle the bottom tab bar.
 */
public class AMMyAdvisoryInfoFragment extends Fragment implements KeyboardLayout.onKybdsChangeListener{

	/**
	 * Set in onActivityCreated; onResume and the HTTP callbacks use it for the dialog and
	 * messages, so they rely on onActivityCreated having run first.
	 */
	private AMHMainActivity parentActivity;
	@ViewInject(R.id.my_advisory_back_tv)
	private TextView advisorybackTv;
	@ViewInject(R.id.main_suit_txt)
	private TextView mainsuitTv;
	@ViewInject(R.id.sex_txt)
	private TextView sexTxt;	
	@ViewInject(R.id.reply_help_txt)
	private TextView helptv;
	@ViewInject(R.id.details)
	private TextView detailsTv;
	@ViewInject(R.id.reply_time_tv)
	private TextView replytimeTv;
	@ViewInject(R.id.reply_content_tv)
	private TextView replycntTv;
	@ViewInject(R.id.reply_doctor_txt)
	private TextView replayDoctorTv;
	@ViewInject(R.id.reply_doctor_lnlayout)
	private LinearLayout replydoctLnlayout;
	private ProgressDialog pd;
	/**
	 * One HttpUtils per fragment instance; onResume reconfigures its cache expiry before each
	 * request.
	 */
	HttpUtils http = new HttpUtils();
	
	@OnClick({R.id.my_advisory_back_tv,R.id.reply_help_txt})
	private void buttonOnclick(View view){
		FragmentManager fm = this.getFragmentManager();
		switch(view.getId()){
			case R.id.my_advisory_back_tv:
				// Popping returns to the fragment that was on screen before this one was added,
				// such as the list after its replace transaction.
				fm.popBackStack();
				
				break;

		}		
	}	
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.am_my_advisory_detail_info, container,false);
		// Injection must follow inflation and come before any field access; it also wires the
		// @OnClick handler.
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void onActivityCreated(
			@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		parentActivity = (AMHMainActivity) getActivity();

	}
	@Override
	public void onResume(){
		
		super.onResume();
		// Requires arguments set by the creator, as the list fragment does with putInt("id", ...);
		// a bundle without that key gives 0, which is still formatted into the URL.
		int did = this.getArguments().getInt("id");
		// Because this runs in onResume, the request is repeated each time the fragment resumes.
		String geturl = String.format(AMConstant.AM_CONSULT_DETAIL, did);
		// The local pd is captured by the callback so that both outcomes dismiss exactly the
		// dialog opened for this request.
		final ProgressDialog pd = parentActivity.showProgressDialog();
		http.configCurrentHttpCacheExpiry(3000);
		http.send(HttpRequest.HttpMethod.GET, geturl, new RequestCallBack<String>() {
			// Each request builds its own ObjectMapper inside the anonymous callback.
			ObjectMapper objectmapper = new ObjectMapper();
			@Override
			public void onFailure(HttpException exception, String s) {
				parentActivity.dismissDialog(pd);
					MsgDialogTip.showShort(parentActivity, "获取咨询详情失败");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				String jsonstr = responseInfo.result;
				try {
					// Any parse, mapping or I/O failure drops into the catch blocks, which show
					// the same failure message as onFailure.
					AdvisoryInfoJson advisoryjson = objectmapper.readValue(jsonstr, AdvisoryInfoJson.class);
					List<Advisory> details = advisoryjson.advisory;
					// Starts from an empty Advisory so a missing or empty list still fills the
					// views with that object's field values; only the first element is ever shown.
					Advisory detail = new Advisory();
					if(details != null && details.size() > 0){
						detail = details.get(0);
					}
					mainsuitTv.setText(detail.main);
					sexTxt.setText(detail.sex);
					helptv.setText(detail.help);
					detailsTv.setText(detail.details);
					replytimeTv.setText(detail.answerdate);
					replycntTv.setText(detail.reply);
				} catch (JsonParseException e) {
					e.printStackTrace();
					MsgDialogTip.showShort(parentActivity, "获取咨询详情失败");
				} catch (JsonMappingException e) {
					e.printStackTrace();
					MsgDialogTip.showShort(parentActivity, "获取咨询详情失败");
				} catch (IOException e) {
					e.printStackTrace();
					MsgDialogTip.showShort(parentActivity, "获取咨询详情失败");
				}finally{
					parentActivity.dismissDialog(pd);
				}
			}
		});
	}
    @Override
    public void onKeyBoardStateChange(int statu) {
        // -3 hides the bottom tab fragment and -2 shows it; any other code is ignored.
        switch (statu) { 
			case -3:
                showBottom(false);
				break;
			case -2:
                showBottom(true);
				break;
        }
    }
    /**
     * The isHidden and isVisible checks skip the transaction when the tab fragment is already in
     * the requested state; commitAllowingStateLoss lets it commit even after state has been saved.
     */
    private void showBottom(boolean visible){
		FragmentManager fm = this.getFragmentManager();
		Fragment tabfmgt = fm.findFragmentById(R.id.bottom_tab_fragment);
		if(tabfmgt != null){
			if(visible){
				if(tabfmgt.isHidden())
					fm.beginTransaction().show(tabfmgt).commitAllowingStateLoss();
			}else{
				if(tabfmgt.isVisible())
					fm.beginTransaction().hide(tabfmgt).commitAllowingStateLoss();
			}
		}
    }
    /**
     * Returns the current pixel height of the bottom tab fragment's view, so that fragment must
     * exist and have a view.
     */
    public int getBottomHeight(){
    	FragmentManager fm = this.getFragmentManager();
    	Fragment tabfmgt = fm.findFragmentById(R.id.bottom_tab_fragment);
		return tabfmgt.getView().getHeight();
    }
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
		
		}
	}
}
