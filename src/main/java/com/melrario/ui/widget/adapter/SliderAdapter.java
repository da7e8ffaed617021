/*
 * Backs a ViewPager with one page per added BaseSliderView. instantiateItem attaches the slider's
 * view and returns that same view as the page key, destroyItem detaches it, and isViewFromObject
 * compares by identity.
 */
package com.melrario.ui.widget.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.melrario.ui.widget.BaseSliderView;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播页适配器，每页是一个BaseSliderView生成的View
 */
public class SliderAdapter extends PagerAdapter {

	private List<BaseSliderView> mSliders = new ArrayList<BaseSliderView>();

	/** 每页用自己的Context生成View，这里不需要保存context */
	public SliderAdapter(Context context) {
	}

	public <T extends BaseSliderView> void addSlider(T slider) {
		mSliders.add(slider);
		// Tells the pager that the count changed, so the new slider can be shown.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mSliders.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = mSliders.get(position).getView();
		// addView fails if the returned view still has a parent.
		container.addView(v);
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
