/*
 * Runs once per app process at start and gives the shared ImageLoader its default configuration
 * before any screen asks it for an image.
 */
package com.melrario.amapp;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Sets up the shared image loader once when the app starts, before any screen displays an
 * image.
 */
public class AMApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// ImageLoader.getInstance() is a process-wide singleton, and
		// BaseSliderView.bindEventAndShow calls displayImage on it, which needs this init first.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
