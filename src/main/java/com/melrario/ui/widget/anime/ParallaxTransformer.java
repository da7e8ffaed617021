/*
 * Shifts each direct child of a page sideways by position times a distance. The distance starts at
 * page width times parallaxCoefficient and is multiplied by distanceCoefficient for each later
 * child. Pages that are not ViewGroups are left alone.
 */
package com.melrario.ui.widget.anime;

import android.view.View;
import android.view.ViewGroup;

import com.melrario.ui.widget.ViewPagerEx;

/**
 * 视差翻页效果：页面里的子控件比页面本身移动得快，越靠后的子控件移动比例乘以一次距离系数
 */
public class ParallaxTransformer implements ViewPagerEx.PageTransformer {

	private final float parallaxCoefficient;
	private final float distanceCoefficient;

	public ParallaxTransformer(float parallaxCoefficient, float distanceCoefficient) {
		this.parallaxCoefficient = parallaxCoefficient;
		this.distanceCoefficient = distanceCoefficient;
	}

	@Override
	public void transformPage(View page, float position) {
		if (!(page instanceof ViewGroup)) {
			return;
		}
		ViewGroup group = (ViewGroup) page;
		float offset = page.getWidth() * parallaxCoefficient;
		for (int i = 0; i < group.getChildCount(); i++) {
			// Width 1000, coefficients 0.5 and 0.8, position -0.5: the children move -250, -200
			// and -160 px.
			group.getChildAt(i).setTranslationX(offset * position);
			offset *= distanceCoefficient;
		}
	}
}
