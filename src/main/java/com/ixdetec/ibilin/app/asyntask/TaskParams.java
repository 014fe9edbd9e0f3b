package com.ixdetec.ibilin.app.asyntask;

/**
 * The parameters handed to a GenericTask's execute; a task that takes its inputs in its
 * constructor is run with an empty one.
 */
public class TaskParams {
}
