/*
 * Shows a static about-us page built from the @ContentView layout, with a back label that closes
 * the screen through the shared ExtActivityManager.
 */
package com.melrario.amapp.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.melrario.amapp.R;
import com.melrario.ui.BaseActivity;
import com.melrario.ui.ExtActivityManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.am_about_us)
public class AMAboutUsActivity extends BaseActivity {
	@ViewInject(R.id.aboutus_back_tv)
	private TextView aboutbacktv;
	
	/**
	 * Only the back label is bound, so the switch has a single case; finishing goes through
	 * ExtActivityManager rather than finish() so the manager's own record of open activities stays
	 * consistent.
	 */
	@OnClick({R.id.aboutus_back_tv})
	private void buttonOnClick(View v){
		switch (v.getId()) {
		case R.id.aboutus_back_tv:
			ExtActivityManager.create().finishActivity(aty);
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title bar is removed before ViewUtils.inject, which sets the @ContentView layout;
		// window features must be requested before content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ViewUtils.inject(this);
	}
}
