/*
 * A ViewPager that calls an optional transformer for every non-decor page on each scroll step.
 * Each page gets its distance from the scroll position, measured in page widths. Children are
 * drawn in order of their left edge, or the reverse, so overlapping transformed pages stack
 * predictably. setPageTransformer turns custom drawing order on or off, and only while it is on
 * does the framework ask getChildDrawingOrder.
 */
package com.melrario.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 支持翻页动画(PageTransformer)的ViewPager
 */
public class ViewPagerEx extends ViewPager {

	/** 翻页监听 */
	public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
	}

	/** 页面滚动时对每个可见页面做变换，position为页面相对当前显示位置的页数(-1左 0中 1右) */
	public interface PageTransformer {
		void transformPage(View page, float position);
	}

	private PageTransformer pageTransformer;
	private boolean reverseDrawingOrder;
	private final List<View> drawingOrderedChildren = new ArrayList<View>();

	/**
	 * Ascending left edges draw the leftmost page first and the rightmost on top.
	 * reverseDrawingOrder flips this, so the leftmost page is drawn last and ends up on top.
	 */
	private final Comparator<View> positionComparator = new Comparator<View>() {
		@Override
		public int compare(View lhs, View rhs) {
			int diff = lhs.getLeft() - rhs.getLeft();
			return reverseDrawingOrder ? -diff : diff;
		}
	};

	public ViewPagerEx(Context context) {
		super(context);
	}

	public ViewPagerEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param reverseDrawingOrder true时靠前的页面画在上面
	 */
	public void setPageTransformer(boolean reverseDrawingOrder, PageTransformer transformer) {
		this.pageTransformer = transformer;
		this.reverseDrawingOrder = reverseDrawingOrder;
		setChildrenDrawingOrderEnabled(transformer != null);
	}

	@Override
	protected void onPageScrolled(int position, float offset, int offsetPixels) {
		super.onPageScrolled(position, offset, offsetPixels);
		if (pageTransformer == null) {
			return;
		}
		int pageWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		// Before the first layout the width is 0, and dividing by it would give infinite
		// positions.
		if (pageWidth <= 0) {
			return;
		}
		int scrollX = getScrollX();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Decor views are not pages, so they stay untransformed.
			if (((LayoutParams) child.getLayoutParams()).isDecor) {
				continue;
			}
			// With no padding, width 1000 and scrollX 2500 (halfway between pages), the child at
			// left 2000 gets -0.5 and the child at 3000 gets 0.5.
			float pagePosition = (child.getLeft() - getPaddingLeft() - scrollX) / (float) pageWidth;
			pageTransformer.transformPage(child, pagePosition);
		}
	}

	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		// The list is rebuilt and sorted again for every i. Keeping it in a field only avoids
		// allocating a new list on each call.
		drawingOrderedChildren.clear();
		for (int j = 0; j < childCount; j++) {
			drawingOrderedChildren.add(getChildAt(j));
		}
		Collections.sort(drawingOrderedChildren, positionComparator);
		return indexOfChild(drawingOrderedChildren.get(i));
	}
}
