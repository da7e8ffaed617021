/*
 * Menu screen inside AMHMainActivity. One row opens AMAboutUsActivity, one opens AMGuideActivity,
 * one loads a plugin APK from external storage, and one asks the server whether a newer version
 * exists, then downloads and installs it. The update check is a chain of asynchronous HttpUtils
 * calls: a GET to the version URL, a JSON parse into VersionInfoJson, then a download into the
 * public Downloads directory. The host's progress dialog stays up for the whole chain and is
 * dismissed on every exit path. Both APK paths pass through isSignedLikeThisApp before anything is
 * loaded or installed.
 */
package com.melrario.amapp.ui.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.melrario.amapp.R;
import com.melrario.amapp.entity.VersionInfoJson;
import com.melrario.amapp.ui.activity.AMAboutUsActivity;
import com.melrario.amapp.ui.activity.AMGuideActivity;
import com.melrario.amapp.ui.activity.AMHMainActivity;
import com.melrario.common.AMConstant;
import com.melrario.ui.MsgDialogTip;
import com.melrario.utils.SystemTool;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ryg.dynamicload.internal.DLPluginManager;
import com.ryg.utils.DLUtils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class AMMoreFragment extends Fragment  implements View.OnTouchListener{

	@ViewInject(R.id.push_notify_lnlayout) private RelativeLayout pushnotifylayout;
	@ViewInject(R.id.suggestions_lnlayout) private RelativeLayout suggestionslayout;
	@ViewInject(R.id.check4updates_lnlayout) private RelativeLayout check4updateslayout;
	@ViewInject(R.id.score_lnlayout) private RelativeLayout scorelnlayout;
	@ViewInject(R.id.aboutus_lnlayout) private RelativeLayout aboutuslayout;
	
	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Cast from getActivity in onActivityCreated. The click handler needs AMHMainActivity's
	 * showProgressDialog and dismissDialog, so the host must be that activity.
	 */
	private AMHMainActivity parentActivity;
	/**
	 * Shared by the version check and the download that follows it; onCreate limits its request
	 * pool to three threads.
	 */
	HttpUtils httputil = new HttpUtils();
	
	@OnClick(value={R.id.suggestions_lnlayout,R.id.check4updates_lnlayout,R.id.aboutus_lnlayout,
			R.id.score_lnlayout,
			R.id.push_notify_lnlayout})
	public void loginOnClick (View v){
		Intent intent;
		switch(v.getId()){
		case R.id.suggestions_lnlayout:
			{
				// The APK at this fixed path is passed to DLPluginManager only when its signatures
				// match this app's; a missing or unsigned file loads nothing.
				DLUtils.getPackageInfo(parentActivity, "/mnt/sdcard/Download/gxs.apk");
				if(isSignedLikeThisApp(new File("/mnt/sdcard/Download/gxs.apk"))){
					DLPluginManager.getInstance(parentActivity).loadApk("/mnt/sdcard/Download/gxs.apk");
				}
				return;
			}
		case R.id.check4updates_lnlayout:
			{
				// Declared final so the nested callbacks can delete and reuse the same target.
				// Because the name is fixed, each check replaces the previous download.
				final File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "zhuyiw.apk");
				// Shown before the request. Every branch below dismisses it: request failure, a
				// parse error, a result that is not newer, and the download's success or failure.
				final Dialog pdialog = parentActivity.showProgressDialog();
				int versioncode = SystemTool.getAppVersionCode(parentActivity);
				// The URL carries the installed version code and the constant 1, so the server's
				// reply decides whether an update exists; nothing is compared locally.
				String updateurl = String.format(AMConstant.AM_CHK_VESRION, versioncode, 1);
				httputil.send(HttpRequest.HttpMethod.GET, updateurl, new RequestCallBack<String>(){
					// A new mapper is created for each check, together with its callback.
					ObjectMapper objectmapper = new ObjectMapper();
					@Override
					public void onFailure(HttpException excep, String msg) {
						parentActivity.dismissDialog(pdialog);
					}

					@Override
					public void onSuccess(ResponseInfo<String> resp) {
						String jsonstr = resp.result;
						// Gives the variable a value before the try; readValue replaces it.
						VersionInfoJson jsonobj = new VersionInfoJson();
						try {
							 jsonobj = objectmapper.readValue(jsonstr, VersionInfoJson.class);
							 // Any result above zero starts the download. Zero or a negative
							 // result, e.g. 0, goes to the else branch and shows the server's
							 // message instead.
							 if(jsonobj.getResult()>0){
									// a newer version exists: replace any old download and fetch it
									if(file.exists()) file.delete();
									httputil.download(HttpRequest.HttpMethod.GET, AMConstant.AM_DOWN_URL, file.getPath(), null, true,
											true, new RequestCallBack<File>(){
												@Override
												public void onSuccess(ResponseInfo<File> resp) {
													File downloadedFile = resp.result;
													// If the result is not a regular file, nothing is
													// installed but the dialog is still closed below. If
													// the signatures do not match, the file is deleted
													// so it does not stay in Downloads.
													if(downloadedFile.isFile()){
														if(isSignedLikeThisApp(downloadedFile)){
															SystemTool.installApk(parentActivity, downloadedFile);
														}else{
															downloadedFile.delete();
														}
													}
													parentActivity.dismissDialog(pdialog);
												}
												
												@Override
												public void onLoading(long total, long current,
														boolean isUploading) {
													super.onLoading(total, current, isUploading);
												}

												@Override
												public void onFailure(HttpException ex,
														String msg) {
													ex.printStackTrace();

													MsgDialogTip.showShort(parentActivity, msg);

													parentActivity.dismissDialog(pdialog);
													// Deletes any partial file so the next check starts
													// with an empty target.
													if(file.exists()) file.delete();
												}

											});
								}else{
									MsgDialogTip.showShort(parentActivity, jsonobj.getMessage());
									parentActivity.dismissDialog(pdialog);
								}
							
						} catch (JsonParseException e) {
							// All three parse failures show the same message and close the dialog.
							// JsonParseException and JsonMappingException must be caught before
							// IOException because both are subclasses of it.
							e.printStackTrace();
							MsgDialogTip.showShort(parentActivity, "未知错误，请稍后再试!");
							parentActivity.dismissDialog(pdialog);
						} catch (JsonMappingException e) {
							e.printStackTrace();
							MsgDialogTip.showShort(parentActivity, "未知错误，请稍后再试!");
							parentActivity.dismissDialog(pdialog);
						} catch (IOException e) {
							e.printStackTrace();
							MsgDialogTip.showShort(parentActivity, "未知错误，请稍后再试!");
							parentActivity.dismissDialog(pdialog);
						}
					}
					
				});
				return;
				
			}
		case R.id.aboutus_lnlayout:
			{
				intent = new Intent(parentActivity, AMAboutUsActivity.class);
				parentActivity.startActivity(intent);;
				return;
				
			}
		case R.id.score_lnlayout:
			{
				// This row is bound to the handler but does nothing.
				return;
			}
		case R.id.push_notify_lnlayout:
			{
				intent = new Intent(parentActivity, AMGuideActivity.class);
				intent.putExtra("from_more", true);
				// Launched through the fragment, unlike the about row, which launches through
				// parentActivity.
				this.startActivity(intent);
				return;
				
			}
		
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
		
		// Limits this HttpUtils to three concurrent requests.
		httputil.configRequestThreadPoolSize(3);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.am_more_layout, container, false);
		ViewUtils.inject(this, view);
		// Set only on the root view. Clickable rows take their own touches first, so this listener
		// sees only touches on empty areas.
		view.setOnTouchListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		parentActivity = (AMHMainActivity)this.getActivity();
		
	}

	/**
	 * Reads the archive's signatures without installing it and compares them in order and in full
	 * with the installed app's own. It returns false for a file that cannot be parsed, an archive
	 * with no signatures, or a failed lookup of this app.
	 */
	private boolean isSignedLikeThisApp(File apk) {
		PackageManager pm = parentActivity.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo own = pm.getPackageInfo(parentActivity.getPackageName(), PackageManager.GET_SIGNATURES);
			return own.signatures != null && Arrays.equals(own.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// consume all touches so they don't reach the views beneath this fragment
		return true;
	}

}
