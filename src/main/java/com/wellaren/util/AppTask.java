/*
 * Runs doInBackground on one app-wide worker thread and hands its result to onPostExecute through
 * a main-looper Handler. onPreExecute runs on the caller's thread before queueing, and a task that
 * blocks holds up every later task.
 */
package com.wellaren.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * A background task with its hooks on the main thread. Tasks run one at a time, in the order they
 * were started, as AsyncTask.execute runs them.
 */
public abstract class AppTask {

	public enum Status {
		PENDING, RUNNING, FINISHED
	}

	/**
	 * Static and single-threaded, so all tasks of the process share one queue.
	 */
	private static final Executor SERIAL = Executors.newSingleThreadExecutor();

	public Status status = Status.PENDING;

	public final void execute(Void... params) {
		final Handler main = new Handler(Looper.getMainLooper());
		status = Status.RUNNING;
		onPreExecute();
		SERIAL.execute(new Runnable() {
			@Override
			public void run() {
				final Object result = doInBackground();
				main.post(new Runnable() {
					@Override
					public void run() {
						onPostExecute(result);
						status = Status.FINISHED;
					}
				});
			}
		});
	}

	protected void onPreExecute() {
	}

	protected abstract Object doInBackground();

	protected void onPostExecute(Object result) {
	}

	protected void onCancelled() {
	}
}
