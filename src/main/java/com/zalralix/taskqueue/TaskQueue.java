package com.zalralix.taskqueue;

import android.util.Log;

/**
 * Task queue, process all task calling addTask()
 * 
 *
 */
public final class TaskQueue {

	/**
	 * Synchronized on itself; idle workers wait on it for new tasks.
	 */
	private LinkedQueue pendingTasks = null;

	private LinkedQueue workerThreads = null;
	   
	/**
	 * threadCount and freeCount change only under countLock.
	 */
	private int threadCount = 0;
    private int freeCount = 0;

    private int maxThreads = 10;

    /**
     * 100000 ms: an idle worker waits this long once, and exits if no task arrived.
     */
    private int waitTimeoutMs = 100 * 1000;		// wait for load next task(100S)

    private Object countLock = null;

    public TaskQueue() {
        super();

        pendingTasks = new LinkedQueue();
        workerThreads = new LinkedQueue();

        countLock = new Object();

        // Replaces the initial 10, so at most 4 workers exist at once.
        maxThreads = 4;
    }

    /**
     * Interrupts and terminates the thread that is running a task
     * 
     * @param runner
     *            The thread processing the task
     * @param task
     *            The task being run
     * @return TRUE on success; FALSE otherwise
     */
    protected static boolean terminateRunning(TaskThread runner, Task task) {
        if (runner == null) {
            return false;
        }

        Log.d("TaskQueue", "---Queue terminateTaskRunning ---");

        if (task != null) {
            task.setState(Task.STATE_PROCESSOR_TERMINATED);
        }

        // Interrupt the thread being terminated
        runner.requestStop();
        runner.interrupt();		// runner blocked on wait() ?

        return true;
    }

    /**
     * Adds a task to the queue and starts a thread or processing if necessary
     * 
     */
    public final TaskHandle addTask(TaskListener listener) {
    	// Every call sleeps 30 ms first, even for a null listener; an interrupt only cuts the
    	// sleep short.
    	try { Thread.sleep(30); } catch(InterruptedException e) { e.printStackTrace(); }
    	
        Task task = null;
        if (listener == null) {
            return task;
        }

        task = new Task(this, listener);

        // Handed over before queueing, so the timeout task already exists when onQueued runs.
        listener.setTimeoutTask(new TimeoutTask(this, task));

        synchronized (pendingTasks) {
            pendingTasks.enqueue(task);
        }
        task.setState(Task.STATE_QUEUED);

        boolean startThread = false;
        synchronized (countLock) {
            // A new worker starts only when none is free and the limit is not reached; otherwise a
            // waiting worker is woken.
            if (freeCount <= 0 && threadCount < maxThreads) {
                ++threadCount;
                startThread = true;
            }
        }

        // Notify the event listener
        listener.onQueued();

        if (startThread) {
            // No threads are free and we have room to grow, so launch
            // a new thread
            TaskThread runner = new TaskThread(this);
            synchronized (workerThreads) {
            	workerThreads.enqueue(runner);
            }
            runner.start();
        } else {
            // A worker thread will use this task if it completes
            // before the timeout set by the corresponding timer task
            synchronized (pendingTasks) {
            	// Wakes one worker in takeTask. If none is waiting, the next takeTask finds the
            	// queue non-empty and skips the wait.
            	pendingTasks.notify();
            }
        }

        return task;
    }

    /**
     * Gets the next outstanding task in the queue
     * 
     * @param runner
     *            The thread requesting the task
     * @return The retrieved task., or null if no task was added before the
     *         timeout
     */
    protected final Task takeTask(TaskThread runner)
            throws InterruptedException {
        Task task = null;

        synchronized (pendingTasks) {
            // wait releases the lock. A wake-up and a timeout both reach the re-check below, so
            // null means nothing arrived.
            if (pendingTasks.isEmpty()) {
            	pendingTasks.wait(waitTimeoutMs);
            }
            if (!pendingTasks.isEmpty()) {
                task = (Task) pendingTasks.dequeue();
            }
        }

        if (task != null) {
            task.setRunner(runner);
            task.setState(Task.STATE_RUNNING);
        }
        return task;
    }

    /**
     * Increments the count of worker threads free to take a task
     */
    protected final void incrementFreeCount() {
        synchronized (countLock) {
        	++freeCount;
        }
    }

    /**
     * Decrements the count of worker threads free to take a task
     */
    protected final void decrementFreeCount() {
        synchronized (countLock) {
        	--freeCount;
        }
    }

    /**
     * Removes a task from the queue
     * 
     * @param task
     *            The task to remove
     * @return TRUE on success; FALSE otherwise
     */
    protected final boolean removeTask(Task task) {
        boolean success = false;

        if (task != null) {
            synchronized (pendingTasks) {
                if (!pendingTasks.isEmpty()) {
                    success = pendingTasks.remove(task);
                }
            }

            task.setState(Task.STATE_REMOVED);
        }

        return success;
    }

    /**
     * Called once by each exiting worker, freeing its slot so addTask may start another.
     */
    protected final void threadExited(TaskThread runner) {
        synchronized (countLock) {
        	--threadCount;
        }
        synchronized (workerThreads) {
        	workerThreads.remove(runner);
        }
    }

}
