/*
 * Callbacks a named listener gets from a GenericTask before, during, on cancel and after running.
 */
package com.ixdetec.ibilin.app.asyntask;

public interface TaskListener {
	String getName();
	void onPreExecute(GenericTask task);	
	void onProgressUpdate(GenericTask task, Object param);	
	void onCancelled(GenericTask task);
	void onPostExecute(GenericTask task, TaskResult result);	
}
