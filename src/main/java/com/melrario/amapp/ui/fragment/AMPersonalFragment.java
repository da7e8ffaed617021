/*
 * Shows the signed-in user's name, account, head image and a label chosen by the stored user type,
 * and sends taps on its rows to other screens. Account and name come from the fragment arguments
 * when present, otherwise from the settings preference file; the user type and head image path
 * always come from preferences. The appointment, accompany and advisory rows each replace the
 * shared content container with a new list fragment and push a back-stack entry, while the
 * contacts and password rows start activities. Logging off needs confirmation in a dialog, then
 * writes the login flag and password preferences and asks the host activity to switch to tab 0.
 */
package com.melrario.amapp.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrario.amapp.R;
import com.melrario.amapp.ui.activity.AMChangePwdActivity;
import com.melrario.amapp.ui.activity.AMHMainActivity;
import com.melrario.amapp.ui.activity.AMNormalContactsActivity;
import com.melrario.common.AMConstant;
import com.melrario.ui.widget.anime.DefaultImageViewLoaderListener;
import com.melrario.utils.PreferenceHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

/**
 * This class provide some operation about user's personnal layout.<br>
 * includes:<br>
 * change password,<br>
 * common contacts management,<br>
 * appointment, accompany and advisory lists,<br>
 * logoff.
 * */
public class AMPersonalFragment extends Fragment {

	@ViewInject(R.id.bg_ln_layout)
	private LinearLayout bglnlayout;
	@ViewInject(R.id.logoff_tv)
	private TextView logfftv;
	@ViewInject(R.id.my_appointment_layout)
	private RelativeLayout appointmentLayout;
	@ViewInject(R.id.my_acompany_layout)
	private RelativeLayout acompanylayout;
	@ViewInject(R.id.name_tv)
	private TextView nametv;
	@ViewInject(R.id.account_tv)
	private TextView accounttv;
	@ViewInject(R.id.user_head_imgv)
	private ImageView userheadimgv;
	
	@ViewInject(R.id.appointment_info_tv)
	private TextView appointmentInfoTv;

	/**
	 * Read from preferences in onCreateView; values 1 to 7 pick the appointment label, and any
	 * other value leaves the layout's own text.
	 */
	private int usertype;

	/**
	 * Built in onCreate, which runs before onActivityCreated uses it to load the head image.
	 */
	private DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Set in onCreate and set again in onActivityCreated; the click handlers and the logoff dialog
	 * use it as their Context and host.
	 */
	private FragmentActivity parentActivity;

	/**
	 * Shared instance handed out by getInstance; setPersonfgmt can replace it.
	 */
	private static AMPersonalFragment personfgmt;

	/**
	 * Creates the instance on the first call and returns that same object afterwards; if
	 * setPersonfgmt stores null, the next call creates a new one.
	 */
	public static AMPersonalFragment getInstance() {
		if (personfgmt == null) {
			personfgmt = new AMPersonalFragment();
		}
		return personfgmt;
	}

	@OnClick({ R.id.my_common_person_layout, R.id.my_appointment_layout,
			R.id.my_acompany_layout, R.id.my_advisory_layout,
			R.id.reset_pwd_layout, R.id.logoff_tv })
	public void doClick(View v) {
		// The manager this fragment belongs to, so each replacement list fragment lands in the
		// same container as this fragment.
		FragmentManager fm = getFragmentManager();
		switch (v.getId()) {
		case R.id.my_common_person_layout:/* 我的就诊卡 */
			Intent intent = new Intent();
			intent.setClass(parentActivity, AMNormalContactsActivity.class);
			startActivity(intent);
			break;
		case R.id.my_appointment_layout:/* 我的挂号 */
			AMMyAppointListFragment appointlstfgmt = new AMMyAppointListFragment();
			// addToBackStack(null) lets Back pop the list fragment and bring this one back.
			fm.beginTransaction()
					.replace(R.id.content_with_title_layout, appointlstfgmt)
					.addToBackStack(null).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
					.commit();
			break;
		case R.id.my_acompany_layout:/* 我的陪诊 */
			AMMyAcompanyListFragment acompanylstfgmt = new AMMyAcompanyListFragment();
			fm.beginTransaction()
					.replace(R.id.content_with_title_layout, acompanylstfgmt)
					.addToBackStack(null).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
					.commit();
			break;
		case R.id.my_advisory_layout:/* 我的咨询 */
			AMMyAdvisoryListFragment advisoryfgmt = new AMMyAdvisoryListFragment();
			fm.beginTransaction()
					.replace(R.id.content_with_title_layout, advisoryfgmt)
					.addToBackStack(null).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
					.commit();
			break;
		case R.id.reset_pwd_layout:/* 修改密码 */
			Intent chgpwdintent = new Intent();
			chgpwdintent.setClass(parentActivity, AMChangePwdActivity.class);
			startActivity(chgpwdintent);
			break;
		case R.id.logoff_tv:/* 註銷 */
			confirmLogoff(parentActivity);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// While loading, the default image is shown; an empty URI or a failed load shows the head
		// icon instead. The bitmap is cached in memory and on disk and fades in over 1000 ms.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_image)
				.showImageForEmptyUri(R.drawable.ic_head).showImageOnFail(R.drawable.ic_head)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(1000)).build();
		// The fragment is already attached when onCreate runs, so getActivity returns the host
		// here.
		parentActivity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.am_person_space, container,
				false);
		ViewUtils.inject(this, view);
		/**
		 * get user account and user name
		 */
		Bundle bundle = getArguments();
		String account, fullname;
		// In this branch each value is wrapped in an info template here, and setText wraps it
		// again in the name or account template; the preference branch passes the raw value to
		// setText.
		if (bundle != null) {
			account = getString(R.string.userinfo_account_template,
					bundle.getString(AMConstant.AM_USERINFO_ACCOUNT));
			fullname = getString(R.string.userinfo_name_template,
					bundle.getString(AMConstant.AM_USERINFO_FULLNAME));
		} else {
			/** from shared preferences if didn't pass as argument */
			account = PreferenceHelper.readString(parentActivity,
					AMConstant.AM_SETTING_FILE, AMConstant.AM_USERINFO_ACCOUNT);
			fullname = PreferenceHelper.readString(parentActivity,
					AMConstant.AM_SETTING_FILE, AMConstant.AM_USERINFO_FULLNAME);
		}
		// This value is read from preferences in both branches, even when the arguments supply the
		// name and account.
		usertype = PreferenceHelper.readInt(parentActivity,
				AMConstant.AM_SETTING_FILE, AMConstant.AM_USERINFO_TYPE);
		nametv.setText(getString(R.string.user_name_template, fullname));
		accounttv.setText(getString(R.string.account_template, account));
		
		// Types 1, 2 and 7 share one label and types 3 to 6 share the other, so, for example, 4
		// selects the second label.
		switch (usertype) {
		case 1:
		case 2:
			appointmentInfoTv.setText("预约挂号信息");
			break;
		case 3:
		case 4:
		case 5:
		case 6:
			appointmentInfoTv.setText("我的挂号");
			break;
			
		case 7:
			appointmentInfoTv.setText("预约挂号信息");
			break;
			
		}
		if(usertype != 2) {
		}

		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Refreshes the host reference before it is used to read the head URL.
		parentActivity = getActivity();
		String headurl = PreferenceHelper.readString(parentActivity,
				AMConstant.AM_SETTING_FILE, AMConstant.AM_USERINFO_HEAD_URL);
		// A null or empty head URL skips loading, so the view keeps the image set in the layout.
		if (!TextUtils.isEmpty(headurl)) {
			// The full address is the fixed head path followed by the stored value.
			ImageLoader.getInstance().displayImage(AMConstant.AM_USER_HEAD_PATH + headurl, userheadimgv, options,
					DefaultImageViewLoaderListener.getInstance());
		}
	}

	/**
	 * confirm dialog to logoff
	 * */
	public void confirmLogoff(Context context) {
		// setCancelable(false) keeps Back and outside taps from closing the dialog, so the user
		// must pick a button.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("确定退出吗?");
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The cast needs the host to be AMHMainActivity; any other host throws
						// ClassCastException.
						AMHMainActivity mainActivity = (AMHMainActivity) parentActivity;
						// Writes false to the logged-in flag and, below, an empty string in place
						// of the password.
						PreferenceHelper.write(parentActivity,
								AMConstant.AM_SETTING_FILE, AMConstant.AM_ISLOGINED_PREF_KEY,
								false);
						/* clear password in share preferences */
						PreferenceHelper.write(parentActivity,
								AMConstant.AM_SETTING_FILE, AMConstant.AM_USERINFO_PASSWORD,
								"");
						// Switches the main activity to its first bottom tab once the preferences
						// are written.
						mainActivity.changeBottomTab(0);
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create();
		builder.show();
	}

	/**
	 * Replaces the instance that getInstance returns.
	 */
	public static void setPersonfgmt(AMPersonalFragment personfragment) {
		personfgmt = personfragment;
	}

}
