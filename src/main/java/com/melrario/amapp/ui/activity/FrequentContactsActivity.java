/*
 * Bare screen that hides the window title and runs xUtils view injection, adding no behaviour of
 * its own.
 */
package com.melrario.amapp.ui.activity;

import android.os.Bundle;
import android.view.Window;

import com.melrario.ui.BaseActivity;
import com.lidroid.xutils.ViewUtils;

public class FrequentContactsActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ViewUtils.inject(this);
	}
}
