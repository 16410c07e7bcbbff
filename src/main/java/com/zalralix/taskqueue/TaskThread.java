package com.zalralix.taskqueue;

import android.util.Log;

/**
 * Worker that takes tasks until an idle wait times out or it is interrupted while waiting.
 */
public final class TaskThread extends Thread {

    private TaskQueue queue = null;

    private boolean running = false;

    protected TaskThread(TaskQueue queue) {
        super();
        this.queue = queue;
    }

    private synchronized boolean isRunning() {
        return running;
    }

    /**
     * Marks the thread as no longer running its current task
     */
    public final void requestStop() {
        synchronized (this) {
            running = false;
        }
    }

    @Override
    public final void run() {
        // Counts itself free before the first take. The decrement after each take and the
        // increment after each task keep the count balanced.
        queue.incrementFreeCount();

        // Loop to retrieve and process outstanding tasks
         while (true) {
            Task task = null;
            TaskListener listener = null;

            try {
                // Get a task from the queue. If there are no requests for
                // waitTimeoutMs milliseconds, terminate the thread
                task = queue.takeTask(this);

                if (task == null) {
                    // Purge old thread
                    break;
                }
            } catch (InterruptedException e) {
                Log.d("TaskThread", "---Exception occur while obtainTask:"
                        + e.toString());
                break;
            }

            // Busy from here until the task completes, is terminated or fails.
            queue.decrementFreeCount();

            try {
                listener = task.getListener();
                if (listener != null) {
                	listener.onStart();

                	task.setState(Task.STATE_COMPLETED);

                	// Counted free again before onResult, so addTask does not start an extra
                	// thread while the result is delivered.
                	queue.incrementFreeCount();

                	listener.onResult(0);
                	// Clears the listener. With the state COMPLETED, cancel returns false but
                	// still calls onCancel.
                	task.cancel();		// done
                }
                continue;
            } catch (InterruptedException e) {
                Log.d("TaskThread", "---While task running , user terminate the task:"
                        + e.toString());
                // A terminated task leaves the thread available for the next one
                if (!isRunning()) {
                    queue.incrementFreeCount();
                    continue;
                }
            } catch (RuntimeException e) {
                Log.d("TaskThread", "---Exception occur while task running:"
                        + e.toString());
                // The exit below takes the thread off the free count: a task failing before completion must put it back first
                if (task.getState() != Task.STATE_COMPLETED) {
                    queue.incrementFreeCount();
                }
            }
            break;
        }

        // Thread cleanup code
        queue.decrementFreeCount();
        queue.threadExited(this);

        Log.d("TaskThread", "---Thread is terminate ！---");
    }
}
