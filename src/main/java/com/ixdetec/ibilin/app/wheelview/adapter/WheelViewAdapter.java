package com.ixdetec.ibilin.app.wheelview.adapter;

/**
 * The items a wheel shows.
 */
public interface WheelViewAdapter {

	/**
	 * Number of items. Valid indexes run from 0 to this minus one.
	 */
	int getItemsCount();

	/**
	 * The index runs from 0 up to the item count minus one.
	 */
	CharSequence getItemText(int index);
}
