/*
 * Like BaseActivity, it adds itself to ExtActivityManager in onCreate and removes itself in
 * onDestroy. It also caches the support FragmentManager in fm. Subclasses set the layout and
 * implement tabFragmentChange. changeBottomTab and showBottom reach the tab fragment by its
 * container id, so the subclass layout must hold R.id.bottom_tab_fragment.
 */
package com.melrario.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.inputmethod.InputMethodManager;

import com.melrario.amapp.R;
import com.melrario.amapp.ui.view.TabFragment;

/**
 * Superclass of the activity that hosts the content fragments and the bottom tab fragment
 * (R.id.bottom_tab_fragment). It sets no content view.
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

	protected FragmentManager fm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// fm is set here, so it is null until onCreate has run.
		fm = getSupportFragmentManager();
		ExtActivityManager.create().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExtActivityManager.create().removeActivity(this);
	}

	/**
	 * Puts the fragment of the given tab into the content area.
	 */
	public abstract void tabFragmentChange(Fragment fragment, int position);

	/**
	 * Checks the given tab of the bottom tab fragment.
	 */
	public void changeBottomTab(int index) {
		// The fragment in R.id.bottom_tab_fragment must be a TabFragment for this cast to succeed.
		TabFragment tabfmgt = (TabFragment) fm.findFragmentById(R.id.bottom_tab_fragment);
		tabfmgt.changeTab(index);
	}

	/**
	 * Shows or hides the bottom tab fragment.
	 */
	public void showBottom(boolean show) {
		Fragment tabfmgt = fm.findFragmentById(R.id.bottom_tab_fragment);
		// Does nothing when the layout has no fragment in that container.
		if (tabfmgt != null) {
			if (show) {
				// The current state is checked first, so repeated calls commit no extra
				// transaction. commitAllowingStateLoss lets this run after the state was saved,
				// but such a change can be lost on restore.
				if (tabfmgt.isHidden())
					fm.beginTransaction().show(tabfmgt).commitAllowingStateLoss();
			} else {
				if (tabfmgt.isVisible())
					fm.beginTransaction().hide(tabfmgt).commitAllowingStateLoss();
			}
		}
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
		imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
	}
}
