/*
 * Shows a full-screen splash image and plays an alpha animation over it, then opens the next
 * screen when the animation ends. The next screen is the guide if the not-first-visit flag in
 * preferences reads false, and the main screen otherwise. The splash registers with
 * ExtActivityManager on creation and asks it to finish this activity in onDestroy.
 */
package com.melrario.amapp.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.melrario.amapp.R;
import com.melrario.common.AMConstant;
import com.melrario.ui.ExtActivityManager;
import com.melrario.utils.PreferenceHelper;
import com.melrario.utils.RandomUtils;

public class LogoActivity extends Activity {

	private ImageView mImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called before setContentView in setRootView, since window features must be requested
		// before content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		ExtActivityManager.create().addActivity(this);
		setRootView();
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.alpha);
		animation.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Runs once when the fade ends; finish removes the splash so Back from the next
				// screen does not return to it.
				redirectTo();
				finish();
			}
		});
		// The animation is attached to the image view itself, so it plays when the view is first
		// drawn.
		mImageView.setAnimation(animation);
		RandomUtils.randomNoRepeatLongArray(4, 9999,1l);
	}

	public void setRootView() {
		mImageView = new ImageView(this);
		// FIT_XY stretches the image view to the whole screen.
		mImageView.setScaleType(ScaleType.FIT_XY);
		setContentView(mImageView);
		mImageView.setBackgroundResource(R.drawable.welcome);
	}

	protected void redirectTo() {
		if(firstsInstall()){
			startActivity(new Intent(this, AMGuideActivity.class));
		}else{
			startActivity(new Intent(this, AMHMainActivity.class));
		}
	}
	
	protected boolean firstsInstall(){
		boolean visited = PreferenceHelper.readBoolean(this,
				AMConstant.AM_SETTING_FILE, AMConstant.AM_NOT_FIRST_VISIT);
		// Returns true, sending the user to the guide, whenever the stored flag reads false.
		return !visited;
	}

	protected void checkVersion() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops this instance from the manager's tracked activities, matching addActivity in
		// onCreate.
		ExtActivityManager.create().finishActivity(this);
	}

}
