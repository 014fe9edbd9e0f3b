/*
 * Callback contract for reporting a task's lifecycle: start, updates, success, failure,
 * cancellation and progress mode.
 */
package com.ixdetec.ibilin.app.asyntask;

public interface Feedback {
	
	void start(CharSequence message);	
	void update(Object data);
	void success(CharSequence message);
	void failed(CharSequence message);
	void cancel(CharSequence message);	
	void setIndeterminate(boolean indeterminate);	
	boolean isAvailable();

}
