/*
 * Timer job that addTask hands to each task's listener. When run, a still-queued task that
 * removeTask takes out gets onResult(1), a running task is terminated and gets onResult(2), and
 * tasks in any other state are left alone.
 */
package com.zalralix.taskqueue;

import java.util.TimerTask;

public final class TimeoutTask extends TimerTask {

    private TaskQueue queue = null;

    private Task task = null;

    protected TimeoutTask(TaskQueue queue, Task task) {
        super();

        this.queue = queue;
        this.task = task;
    }

    @Override
    public final void run() {
        if (task != null && queue != null) {
            switch (task.getState()) {
            case Task.STATE_QUEUED:
                if (queue.removeTask(task)) {
                    task.getListener().onResult(1);
                }
                break;

            case Task.STATE_RUNNING:
            	TaskQueue.terminateRunning(task.getRunner(), task);
            	task.getListener().onResult(2);
                break;
            }
        }
    }
}
