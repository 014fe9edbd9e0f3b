package com.ixdetec.ibilin.app.asyntask;

import android.os.AsyncTask;

/**
 * A background task that takes TaskParams and answers a TaskResult.
 */
public abstract class GenericTask extends AsyncTask<TaskParams, Object, TaskResult> {
}
