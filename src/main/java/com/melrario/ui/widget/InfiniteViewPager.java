/*
 * A ViewPagerEx that, when given an InfinitePagerAdapter, starts at that adapter's start position
 * and jumps back to it when nextItem passes the last page.
 */
package com.melrario.ui.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;

import com.melrario.ui.widget.adapter.InfinitePagerAdapter;

/**
 * 配合InfinitePagerAdapter循环翻页的ViewPager
 */
public class InfiniteViewPager extends ViewPagerEx {

	public InfiniteViewPager(Context context) {
		super(context);
	}

	public InfiniteViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 设置适配器后停在中间，两个方向都能翻 */
	@Override
	public void setAdapter(PagerAdapter adapter) {
		super.setAdapter(adapter);
		// Any other adapter keeps the default first page.
		if (adapter instanceof InfinitePagerAdapter) {
			setCurrentItem(((InfinitePagerAdapter) adapter).getStartPosition(), false);
		}
	}

	/** 翻到下一页，到了末尾就不带动画地回到中间的同一页 */
	public void nextItem() {
		PagerAdapter adapter = getAdapter();
		if (adapter == null || adapter.getCount() == 0) {
			return;
		}
		int next = getCurrentItem() + 1;
		if (next < adapter.getCount()) {
			setCurrentItem(next, true);
		} else if (adapter instanceof InfinitePagerAdapter) {
			// Jumps without animation, so the wrap-around is not shown as a long scroll.
			setCurrentItem(((InfinitePagerAdapter) adapter).getStartPosition(), false);
		} else {
			// A plain adapter wraps to its first page.
			setCurrentItem(0, false);
		}
	}
}
