// Stand-in for the dynamic-load-apk plug-in library (not served by any registry), written for this project from its callers.
package com.ryg.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class DLUtils {

	/** The archive's package info with its activities, or null when the file cannot be read as an apk. */
	public static PackageInfo getPackageInfo(Context context, String apkFilepath) {
		return context.getPackageManager().getPackageArchiveInfo(apkFilepath, PackageManager.GET_ACTIVITIES);
	}
}
