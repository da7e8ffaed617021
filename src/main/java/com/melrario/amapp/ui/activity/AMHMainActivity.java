/*
 * Hosts the main screen's fragments. When a launched activity returns, it selects the bottom tab
 * from the request code and result. tabFragmentChange and back2home both pop the whole back stack
 * and then replace the content area. As a result, the new fragment is the only one shown and back
 * navigation skips earlier fragments. showBottom, changeBottomTab and fm come from the base class.
 */
package com.melrario.amapp.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.melrario.amapp.R;
import com.melrario.amapp.ui.fragment.AMHomeFragment;
import com.melrario.amapp.ui.fragment.AMPersonalFragment;
import com.melrario.common.AMConstant;
import com.melrario.ui.BaseFragmentActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;

@ContentView(R.layout.am_main_layout)
public class AMHMainActivity extends BaseFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉标示栏
        ViewUtils.inject(this);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
	     // Shows the bottom bar for every returned result before a tab is chosen.
	     showBottom(true);
	     // Request 32: cancel selects tab 0; OK selects tab 2 and shows a new AMPersonalFragment.
	     if(32==requestCode){
    		 if(resultCode==Activity.RESULT_CANCELED) {
	    		 changeBottomTab(0);
	    	 } else if(Activity.RESULT_OK==resultCode){
	    		 changeBottomTab(2);
    			 AMPersonalFragment fgmt = new AMPersonalFragment();
    			 tabFragmentChange(fgmt, 2);
	    	 }
	     } else if(33 == requestCode){
	    	 if(resultCode==Activity.RESULT_CANCELED) {
	    		 changeBottomTab(0);
	    	 } 
	     } else if(AMConstant.AM_INTENT_APPOINTMENT_MAIN==requestCode) {
	    	 if(resultCode==Activity.RESULT_OK){
	    		 changeBottomTab(2);
	    	 }else {
	    		 changeBottomTab(0);
	    	 }
	     } else if(AMConstant.AM_INTENT_APPOINTMENT_SEARCH == requestCode) {
	    	 if(resultCode==Activity.RESULT_OK) {
	    		 changeBottomTab(2);
	    	 }else{
	    		 changeBottomTab(1);
	    	 }
	     } else if(AMConstant.AM_INTENT_BEFORE_ADVISORY_MAIN == requestCode){
	    	 if(resultCode==Activity.RESULT_OK) {
	    		 changeBottomTab(2);
	    	 }else {
	    		 changeBottomTab(0);
	    	 }
	     } 
	}

	@Override
	public void tabFragmentChange(Fragment fragment, int position) {
		FragmentManager fm = getSupportFragmentManager();
		// The count is read first because each popBackStack call is queued, so one pop is queued
		// per entry.
		int count = fm.getBackStackEntryCount();
		for (int i = 0; i < count; i++) {
			fm.popBackStack();
		}
		// commitAllowingStateLoss allows the commit after state is saved, such as when called from
		// onActivityResult. The cost is that this change can be lost if state is restored.
		fm.beginTransaction().replace(R.id.content_with_title_layout, fragment)
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
				.commitAllowingStateLoss();
	}
	
	public void back2home() {
		// Uses the base class's fm field rather than getSupportFragmentManager, then clears the
		// stack the same way as tabFragmentChange.
		int count = fm.getBackStackEntryCount();
		for (int i = 0; i < count; i++) {
			fm.popBackStack();
		}
		fm.beginTransaction().replace(R.id.content_with_title_layout, new AMHomeFragment())
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
				.commitAllowingStateLoss();
	}

}
