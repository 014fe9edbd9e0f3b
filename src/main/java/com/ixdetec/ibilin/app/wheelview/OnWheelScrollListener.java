package com.ixdetec.ibilin.app.wheelview;

/**
 * Told when a wheel starts and stops turning.
 */
public interface OnWheelScrollListener {

	/**
	 * Started fires on the first move of a drag; finished fires once the wheel has settled on an
	 * item.
	 */
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
