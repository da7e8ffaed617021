/*
 * Draws adapter items in rows with the current item centred between two lines, and moves them by
 * drags, flings and a final snap. All movement goes through doScroll, which adds pixels to
 * scrollOffset and steps currentItem once for each row height crossed. onTouchEvent feeds it drag
 * deltas, and computeScroll feeds it Scroller progress. A slow release snaps the leftover offset
 * back to 0, and a fling that stops off a row is followed by the same snap.
 */
package com.melrario.ui.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚轮选择控件：上下拖动或快速滑动改变当前项，中间一项用当前色显示
 */
public class WheelView extends View {

	/** 非当前项的文字颜色 */
	private static final int ITEM_COLOR = 0xFF888888;
	/** 回到整项位置的动画时长 */
	private static final int JUSTIFY_DURATION = 300;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private int visibleItems = 5;
	private boolean cyclic = false;
	private String label;
	private int currentColor = Color.BLACK;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private TextPaint itemPaint;
	private Paint linePaint;
	/**
	 * Row height in px, 2.2 times the text size; measuring, scrolling and drawing all use it.
	 */
	private int itemHeight;
	/** 内容相对当前项的竖直偏移，正值表示向下拖 */
	private float scrollOffset = 0;

	private Scroller scroller;
	/**
	 * Scroller Y already passed to doScroll, so each computeScroll applies only the new part.
	 */
	private int lastScrollerY;
	/**
	 * True while the Scroller runs a snap rather than a fling, so the end of a snap does not start
	 * another one.
	 */
	private boolean justifying = false;
	private VelocityTracker velocityTracker;
	private float lastTouchY;
	private int minFlingVelocity;

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				context.getResources().getDisplayMetrics());
		itemPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		itemPaint.setTextSize(textSize);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		linePaint = new Paint();
		// For example, 36 px text gives 79 px rows.
		itemHeight = (int) (textSize * 2.2f);
		scroller = new Scroller(context);
		minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// adapter must not be null. The current item is clamped into the new range, or set to 0
		// for an empty adapter, without notifying listeners.
		int count = adapter.getItemsCount();
		if (currentItem >= count) {
			currentItem = Math.max(count - 1, 0);
		}
		scrollOffset = 0;
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public void setCyclic(boolean isCyclic) {
		cyclic = isCyclic;
		invalidate();
	}

	public void setLabel(String newLabel) {
		label = newLabel;
		invalidate();
	}

	/** 当前项的文字及分隔线颜色 */
	public void setCurrentColorvalue(int color) {
		currentColor = color;
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (cyclic) {
			// Wraps any index: with 10 items, -1 becomes 9 and 23 becomes 3.
			index = (index % count + count) % count;
		} else if (index < 0 || index >= count) {
			return;
		}
		// Stops any fling or snap, so it cannot move the wheel off the new item.
		scroller.forceFinished(true);
		scrollOffset = 0;
		changeCurrent(index);
		invalidate();
	}

	private void changeCurrent(int index) {
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, index);
		}
	}

	/** 内容移动dy像素，每越过半项就换一次当前项 */
	private void doScroll(float dy) {
		int count = adapter.getItemsCount();
		scrollOffset += dy;
		// With 80 px rows, an offset of 30 plus dy 20 makes 50, which rounds to 1 step. The
		// previous item becomes current and the offset becomes 50 - 80 = -30.
		int steps = Math.round(scrollOffset / itemHeight);
		if (steps != 0) {
			int target = currentItem - steps;
			if (cyclic) {
				target = (target % count + count) % count;
			} else {
				target = Math.min(Math.max(target, 0), count - 1);
				// At an end, steps is recomputed from the clamped target, so only rows actually
				// moved are taken off the offset. For example, at item 0 with offset 50, steps
				// becomes 0.
				steps = currentItem - target;
			}
			scrollOffset -= steps * itemHeight;
			changeCurrent(target);
		}
		// A non-cyclic wheel cannot be pulled past its first or last item, so any offset toward
		// the missing side is dropped.
		if (!cyclic && ((currentItem == 0 && scrollOffset > 0)
				|| (currentItem == count - 1 && scrollOffset < 0))) {
			scrollOffset = 0;
		}
		invalidate();
	}

	/** 滚回整项位置 */
	private void justify() {
		lastScrollerY = 0;
		justifying = true;
		// Scrolls by minus the offset: an offset of -30 becomes a 30 px move over 300 ms that ends
		// at 0.
		scroller.startScroll(0, 0, 0, Math.round(-scrollOffset), JUSTIFY_DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		// A Scroller that has finished was already handled on its last step, when isFinished
		// became true.
		if (!scroller.computeScrollOffset()) {
			return;
		}
		int y = scroller.getCurrY();
		doScroll(y - lastScrollerY);
		lastScrollerY = y;
		if (scroller.isFinished()) {
			// A fling that stops off a row gets a snap. A finished snap, or a fling that lands
			// exactly on a row, clears leftover rounding.
			if (!justifying && scrollOffset != 0) {
				justify();
			} else {
				justifying = false;
				scrollOffset = 0;
			}
		}
		// Invalidating keeps computeScroll running every frame until the Scroller ends.
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without items, touches go to View's default handling.
		if (adapter == null || adapter.getItemsCount() == 0) {
			return super.onTouchEvent(event);
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A touch stops a running fling or snap and keeps parent views from taking over the
			// gesture.
			scroller.forceFinished(true);
			justifying = false;
			lastTouchY = event.getY();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Content moves one pixel per pixel of finger travel; downward is positive.
			doScroll(event.getY() - lastTouchY);
			lastTouchY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Velocity is in pixels per second. The tracker is recycled here, and a new one is
			// obtained on the next gesture.
			velocityTracker.computeCurrentVelocity(1000);
			int velocity = (int) velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			if (Math.abs(velocity) > minFlingVelocity) {
				lastScrollerY = 0;
				justifying = false;
				// The fling starts at 0 with wide Y bounds, so friction alone ends it.
				// computeScroll turns its progress into doScroll calls.
				scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				invalidate();
			} else {
				justify();
			}
			break;
		}
		// Consuming every event makes sure the wheel keeps receiving MOVE and UP.
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		if (adapter != null) {
			for (int i = 0; i < adapter.getItemsCount(); i++) {
				// Width fits the widest item text, plus twice the label width, padding, and one
				// row height as margin.
				width = Math.max(width, (int) itemPaint.measureText(adapter.getItem(i)));
			}
		}
		if (label != null) {
			width += (int) itemPaint.measureText(label) * 2;
		}
		width += getPaddingLeft() + getPaddingRight() + itemHeight;
		// Height fits visibleItems rows: 5 rows of 79 px is 395 px plus padding.
		int height = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerY = getHeight() / 2f;
		float centerX = getWidth() / 2f;
		linePaint.setColor(currentColor);
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		Paint.FontMetrics fm = itemPaint.getFontMetrics();
		// Ascent is negative, so this moves the baseline down until the text's visual middle sits
		// on y. For ascent -30 and descent 8 the shift is 11.
		float baselineShift = -(fm.ascent + fm.descent) / 2;
		// One extra row is drawn on each side, so rows sliding in are visible mid-scroll. Five
		// visible items draw rows -3 to 3.
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			// Row i sits i rows from the centre, shifted by the live scroll offset.
			float y = centerY + i * itemHeight + scrollOffset + baselineShift;
			itemPaint.setColor(i == 0 ? currentColor : ITEM_COLOR);
			canvas.drawText(text, centerX, y, itemPaint);
			if (i == 0 && label != null && label.length() > 0) {
				// The label is left-aligned, starting a quarter row right of the current text. The
				// alignment is then restored for the remaining rows.
				itemPaint.setTextAlign(Paint.Align.LEFT);
				canvas.drawText(label, centerX + itemPaint.measureText(text) / 2 + itemHeight / 4f, y, itemPaint);
				itemPaint.setTextAlign(Paint.Align.CENTER);
			}
		}
	}
}
