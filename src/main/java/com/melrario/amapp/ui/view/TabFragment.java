/*
 * Hosts the bottom navigation bar and swaps the content shown in the activity's
 * content_with_title_layout container when a tab's radio button is checked. xUtils injection binds
 * tabRadioGroup and routes check changes to onCheckedChanged, which picks the fragment and hands
 * it to tabFragmentChange. The home and search fragments are single instances kept for this
 * fragment's lifetime, while the personal and more tabs get a new fragment on each selection.
 * parentActivity must be set before the first check change, because every branch and the
 * transaction code go through it.
 */
package com.melrario.amapp.ui.view;

import static com.melrario.common.AMConstant.AM_INTENT_LOGINED;
import static com.melrario.common.AMConstant.AM_INTENT_PERSONAL;
import static com.melrario.common.AMConstant.AM_ISLOGINED_PREF_KEY;
import static com.melrario.common.AMConstant.AM_SETTING_FILE;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.melrario.amapp.R;
import com.melrario.amapp.ui.activity.AMLoginActivity;
import com.melrario.amapp.ui.activity.AMSearchHotWordsActivity;
import com.melrario.amapp.ui.fragment.AMHomeFragment;
import com.melrario.amapp.ui.fragment.AMMoreFragment;
import com.melrario.amapp.ui.fragment.AMPersonalFragment;
import com.melrario.amapp.ui.fragment.AMSearchHotWordsFragment;
import com.melrario.utils.PreferenceHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnRadioGroupCheckedChange;

public class TabFragment extends Fragment{
	
	@ViewInject(R.id.bottom_tab_radio_gp)
	private RadioGroup tabRadioGroup;
	
	/**
	 * Created once per TabFragment, so the identity check in tabFragmentChange can tell that home
	 * is already showing.
	 */
	private AMHomeFragment homefgmt = new AMHomeFragment();
	private AMSearchHotWordsFragment searchwdfgmt = new AMSearchHotWordsFragment();
	
	/**
	 * Passed to the parent activity's startActivityForResult, so the login result arrives at the
	 * activity, not at this fragment.
	 */
	final int LOGIN_REQUESTCODE = 32;
	final int SEARCH_HOT_WORDS = 33;
	
	private FragmentActivity parentActivity;
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.bottom_navgation_tab, container, false);
		// Must run before the radio button access below, which would otherwise find tabRadioGroup
		// null.
		ViewUtils.inject(this, view);
		// Cached here, before the initial check, because that check fires onCheckedChanged, which
		// uses parentActivity right away.
		if(parentActivity == null){
			parentActivity = getActivity();
		}
		
		((RadioButton)tabRadioGroup.getChildAt(0)).setChecked(true);
		
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(parentActivity == null){
			parentActivity = getActivity();
		}
	}
	
	@OnRadioGroupCheckedChange(R.id.bottom_tab_radio_gp)
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch(checkedId){
		case R.id.home_rb:
			tabFragmentChange(homefgmt,0);
			
			break;
		case R.id.search_rb:
			@SuppressWarnings("unused")
			Intent searchIntent = new Intent(parentActivity,AMSearchHotWordsActivity.class);
			
			tabFragmentChange(searchwdfgmt,1);
			
			break;
		case R.id.personal:
			
			// Reads the login flag from the AM_SETTING_FILE preferences; when it is false, the
			// content stays as it was and only the login screen opens.
			boolean islogin = PreferenceHelper.readBoolean(parentActivity, AM_SETTING_FILE, AM_ISLOGINED_PREF_KEY);
			if(islogin){
				AMPersonalFragment fgmt = new AMPersonalFragment();
				// A fresh fragment is registered through the static setter on each selection, so
				// the personal tab is always replaced and never matches the old fragment.
				AMPersonalFragment.setPersonfgmt(fgmt);
				tabFragmentChange(fgmt,2);
			}else{
				// not logged in yet: go to the login page first
				Intent intent = new Intent(parentActivity, AMLoginActivity.class);
				// Marks the login request with AM_INTENT_PERSONAL (513) under the
				// AM_INTENT_LOGINED key.
				intent.putExtra(AM_INTENT_LOGINED, AM_INTENT_PERSONAL);
				parentActivity.startActivityForResult(intent, LOGIN_REQUESTCODE);
			}
			
			break;
		case R.id.more:
			tabFragmentChange(new AMMoreFragment(),3);
			
			break;
			default:
				break;
		}
	}
	
	protected void tabFragmentChange(Fragment fragment, int index)
	{
		FragmentManager fm = parentActivity.getSupportFragmentManager();
		// popBackStack only queues a pop, so the count stays the same during the loop and one pop
		// is queued per existing entry.
		for (int i = 0; i < fm.getBackStackEntryCount(); ++i)
			fm.popBackStack();

		Fragment oldfgmt = fm.findFragmentById(R.id.content_with_title_layout);
		// Reselecting the tab of the reused home or search instance ends here without a new
		// transaction.
		if(oldfgmt == fragment){
			return;
		}
		
		// leaving the home tab removes the home fragment; returning home removes any other old fragment
		if(index >0 ){
			// commitAllowingStateLoss lets this commit go through even after the activity has
			// saved its state, and in that case the change may be lost on restore.
			fm.beginTransaction().remove(homefgmt).commitAllowingStateLoss();
		}else{
			if(oldfgmt != null ){
				if(!(oldfgmt instanceof AMHomeFragment)){
					fm.beginTransaction().remove(oldfgmt).commitAllowingStateLoss();
				}
			}
		}

		fm.beginTransaction().replace(R.id.content_with_title_layout,fragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commitAllowingStateLoss();

	}
	
	
	/**
	 * Java's % keeps the sign, so index must be non-negative; with 4 buttons, index 5 checks
	 * button 1.
	 */
	public void changeTab(int index){
		int count = tabRadioGroup.getChildCount();
		((RadioButton)tabRadioGroup.getChildAt(index%count)).setChecked(true);
	}
}
