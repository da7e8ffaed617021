/*
 * Detects the soft keyboard from the layout's own height changes: a shrink larger than the
 * threshold reports KEYBOARD_STATE_SHOW and a growth larger than it reports KEYBOARD_STATE_HIDE.
 * Changes within the threshold are ignored.
 */
package com.melrario.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 根据自身高度变化判断软键盘弹出(-3)或收起(-2)的布局。
 * 可以用setTag(String)给出一个像素高度，高度变化不超过它时不算键盘变化(例如底部栏的显示隐藏)。
 */
public class KeyboardLayout extends RelativeLayout {

	public static final int KEYBOARD_STATE_SHOW = -3;
	public static final int KEYBOARD_STATE_HIDE = -2;

	/** 键盘状态改变的回调 */
	public interface onKybdsChangeListener {
		public void onKeyBoardStateChange(int state);
	}

	private onKybdsChangeListener listener;

	public KeyboardLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnkbdStateListener(onKybdsChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// oldh is 0 on the first layout, so the first sizing is never reported as a keyboard
		// change.
		if (listener == null || oldh == 0) {
			return;
		}
		// The tag must be a decimal string, or parseInt throws. With tag "100", a 150 px shrink
		// reports show, while an 80 px shrink reports nothing.
		int ignoredChange = getTag() instanceof String ? Integer.parseInt((String) getTag()) : 0;
		if (oldh - h > ignoredChange) {
			listener.onKeyBoardStateChange(KEYBOARD_STATE_SHOW);
		} else if (h - oldh > ignoredChange) {
			listener.onKeyBoardStateChange(KEYBOARD_STATE_HIDE);
		}
	}
}
