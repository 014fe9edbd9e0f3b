/*
 * Presents a contiguous integer range as wheel items: the item at position index is min plus
 * index, written with the format when one is given and followed by the label when one is set.
 */
package com.ixdetec.ibilin.app.wheelview.adapter;

import android.content.Context;

/**
 * The numbers from min to max, each written with an optional format and followed by an
 * optional label.
 */
public class NumericWheelAdapter implements WheelViewAdapter {

	private int mMinValue;
	private int mMaxValue;
	private String mFormat;
	private String mLabel;

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		this(context, minValue, maxValue, null);
	}

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		mMinValue = minValue;
		mMaxValue = maxValue;
		mFormat = format;
	}

	public void setLabel(String label) {
		mLabel = label;
	}

	@Override
	public int getItemsCount() {
		// The range is inclusive at both ends, so min 1 and max 12 give 12 items; a max one below
		// min gives 0.
		return mMaxValue - mMinValue + 1;
	}

	@Override
	public CharSequence getItemText(int index) {
		int value = mMinValue + index;
		// With a format of "%02d" the value 7 becomes "07"; with no format, 7 is written as "7".
		String text = mFormat != null ? String.format(mFormat, value) : Integer.toString(value);
		// The label is joined with no separator, so a label of "h" makes "07h".
		return mLabel != null ? text + mLabel : text;
	}
}
