/*
 * Each instance pushes itself onto the ExtActivityManager stack in onCreate and removes itself in
 * onDestroy, so the manager can find or finish it later. Each activity also gets its own xUtils
 * HttpUtils, plus helpers to show a loading dialog and hide the keyboard.
 */
package com.melrario.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.inputmethod.InputMethodManager;

import com.lidroid.xutils.HttpUtils;

/**
 * Superclass of the app's plain activities. It sets no content view: subclasses call
 * requestWindowFeature after super.onCreate and then ViewUtils.inject. A FragmentActivity, so a
 * subclass can show the support-library pickers (AMAppointRegistActivity does).
 */
public class BaseActivity extends FragmentActivity {

	/**
	 * Refers to this activity itself.
	 */
	protected Activity aty;
	protected ProgressDialog mProgressDialog;
	protected HttpUtils httputil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aty = this;
		httputil = new HttpUtils();
		ExtActivityManager.create().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExtActivityManager.create().removeActivity(this);
	}

	/**
	 * Creates and shows a cancelable loading dialog.
	 */
	public ProgressDialog showProgressDialog() {
		// The last two arguments make the dialog indeterminate and cancelable. The caller keeps
		// the returned dialog to pass to dismissDialog.
		return ProgressDialog.show(this, "加载中...", "获取数据中请稍等", true, true);
	}

	public void dismissDialog(Dialog dialog) {
		// The isShowing check means a null dialog, or one already closed or never shown, is simply
		// ignored.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public void hideInputMethod() {
		hideInputMethod(this);
	}

	public void hideInputMethod(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the decor view's window token, so the keyboard closes whichever view in the window
		// has focus.
		imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
	}
}
