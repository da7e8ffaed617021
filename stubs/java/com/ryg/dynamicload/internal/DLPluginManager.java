// Stand-in for the dynamic-load-apk plug-in library (not served by any registry), written for this project from its callers.
package com.ryg.dynamicload.internal;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.ryg.utils.DLUtils;

/** Plug-in code cannot be loaded on this host: loadApk reports what the archive says and loads nothing. */
public class DLPluginManager {

	private static final String TAG = "DLPluginManager";
	private static DLPluginManager instance;

	private final Context context;

	private DLPluginManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized DLPluginManager getInstance(Context context) {
		if (instance == null) {
			instance = new DLPluginManager(context);
		}
		return instance;
	}

	public void loadApk(String dexPath) {
		PackageInfo packageInfo = DLUtils.getPackageInfo(context, dexPath);
		if (packageInfo == null) {
			Log.w(TAG, "no package info readable from " + dexPath + "; nothing loaded");
			return;
		}
		Log.i(TAG, "plug-in " + packageInfo.packageName + " " + packageInfo.versionName + " ("
				+ packageInfo.versionCode + "), " + (packageInfo.activities == null ? 0 : packageInfo.activities.length)
				+ " activities, at " + dexPath + "; not loaded: plug-ins cannot run on this host");
	}
}
