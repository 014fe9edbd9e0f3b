/*
 * Outcome codes a task can report, from success and cancellation to specific error kinds.
 */
package com.ixdetec.ibilin.app.asyntask;

public enum TaskResult {
	OK, FAILED, CANCELLED,
	AUTH_ERROR, DATA_EMPTY, 
	DATA_NULL, DATA_ERROR,
	NET_ERRROR, NOT_FOLLOWED_ERROR,IO_ERROR,ERROR_PWD,
}
