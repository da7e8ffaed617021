/*
 * A subclass builds the page view in getView and passes its views to bindEventAndShow, which reads
 * the stored fields. The setters only store values, so they take effect only when called before
 * getView.
 */
package com.melrario.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 轮播的一页：保存描述、图片(资源或网址)、缩放方式和点击监听，由子类生成页面View
 */
public abstract class BaseSliderView {

	/** 点击某一页的回调 */
	public interface OnSliderClickListener {
		public void onSliderClick(BaseSliderView slider);
	}

	protected Context mContext;
	private String mDescription;
	/**
	 * 0 means no resource image is set.
	 */
	private int mRes;
	private String mUrl;
	private ImageView.ScaleType mScaleType = ImageView.ScaleType.CENTER_CROP;
	private OnSliderClickListener mOnSliderClickListener;

	protected BaseSliderView(Context context) {
		mContext = context;
	}

	public void description(String description) {
		mDescription = description;
	}

	public String getDescription() {
		return mDescription;
	}

	/** 用本地图片资源 */
	public void image(int res) {
		// Clearing mUrl lets the resource show, because bindEventAndShow checks a non-null url
		// first.
		mRes = res;
		mUrl = null;
	}

	/** 用网络图片 */
	public void image(String url) {
		mUrl = url;
		mRes = 0;
	}

	public void setImgScaleType(ImageView.ScaleType scaleType) {
		mScaleType = scaleType;
	}

	public void setOnSliderClickListener(OnSliderClickListener listener) {
		mOnSliderClickListener = listener;
	}

	/** 生成这一页的View */
	public abstract View getView();

	/** 给页面设置点击监听，并在target上显示图片 */
	protected void bindEventAndShow(View v, ImageView target) {
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mOnSliderClickListener != null) {
					// Passes this page object, so one listener can tell pages apart, for example
					// by getDescription.
					mOnSliderClickListener.onSliderClick(BaseSliderView.this);
				}
			}
		});
		target.setScaleType(mScaleType);
		// A url wins over a resource. With neither set, the target keeps whatever image it already
		// had.
		if (mUrl != null) {
			ImageLoader.getInstance().displayImage(mUrl, target);
		} else if (mRes != 0) {
			target.setImageResource(mRes);
		}
	}
}
