package com.zalralix.taskqueue;

import java.util.TimerTask;

public interface TaskListener {

	/**
	 * Receives this task's TimeoutTask before the task is queued. Nothing in TaskQueue schedules
	 * it.
	 */
	void setTimeoutTask(TimerTask timerTask);

	/**
	 * Called after a task has been queued and before its task handle is
	 * returned to the caller
	 */
	public void onQueued();

	/**
	 * Called after a task is taken out of the queue and the task operation is
	 * about to start
	 */
	public void onStart() throws InterruptedException;

	/**
	 * Called when a task result is about to return to the caller
	 * 
	 * @param result
	 *            The task result
	 */
	public void onResult(int result);

	/**
	 * Called when the task is being canceled, before it is removed from the
	 * queue or its thread is terminated
	 */
	public void onCancel();

	/**
	 * Called after a queued or running task has been removed or terminated
	 * by a cancel
	 */
	public void onCancelled();
}
