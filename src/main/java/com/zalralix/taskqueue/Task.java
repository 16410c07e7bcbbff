/*
 * Holds one queued job's state for TaskQueue. addTask creates it in STATE_NEW and sets
 * STATE_QUEUED, takeTask sets the runner and STATE_RUNNING, and TaskThread sets STATE_COMPLETED.
 * cancel acts on that state and then drops the listener.
 */
package com.zalralix.taskqueue;

public final class Task implements TaskHandle {
	
	private TaskQueue queue = null;

	private TaskListener listener = null;

	private TaskThread runner = null;

	private int state = Task.STATE_NEW;

	public final static int STATE_NEW = 0;
	public final static int STATE_QUEUED = 1;
	public final static int STATE_RUNNING = 2;
	public final static int STATE_COMPLETED = 3;
	public final static int STATE_REMOVED = 4;
	public final static int STATE_PROCESSOR_TERMINATED = 5;

	protected Task(TaskQueue queue, TaskListener listener) {
		super();

		this.queue = queue;
		this.listener = listener;
	}

	protected final void setState(int state) {
		this.state = state;
	}

	protected final void setRunner(TaskThread runner) {
		this.runner = runner;
	}

	public final int getState() {
		return state;
	}

	/**
	 * Cancels the task
	 * 
	 * @return True on success, False on failure
	 */
	public final boolean cancel() {
		if (queue != null) {
			if (listener != null) {
				listener.onCancel();
			}

			boolean success = true;

			// Queued tasks are taken out of the queue and running ones are stopped through
			// terminateRunning. Removed tasks count as success, while new, completed or terminated
			// ones return false. After completion, TaskThread's call returns false but still
			// clears the listener.
			switch (state) {
			case STATE_QUEUED:
				success = queue.removeTask(this);
				if (listener != null) {
					listener.onCancelled();
				}
				break;

			case STATE_RUNNING:
				TaskQueue.terminateRunning(runner, this);
				if (listener != null) {
					listener.onCancelled();
				}
				break;

			case STATE_REMOVED:
				break;

			default:
				success = false;			// error
				break;
			}

			listener = null;
			
			return success;
		}

		return false;
	}

	public final TaskListener getListener() {
		return listener;
	}

	protected final TaskThread getRunner() {
		return runner;
	}

}
