/*
 * A slider page made of one ImageView that fills its parent. The image, the scale type and the
 * click handling come from BaseSliderView.bindEventAndShow.
 */
package com.melrario.amapp.ui.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melrario.ui.widget.BaseSliderView;

/**
 * 首页广告轮播的一页：铺满的一张图片
 */
public class AdvSliderView extends BaseSliderView {

	public AdvSliderView(Context context) {
		super(context);
	}

	@Override
	public View getView() {
		// A new view is built on every call, so each getView result is separate.
		ImageView imgv = new ImageView(mContext);
		imgv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		bindEventAndShow(imgv, imgv);
		return imgv;
	}
}
