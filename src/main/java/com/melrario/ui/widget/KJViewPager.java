/*
 * Lays its children side by side, each sized exactly to the container, and scrolls the container
 * itself by one child width per screen. It takes over touches once a horizontal move passes the
 * touch slop, and moves then drag the content. On release, a fling faster than SNAP_VELOCITY goes
 * one screen over, and a slower release snaps to the nearest screen. snapToScreen starts a
 * Scroller animation that computeScroll steps through, and it reports a changed screen when the
 * animation starts.
 */
package com.melrario.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 横向分屏滑动的布局：子控件一屏一个横向排列，松手后停在某一屏，换屏时回调OnViewChange
 */
public class KJViewPager extends ViewGroup {

	/** 换屏回调，参数是新的屏序号 */
	public interface OnViewChangeListener {
		public void OnViewChange(int view);
	}

	/**
	 * In pixels per second, matching the velocity computed over 1000 ms on release.
	 */
	private static final int SNAP_VELOCITY = 600;

	private Scroller scroller;
	private VelocityTracker velocityTracker;
	/**
	 * Index of the screen last snapped to; onLayout scrolls back to it when no animation is
	 * running.
	 */
	private int currentScreen = 0;
	private float lastMotionX;
	private boolean dragging = false;
	private int touchSlop;
	private OnViewChangeListener onViewChangeListener;

	public KJViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnViewChangeListener(OnViewChangeListener listener) {
		onViewChangeListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Every child is measured to exactly the container's size, whatever its own layout params
		// say.
		int childWidthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidthSpec, childHeightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				// GONE children are skipped and take no horizontal slot.
				child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
				left += child.getMeasuredWidth();
			}
		}
		if (scroller.isFinished()) {
			// Restores the scroll for the current screen after a relayout; for example, screen 2
			// at width 480 scrolls to x 960. This is skipped during an animation so the animation
			// is not cut off.
			scrollTo(currentScreen * getWidth(), 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastMotionX = ev.getX();
			// A touch that lands during an unfinished snap is taken at once, so the user can catch
			// the moving page.
			dragging = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			// Only horizontal distance counts, so vertical moves stay with the children.
			if (Math.abs(ev.getX() - lastMotionX) > touchSlop) {
				dragging = true;
				lastMotionX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			lastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// Moving the finger right gives a negative delta, which scrolls toward the screen on
			// the left.
			scrollBy((int) (lastMotionX - x), 0);
			lastMotionX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) velocityTracker.getXVelocity();
			// A positive velocity is a rightward fling, which goes back one screen. The
			// currentScreen bounds keep the target among the children.
			if (velocityX > SNAP_VELOCITY && currentScreen > 0) {
				snapToScreen(currentScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY && currentScreen < getChildCount() - 1) {
				snapToScreen(currentScreen + 1);
			} else if (getWidth() > 0) {
				// Adding half a width rounds to the nearest screen. For example, width 480 and
				// scroll 700 give (700 + 240) / 480 = 1.
				snapToScreen((getScrollX() + getWidth() / 2) / getWidth());
			}
			// The tracker is recycled after each gesture and obtained again on the next event.
			velocityTracker.recycle();
			velocityTracker = null;
			dragging = false;
			break;
		}
		// Always consumes the event, so the rest of the gesture arrives here.
		return true;
	}

	/** 滑到第whichScreen屏 */
	private void snapToScreen(int whichScreen) {
		// Clamped, so an index past either end snaps to the first or last child.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int delta = whichScreen * getWidth() - getScrollX();
		// The duration in ms is twice the distance in pixels; for example, 240 px takes 480 ms.
		scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
		// The listener fires as soon as the target changes, before the animation ends.
		if (whichScreen != currentScreen) {
			currentScreen = whichScreen;
			if (onViewChangeListener != null) {
				onViewChangeListener.OnViewChange(currentScreen);
			}
		}
		// invalidate causes a redraw, which calls computeScroll to advance the animation.
		invalidate();
	}

	@Override
	public void computeScroll() {
		// Returns true while the animation runs. Each step scrolls and requests another draw until
		// the animation ends.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}
}
