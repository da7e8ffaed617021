/*
 * Interpolates an Integer linearly between start and end, truncating toward zero.
 */
package com.melrario.ui.widget.anime;

import android.animation.TypeEvaluator;

/**
 * 整数插值：start + fraction * (end - start)
 */
public class IntEvaluator implements TypeEvaluator<Integer> {

	@Override
	public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
		int start = startValue;
		// Fraction 0.5 from 0 to 5 gives 2.5, which is cast to 2.
		return (int) (start + fraction * (endValue - start));
	}
}
