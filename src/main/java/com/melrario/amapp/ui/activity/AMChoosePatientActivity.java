/*
 * Shows a contact list for choosing a patient and sends a tapped row to the next advisory step.
 * onCreate sets up the window and injected views, onStart attaches a fresh adapter, and xUtils
 * annotations bind the click handlers. The "pic_text" flag from the launching intent decides which
 * screen a row tap opens.
 */
package com.melrario.amapp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melrario.amapp.R;
import com.melrario.amapp.entity.UserInfo;
import com.melrario.ui.BaseActivity;
import com.melrario.ui.ExtActivityManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

@ContentView(R.layout.normal_contacts_layout)
public class AMChoosePatientActivity extends BaseActivity {
	@ViewInject(R.id.contactslv)
	private ListView contactlv;
	@ViewInject(R.id.normal_contacts_back_tv)
	private TextView backtv;
	@ViewInject(R.id.normal_contacts_title)
	private TextView titletv;
	@ViewInject(R.id.add_contact_tv)
	private TextView addContact;
	
	
	/**
	 * One handler serves both views, chosen by view id. Back closes this screen through the shared
	 * activity manager, while add opens the contact-adding screen on top of this one.
	 */
	@OnClick({R.id.normal_contacts_back_tv,R.id.add_contact_tv})
	private void buttonclick(View view){
		
		int vid=view.getId();
		switch(vid){
		case R.id.normal_contacts_back_tv:
			ExtActivityManager.create().finishActivity(aty);
			break;
		case R.id.add_contact_tv:
			Intent intent = new  Intent();
			intent.setClass(aty, AMAddContactsActivity.class);
			startActivity(intent);
			break;
		}
	}
	
	@OnItemClick(R.id.contactslv)	
	public void onListItemClick(AdapterView<?> parent, View view, int position,
			long id){
		// The flag is false when the launcher did not set it, so the step-3 fill-info screen is
		// the default. The tapped position is not passed on.
		boolean pictxtAdvisory = getIntent().getBooleanExtra("pic_text",false);
		
		Intent intent = new Intent();
		if(pictxtAdvisory){
			intent.setClass(aty,AMAdvisorySuccessActivity.class);
		}else{
			intent.setClass(aty,AMAdvisoryFillInfoStep3Activity.class);
		}
		startActivity(intent);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before the content view is set, which ViewUtils.inject
		// does from the @ContentView layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		ViewUtils.inject(this);
		
		titletv.setText("填写患者信息");
	}
	
	
	
	@Override 
	protected void onStart() {
		super.onStart();
		// This runs on every start, so coming back from the add-contact screen rebuilds the list.
		contactlv.setAdapter(new ItemAdapter());
	}
	class ItemAdapter extends BaseAdapter {
		public ItemAdapter() {

		}

		@Override
		public int getCount() {
			// The row count is fixed, so the list always shows three rows.
			return 3;
		}

		@Override
		public Object getItem(int position) {
			return getCount() > 0 ? new UserInfo() : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;

			ViewHolder holder;
			// A row is inflated only when no recycled view is given. Its holder is kept as the
			// view tag so that a recycled row skips findViewById.
			if (convertView == null) {
				view = getLayoutInflater()
						.inflate(R.layout.am_normal_contacts_item, parent, false);

				ViewUtils.inject(this, view);

				holder = new ViewHolder();
				holder.name = (TextView) view.findViewById(R.id.contact_name_tv);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			
			
			// Only the first row gets a name here.
			if(position<1){
				holder.name.setText("张三");
			}
			return view;
		}

		public void refresh() {
			this.notifyDataSetInvalidated();
		}
	}

	private static class ViewHolder {
		TextView name;
		TextView mobile;
		TextView idcard;
		TextView sex;
	}

}
