/*
 * Presents the wrapped adapter's pages LOOPS times in a row and maps each position back by modulo
 * the real count. A pager started at getStartPosition can therefore swipe a long way in either
 * direction.
 */
package com.melrario.ui.widget.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * 把一个PagerAdapter的页面重复很多遍，实现循环翻页；第position页就是原适配器的第position%getRealCount()页
 */
public class InfinitePagerAdapter extends PagerAdapter {

	/** 原页面重复的遍数 */
	private static final int LOOPS = 1000;

	private PagerAdapter adapter;

	public InfinitePagerAdapter(PagerAdapter adapter) {
		this.adapter = adapter;
	}

	public int getRealCount() {
		return adapter.getCount();
	}

	/** 中间那一遍的第一页 */
	public int getStartPosition() {
		// With 4 real pages this is 4 * 500 = 2000, which is real page 0, with about 2000 pages of
		// room on each side.
		return getRealCount() * (LOOPS / 2);
	}

	@Override
	public int getCount() {
		return getRealCount() * LOOPS;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// With 4 real pages, position 2005 creates real page 1. Destroying uses the same mapping.
		return adapter.instantiateItem(container, position % getRealCount());
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		adapter.destroyItem(container, position % getRealCount(), object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return adapter.isViewFromObject(view, object);
	}
}
