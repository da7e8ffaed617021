/*
 * A single shared image-loading listener. It fades a view in over FADE_DURATION ms the first time
 * each image address finishes loading. Later loads of the same address show without animation.
 */
package com.melrario.ui.widget.anime;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 图片加载监听：每个地址的图片第一次显示时淡入
 */
public class DefaultImageViewLoaderListener extends SimpleImageLoadingListener {

	private static final int FADE_DURATION = 500;

	private static DefaultImageViewLoaderListener instance;

	/**
	 * Addresses already faded in. Entries are never removed, and the set is wrapped so each add is
	 * synchronized.
	 */
	private final Set<String> displayedImages = Collections.synchronizedSet(new HashSet<String>());

	/**
	 * Lazily creates the one shared instance; the lock stops two threads from both creating it.
	 */
	public static synchronized ImageLoadingListener getInstance() {
		if (instance == null) {
			instance = new DefaultImageViewLoaderListener();
		}
		return instance;
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// add returns false for an address already seen, so the fade runs once per address. Loads
		// that end without a bitmap or view don't mark the address.
		if (loadedImage != null && view != null && displayedImages.add(imageUri)) {
			FadeInBitmapDisplayer.animate(view, FADE_DURATION);
		}
	}
}
