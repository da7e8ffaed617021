/*
 * Shows a menu whose rows each open AMHospitalListActivity with a different integer "type" extra,
 * and whose back control pops the host's fragment back stack. The bottom tab fragment is hidden
 * each time this fragment resumes and shown again when it detaches, so the tab bar comes back once
 * this screen is left. The host reference used by the click handler is captured in
 * onActivityCreated, so that call must come before any click.
 */
package com.melrario.amapp.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.melrario.amapp.R;
import com.melrario.amapp.ui.activity.AMHospitalListActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class AMMedicalAgencyFragment extends Fragment{

	/**
	 * These fields are filled by ViewUtils.inject in onCreateView and are null before it runs.
	 */
	@ViewInject(R.id.medical_inst_layout) private RelativeLayout medicalinstlayout;
	@ViewInject(R.id.suggestions_lnlayout) private RelativeLayout suggestionslayout;
	@ViewInject(R.id.check4updates_lnlayout) private RelativeLayout check4updateslayout;
	@ViewInject(R.id.score_lnlayout) private RelativeLayout scorelnlayout;
	@ViewInject(R.id.aboutus_lnlayout) private RelativeLayout aboutuslayout;
	
	/**
	 * Built once in onCreate. It sets placeholders for loading, an empty URI and failure, uses
	 * memory and disk caching with EXIF-aware orientation, and draws corners rounded by 20 pixels.
	 */
	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private FragmentActivity parentActivity;
	
	@OnClick(value={R.id.medicalagency_back_tv, R.id.medical_inst_layout, R.id.suggestions_lnlayout,
			        R.id.check4updates_lnlayout,R.id.aboutus_lnlayout,R.id.score_lnlayout})
	public void loginOnClick (View v){

		// One intent is built before the switch and shared by every row case; the back case
		// ignores it.
		FragmentManager fm = parentActivity.getSupportFragmentManager();
		Intent intent = new Intent();
		intent.setClass(parentActivity, AMHospitalListActivity.class);
		// The "type" extra is the only difference between the rows, e.g. medical_inst_layout sends
		// 0 and score_lnlayout sends 4.
		switch(v.getId()){
			case R.id.medicalagency_back_tv:{
				// Back removes the top entry of the activity's support fragment back stack.
				fm.popBackStack();
				break;
			}
			case R.id.medical_inst_layout:{
				intent.putExtra("type", 0);
				this.startActivity(intent);
				break;
			}
			case R.id.suggestions_lnlayout:{
				intent.putExtra("type", 1);
				this.startActivity(intent);
				return;
				
			}
			case R.id.check4updates_lnlayout:
			{
				
				intent.putExtra("type", 2);
				this.startActivity(intent);
				return;
				
			}
			case R.id.aboutus_lnlayout:
			{
				intent.putExtra("type", 3);
				this.startActivity(intent);
				return;
			}
			case R.id.score_lnlayout:
				intent.putExtra("type", 4);
				this.startActivity(intent);
				return;
		}
 
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//UIL配置
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_image) // resource or drawable
		.showImageForEmptyUri(R.drawable.ic_empty) // resource or drawable
		.showImageOnFail(R.drawable.ic_stub) // resource or drawable
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.displayer(new RoundedBitmapDisplayer(20)) // rounded corner bitmap
		.build();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflated with attach false because the fragment manager adds the returned view to
		// container itself; inject then binds the fields and the @OnClick handler to views inside
		// it.
		View view = inflater.inflate(R.layout.am_medical_agency, container, false);
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// loginOnClick uses this for both the intent context and the fragment manager.
		parentActivity = this.getActivity();
		
	}
	
	@SuppressWarnings("deprecation")
	private void showBottom(boolean show){
		FragmentManager fm = this.getFragmentManager();
		Fragment tabfmgt = fm.findFragmentById(R.id.bottom_tab_fragment);
		if(tabfmgt != null){
			if(show){
				if(tabfmgt.isHidden()){
					fm.beginTransaction().show(tabfmgt).commitAllowingStateLoss();
				}
			}else{
				if(tabfmgt.isVisible()){
					fm.beginTransaction().hide(tabfmgt).commitAllowingStateLoss();
				}
			}
 		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Brings back the tab bar that onResume hid.
		this.showBottom(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, not just the first, so returning from AMHospitalListActivity keeps
		// the tab bar hidden.
		this.showBottom(false);
	}

}
