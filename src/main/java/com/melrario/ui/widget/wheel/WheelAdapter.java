package com.melrario.ui.widget.wheel;

/**
 * 滚轮数据适配器
 */
public interface WheelAdapter {
	/** 条目数 */
	public int getItemsCount();

	/** 第index个条目的文字 */
	public String getItem(int index);
}
